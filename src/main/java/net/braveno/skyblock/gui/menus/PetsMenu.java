/*
 * Shows the player's owned pet ids in pages of 28, with each head built from its registry item.
 * Clicking a head summons that pet, or despawns it if it is already active, and recomputes stats.
 * The page field is kept across refreshes and clamped on every build. addHeld moves one held pet
 * item from the main hand into the owned list, and the hopper button calls it.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Paged collection of owned pets; click one to toggle its summon state. */
public final class PetsMenu extends Menu {

    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    /**
     * The current page is zero-based. It survives refresh, and build clamps it into range.
     */
    private int page;

    public PetsMenu(Player player) { super(player); }

    @Override public String title() { return "Pets"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        List<String> owned = data.pets();
        int perPage = SLOTS.length;
        // For example, 30 pets gives ceil(30 / 28) = 2 pages. An empty collection still counts as
        // one page.
        int pages = Math.max(1, (int) Math.ceil(owned.size() / (double) perPage));
        // The clamp pulls the page back if the owned list has shrunk since the last build.
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            // For example, page 1 with i = 2 gives index 30.
            int index = page * perPage + i;
            if (index >= owned.size()) break;
            String id = owned.get(index);
            var pet = plugin.items().get(id);
            // Ids that are missing from the registry leave their slot empty but still use up that
            // position.
            if (pet == null) continue;
            // This is read once per build, and the click handler acts on this captured value,
            // which is why refresh must follow each toggle.
            boolean active = id.equals(data.activePet());

            List<String> lore = new ArrayList<>();
            for (Stat stat : Stat.values()) {
                double v = pet.statsView().getOrDefault(stat, 0.0);
                // Only stats the pet actually changes are listed, in Stat declaration order.
                if (v != 0) lore.add(stat.loreLine(v));
            }
            // The separator is added only when some stat lines exist, so an empty lore does not
            // start with a blank line.
            if (!lore.isEmpty()) lore.add("");
            if (pet.abilityDesc() != null && !pet.abilityDesc().isBlank()) {
                if (pet.abilityName() != null) lore.add("&6" + pet.abilityName());
                lore.addAll(Text.wrap(pet.abilityDesc(), "&7", 34));
                lore.add("");
            }
            lore.add(active ? "&aCurrently summoned!" : "&eClick to summon!");

            ItemBuilder builder = pet.skin() != null
                ? ItemBuilder.head(pet.skin()) : ItemBuilder.of(Material.BONE);
            if (active) builder.glow();

            set(SLOTS[i], builder.name(pet.rarity().colour() + pet.name()).lore(lore).flagAll().build(),
                (p, c) -> {
                    // Only one active id is stored, so summoning a pet replaces any other, and
                    // null clears the active slot.
                    data.activePet(active ? null : id);
                    p.sendMessage(Text.of(active
                        ? "&eYou despawned your &f" + pet.name() + "&e!"
                        : "&aYou summoned your &f" + pet.name() + "&a!"));
                    // Stats are recomputed so the pet's bonuses apply or drop at once.
                    plugin.statEngine().recompute(p);
                    refresh();
                });
        }

        set(4, ItemBuilder.of(Material.BONE).name("&aPets")
            .lore(lore(
                "&7Owned: &e" + owned.size(),
                "&7Active: &e" + (data.activePet() == null ? "None" : Text.titleCase(data.activePet())),
                "",
                "&7Only one pet can be summoned at",
                "&7a time. Its stats apply while it",
                "&7is out.")).flagAll().build());

        set(48, ItemBuilder.of(Material.HOPPER).name("&aAdd Held Pet")
            .lore(lore("&7Hold a pet item and click here", "&7to add it to your collection.",
                "", "&eClick to add!")).flagAll().build(), (p, c) -> addHeld());

        if (page > 0) set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
            (p, c) -> { page--; refresh(); });
        // Each arrow appears only when there is a page in that direction.
        if (page < pages - 1) set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
            (p, c) -> { page++; refresh(); });

        navigation();
        fillEmpty();
    }

    private void addHeld() {
        var hand = player.getInventory().getItemInMainHand();
        String id = ItemRegistry.idOf(hand);
        var item = plugin.items().get(id);
        // Because && binds tighter than ||, the item is rejected when it is unknown, or when its
        // category is not PET and its id has neither the PET_ prefix nor the _PET suffix.
        if (item == null || !"PET".equals(item.category()) && !id.startsWith("PET_") && !id.endsWith("_PET")) {
            player.sendMessage(Text.of("&cHold a pet to add it to your collection."));
            return;
        }
        // A duplicate id is refused, so each pet is owned at most once.
        if (data.pets().contains(id)) {
            player.sendMessage(Text.of("&cYou already own that pet!"));
            return;
        }
        data.pets().add(id);
        data.markDirty();
        // One item is taken from the held stack, only after the id has been recorded and marked
        // dirty.
        hand.setAmount(hand.getAmount() - 1);
        player.sendMessage(Text.of("&aAdded &f" + item.name() + " &ato your pets!"));
        refresh();
    }
}
