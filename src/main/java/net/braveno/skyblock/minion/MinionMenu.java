/*
 * Builds a six-row chest menu for one placed minion and turns clicks into changes on that minion.
 * build() places slots from the minion's current state and binds each one to a click action. Each
 * action changes the Minion, mostly saves through MinionManager, and then calls refresh(). Fuel,
 * shipping, upgrade and skin slots take a single item from the player's main-hand stack. Removing
 * one of those items hands it back, dropping whatever does not fit. Tier upgrades spend crafting
 * items from the inventory and respawn the minion's display, as skin changes also do.
 */
package net.braveno.skyblock.minion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Management menu for a single placed minion: info, upgrades, fuel, shipping,
 * storage and pickup.
 */
public final class MinionMenu extends Menu {

    /**
     * Slot indices in the 54-slot grid (6 rows of 9), counted from 0 at the top left; for example
     * 19 is row 3, column 2.
     */
    private static final int SLOT_IDEAL_LAYOUT = 3;
    private static final int SLOT_INFO = 4;
    private static final int SLOT_NEXT_TIER = 5;
    private static final int SLOT_SKIN = 10;
    private static final int SLOT_FUEL = 19;
    private static final int SLOT_SHIPPING = 28;
    private static final int SLOT_UPGRADE_1 = 37;
    private static final int SLOT_UPGRADE_2 = 46;
    private static final int SLOT_COLLECT_ALL = 48;
    private static final int SLOT_QUICK_UPGRADE = 50;
    private static final int SLOT_PICKUP = 53;

    /**
     * Fifteen storage slots as three rows of five (columns 3 to 7 of rows 3 to 5); position i here
     * shows storage entry i and counts as storage slot i+1 when deciding what is unlocked.
     */
    private static final int[] STORAGE_SLOTS = {20, 21, 22, 23, 24, 29, 30, 31, 32, 33, 38, 39, 40, 41, 42};

    private final Minion minion;
    private final MinionManager manager;

    public MinionMenu(Player player, Minion minion, MinionManager manager) {
        super(player);
        this.minion = minion;
        this.manager = manager;
    }

    @Override public String title() { return minion.displayName(); }
    @Override public int rows() { return 6; }

    @Override protected void build() {
        // tier() clamps out-of-range tier numbers, so this is always a real entry; maxed decides
        // whether the next-tier and quick-upgrade lore show a cost.
        MinionType.Tier tier = minion.type().tier(minion.tier());
        boolean maxed = minion.tier() >= minion.type().maxTier();

        // Row 1: ideal layout | info | next tier
        set(SLOT_IDEAL_LAYOUT,
                ItemBuilder.of(Material.REDSTONE_TORCH).name("&aIdeal Layout")
                        .lore(lore("&7View the most efficient spot for", "&7this minion to be placed in."))
                        .flagAll().build(),
                (p, e) -> showIdealLayout());

        set(SLOT_INFO, infoItem(tier));

        set(SLOT_NEXT_TIER,
                ItemBuilder.of(Material.GOLD_INGOT).name("&aNext Tier")
                        .lore(nextTierLore(maxed)).flagAll().build(),
                (p, e) -> {
                    // maxed is fixed when the menu is built; upgrade() repeats its own max-tier
                    // check anyway.
                    if (!maxed) upgrade();
                });

        // Skin / fuel / shipping
        set(SLOT_SKIN, minion.skin() != null ? minion.skin()
                        : pane(Material.LIME_STAINED_GLASS_PANE, "&aMinion Skin Slot",
                                "&7You can insert a Minion Skin", "&7here to change the appearance of",
                                "&7your minion."),
                (p, e) -> takeOrPlaceSkin());

        set(SLOT_FUEL, minion.fuel() != null ? fuelDisplay()
                        : pane(Material.ORANGE_STAINED_GLASS_PANE, "&aFuel",
                                "&7Increase the speed of your", "&7minion by adding minion fuel",
                                "&7items here.", "", "&cNote: &7You can't take",
                                "&7fuel back out after you", "&7place it here!"),
                (p, e) -> insertFuel());

        set(SLOT_SHIPPING, minion.automatedShipping() != null ? minion.automatedShipping()
                        : pane(Material.BLUE_STAINED_GLASS_PANE, "&aAutomated Shipping",
                                "&7Add a &bBudget Hopper&7,", "&bEnchanted Hopper&7 or a",
                                "&bPerfect Hopper&7 here to make", "&7your minion automatically sell",
                                "&7generated items after its", "&7inventory is full."),
                (p, e) -> insertShipping());

        // Two upgrade slots
        for (int i = 0; i < 2; i++) {
            // Copies i into an effectively final local so each lambda toggles its own slot, 0 or
            // 1.
            final int index = i;
            int slot = i == 0 ? SLOT_UPGRADE_1 : SLOT_UPGRADE_2;
            ItemStack item = minion.upgrades()[i];
            set(slot, item != null ? item
                            : pane(Material.YELLOW_STAINED_GLASS_PANE, "&aUpgrade Slot",
                                    "&7You can improve your minion by", "&7adding a minion upgrade item",
                                    "&7here."),
                    (p, e) -> toggleUpgrade(index));
        }

        // Storage grid
        List<ItemStack> stored = minion.storage();
        for (int i = 0; i < STORAGE_SLOTS.length; i++) {
            int slot = STORAGE_SLOTS[i];
            // unlockTierFor takes a 1-based slot number, so storage entry 0 is asked about as slot
            // 1.
            int unlockTier = unlockTierFor(i + 1);
            // Locked slots get a placeholder with no action; unlocked slots past the end of the
            // stored list are not set here.
            if (minion.tier() < unlockTier) {
                set(slot, ItemBuilder.of(Material.WHITE_STAINED_GLASS_PANE)
                        .name("&eStorage unlocked at tier " + Text.roman(unlockTier)).flagAll().build());
            } else if (i < stored.size()) {
                // Index captured per slot; collectOne re-checks it because the storage list can
                // shrink after the menu is built.
                final int index = i;
                set(slot, stored.get(i), (p, e) -> collectOne(index));
            }
        }

        // Bottom row: collect all | quick upgrade | pickup
        set(SLOT_COLLECT_ALL,
                ItemBuilder.of(Material.CHEST).name("&aCollect All")
                        .lore(lore("&eClick to Collect all items!")).flagAll().build(),
                (p, e) -> {
                    // Collect All goes through the manager rather than calling collectOne for each
                    // slot.
                    manager.collect(p, minion);
                    refresh();
                });

        set(SLOT_QUICK_UPGRADE,
                ItemBuilder.of(Material.DIAMOND).name("&aQuick-Upgrade Minion")
                        .lore(quickUpgradeLore(maxed)).flagAll().build(),
                (p, e) -> upgrade());

        set(SLOT_PICKUP,
                ItemBuilder.of(Material.BEDROCK).name("&aPickup Minion")
                        .lore(lore("&eClick to pickup!")).flagAll().build(),
                (p, e) -> {
                    manager.pickup(p, minion);
                    // No refresh here: the inventory is closed after the manager's pickup call.
                    p.closeInventory();
                });

        fillEmpty();
    }

    private ItemStack infoItem(MinionType.Tier tier) {
        List<String> lines = new ArrayList<>();
        // MinionType has already turned the description's '/' separators into newlines, so each
        // piece becomes one grey lore line; blank pieces are dropped and the rest trimmed.
        for (String s : minion.type().description().split("\n")) if (!s.isBlank()) lines.add("&7" + s.trim());
        lines.add("");
        // Shows half of cycleSeconds(); e.g. a cycle of 26 seconds displays as 13s.
        lines.add("&7Time Between Action: &a" + Text.shortNum(minion.cycleSeconds() / 2.0) + "s");
        lines.add("&7Max Storage: &e" + Text.comma(tier.storage()));
        lines.add("&7Resources Generated: &b" + Text.comma(minion.storedCount()));
        if (minion.hasFuel()) {
            lines.add("");
            // The bonus percent is truncated to an int, so 12.5 shows as +12%.
            lines.add("&7Fuel: &a+" + (int) MinionFuel.speedBonus(minion.fuel()) + "% &7speed");
        }
        // The head texture comes from the registry entry for this type and tier (e.g.
        // COBBLESTONE_GENERATOR_3); a missing entry or skin falls back to a plain player head.
        SkyblockItem base = plugin.items().get(minion.type().itemId(minion.tier()));
        ItemBuilder head = (base != null && base.skin() != null) ? ItemBuilder.head(base.skin())
                : ItemBuilder.of(Material.PLAYER_HEAD);
        return head.name("&9" + minion.displayName()).lore(lines).flagAll().build();
    }

    private List<String> nextTierLore(boolean maxed) {
        if (maxed) return lore("&7The highest tier of this minion", "&7has been reached.",
                "", "&aHighest tier has been reached!");
        MinionType.Tier current = minion.type().tier(minion.tier());
        MinionType.Tier next = minion.type().tier(minion.tier() + 1);
        List<String> lines = lore("&7View the items required to", "&7upgrade this minion to the", "&7next tier.", "");
        // Only one stat gets an arrow: if the next tier has more storage the storage line changes,
        // otherwise the time line does; e.g. storage 64 to 192 shows 'Max Storage: 64 ➜ 192' with
        // the time unchanged.
        if (next.storage() > current.storage()) {
            lines.add("&7Time Between Actions: &e" + Text.shortNum(current.secondsBetweenActions()) + "s");
            lines.add("&7Max Storage: &8" + current.storage() + " \u279c &a" + next.storage());
        } else {
            lines.add("&7Time Between Actions: &8" + Text.shortNum(current.secondsBetweenActions())
                    + "s \u279c &a" + Text.shortNum(next.secondsBetweenActions()) + "s");
            lines.add("&7Max Storage: &e" + current.storage());
        }
        lines.add("");
        // Tiers without a crafting item (null from the JSON) list no cost; upgrade() refuses them.
        if (next.craftItem() != null) {
            lines.add("&7Cost: &f" + Text.comma(next.craftAmount()) + "x " + next.craftItem());
            lines.add("");
        }
        lines.add("&eClick to view!");
        return lines;
    }

    private List<String> quickUpgradeLore(boolean maxed) {
        // Shares the cost line with nextTierLore but shows no stat changes; in the maxed case the
        // cost and click prompt are left out.
        List<String> lines = lore("&7Click here to upgrade your", "&7minion to the next tier.", "");
        if (maxed) {
            lines.add("&cThis minion has reached the");
            lines.add("&cmaximum tier.");
            return lines;
        }
        MinionType.Tier next = minion.type().tier(minion.tier() + 1);
        if (next.craftItem() != null) {
            lines.add("&7Cost: &f" + Text.comma(next.craftAmount()) + "x " + next.craftItem());
            lines.add("");
        }
        lines.add("&eClick to upgrade!");
        return lines;
    }

    /** First tier whose storage covers the given storage slot (64 items per slot). */
    private int unlockTierFor(int slotNumber) {
        // Walks tiers from 1 upward and returns the first whose storage, counted in 64-item slots,
        // reaches slotNumber; e.g. with storages 64, 192, 192, 384, slot 3 unlocks at tier 2
        // (192/64 = 3) and slot 5 at tier 4 (384/64 = 6).
        for (int t = 1; t <= minion.type().maxTier(); t++) {
            if (minion.type().tier(t).storage() / 64.0 >= slotNumber) return t;
        }
        // If even the top tier's storage falls short, the slot is reported as unlocking at the top
        // tier.
        return minion.type().maxTier();
    }

    private ItemStack fuelDisplay() {
        // Works on a clone so the lore added here is not written onto the item stored in the
        // minion.
        ItemStack fuel = minion.fuel().clone();
        ItemMeta meta = fuel.getItemMeta();
        List<String> lines = new ArrayList<>();
        lines.add("&7Speed boost: &a+" + (int) MinionFuel.speedBonus(minion.fuel()) + "%");
        // Infinite fuel shows no countdown; timed fuel shows remaining minutes only when an expiry
        // was recorded (fuelExpiresAt above 0).
        if (MinionFuel.isInfinite(minion.fuel())) lines.add("&7Duration: &aInfinite");
        else if (minion.fuelExpiresAt() > 0) {
            // Clamped at zero so expired fuel shows 0m, and integer division floors, e.g. 150000
            // ms left shows 2m.
            long remaining = Math.max(0, minion.fuelExpiresAt() - System.currentTimeMillis());
            lines.add("&7Remaining: &e" + (remaining / 60000) + "m");
        }
        meta.lore(Text.lore(lines));
        fuel.setItemMeta(meta);
        return fuel;
    }

    private static ItemStack pane(Material material, String name, String... lines) {
        return ItemBuilder.of(material).name(name).lore(List.of(lines)).flagAll().build();
    }

    // ---- actions ----------------------------------------------------------------

    private void collectOne(int index) {
        // The list can be shorter than when the slot was built (e.g. after another collect), so an
        // out-of-range index is ignored.
        if (index >= minion.storage().size()) return;
        ItemStack stack = minion.storage().remove(index);
        // addItem returns the stacks that did not fit; those are dropped at the player's location
        // so nothing is lost.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
        leftover.values().forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
        // Collection progress is credited with the full stack amount, including any part that was
        // dropped rather than added.
        plugin.collections().gather(player, nameOf(stack), stack.getAmount());
        // Clears the minion's warnedFull flag once an item has been taken out.
        minion.warnedFull(false);
        refresh();
    }

    private String nameOf(ItemStack stack) {
        SkyblockItem item = plugin.items().get(ItemRegistry.idOf(stack));
        // Registry items are named from the registry; stacks with no registry entry fall back to
        // the title-cased material name.
        return item != null ? item.name() : Text.titleCase(stack.getType().name());
    }

    private void upgrade() {
        // Checked again here because the quick-upgrade slot calls this without the maxed guard.
        if (minion.tier() >= minion.type().maxTier()) {
            player.sendMessage(Text.of("&cThis minion is already at its maximum tier."));
            return;
        }
        MinionType.Tier next = minion.type().tier(minion.tier() + 1);
        if (next.craftItem() == null) {
            player.sendMessage(Text.of("&cThis tier can only be obtained from an NPC."));
            return;
        }
        // consume takes nothing unless the whole amount is present, so a failed upgrade leaves the
        // inventory untouched.
        if (!consume(next.craftItem(), next.craftAmount())) {
            player.sendMessage(Text.of("&cYou need &f" + Text.comma(next.craftAmount()) + "x "
                    + next.craftItem() + " &cto upgrade this minion!"));
            return;
        }
        // The tier is raised before the craft key is built, so the key names the new tier, e.g.
        // COBBLESTONE:3 after upgrading from 2.
        minion.tier(minion.tier() + 1);
        // Only the first craft of a tier of this type counts as a unique craft.
        if (data.recordMinionCraft(minion.type().craftKey(minion.tier()))) {
            player.sendMessage(Text.of("&b&lUNIQUE MINION CRAFT! &7You can now place &a"
                    + data.minionSlots() + " &7minions."));
        }
        // The display is removed and spawned again so the placed minion shows its new tier.
        manager.removeDisplay(minion);
        manager.spawnDisplay(minion);
        manager.save(player.getUniqueId());
        player.sendMessage(Text.of("&aUpgraded to &f" + minion.displayName() + "&a!"));
        refresh();
    }

    private boolean consume(String itemName, int amount) {
        // Two passes: the first totals every matching stack without changing anything, the second
        // takes from them in inventory order until the amount is met.
        SkyblockItem wanted = plugin.items().byName(itemName);
        int found = 0;
        List<ItemStack> matches = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack == null) continue;
            String id = ItemRegistry.idOf(stack);
            boolean match = wanted != null && wanted.id().equals(id);
            // Stacks without a registry id fall back to a material match, with spaces turned to
            // underscores and case ignored; e.g. 'Oak Log' matches OAK_LOG.
            if (!match && id == null) match = stack.getType().name().equalsIgnoreCase(itemName.replace(' ', '_'));
            if (match) {
                matches.add(stack);
                found += stack.getAmount();
            }
        }
        // Returns before the second pass, so a shortfall takes nothing.
        if (found < amount) return false;
        int remaining = amount;
        for (ItemStack stack : matches) {
            if (remaining <= 0) break;
            // e.g. needing 80 from two stacks of 64 takes 64 from the first and 16 from the
            // second.
            int take = Math.min(remaining, stack.getAmount());
            stack.setAmount(stack.getAmount() - take);
            remaining -= take;
        }
        return true;
    }

    private void insertFuel() {
        // Fuel goes one way: once set it cannot be removed through this menu.
        if (minion.fuel() != null) {
            player.sendMessage(Text.of("&cYou can't take fuel back out!"));
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        if (!MinionFuel.isFuel(held)) {
            player.sendMessage(Text.of("&cHold a minion fuel item to insert it."));
            return;
        }
        // A one-item clone is stored while the held stack shrinks by one.
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        long duration = MinionFuel.durationMillis(one);
        // A zero duration is stored as expiry 0, which fuelDisplay treats as having no countdown;
        // otherwise the expiry is an absolute time in milliseconds.
        minion.fuel(one, duration == 0 ? 0 : System.currentTimeMillis() + duration);
        player.sendMessage(Text.of("&aInserted fuel: &f" + Text.strip(one.getItemMeta().getDisplayName())));
        manager.save(player.getUniqueId());
        refresh();
    }

    private void insertShipping() {
        // The shipping slot toggles: a filled slot gives its item back and empties, and an empty
        // one takes the held item.
        if (minion.automatedShipping() != null) {
            give(minion.automatedShipping());
            minion.automatedShipping(null);
            refresh();
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        // Only items with a positive sellRate qualify: AUTOMATED_SHIPPING, ENCHANTED_HOPPER and
        // BUDGET_HOPPER.
        if (MinionUpgrade.sellRate(held) <= 0) {
            player.sendMessage(Text.of("&cHold a hopper upgrade to insert it."));
            return;
        }
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        minion.automatedShipping(one);
        manager.save(player.getUniqueId());
        refresh();
    }

    private void toggleUpgrade(int index) {
        // upgrades() is written to in place, so the change lands in the minion's own array.
        ItemStack current = minion.upgrades()[index];
        if (current != null) {
            give(current);
            minion.upgrades()[index] = null;
            manager.save(player.getUniqueId());
            refresh();
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        // Any item isUpgrade accepts, hoppers included, can go in either slot.
        if (!MinionUpgrade.isUpgrade(held)) {
            player.sendMessage(Text.of("&cHold a minion upgrade item to insert it."));
            return;
        }
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        minion.upgrades()[index] = one;
        manager.save(player.getUniqueId());
        refresh();
    }

    private void takeOrPlaceSkin() {
        if (minion.skin() != null) {
            give(minion.skin());
            minion.skin(null);
            // Removing the skin also respawns the display so the minion's look is rebuilt without
            // it.
            manager.removeDisplay(minion);
            manager.spawnDisplay(minion);
            manager.save(player.getUniqueId());
            refresh();
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand();
        String id = ItemRegistry.idOf(held);
        // A skin is recognised only by its registry id containing SKIN; stacks with no registry id
        // are refused.
        if (id == null || !id.contains("SKIN")) {
            player.sendMessage(Text.of("&cHold a minion skin to insert it."));
            return;
        }
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        minion.skin(one);
        manager.removeDisplay(minion);
        manager.spawnDisplay(minion);
        manager.save(player.getUniqueId());
        refresh();
    }

    private void give(ItemStack stack) {
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
        leftover.values().forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
    }

    private void showIdealLayout() {
        // Only sends a chat hint; no layout is computed.
        player.sendMessage(Text.of("&aIdeal layout: &7keep the 5x5 area around the minion clear "
                + "so it always has room to work."));
    }
}
