/*
 * Builds a five-row anvil menu around the item in the player's main hand and handles three
 * actions: a paid random reforge, a free reforge removal and a paid rarity upgrade. build reads
 * the held item once to lay out the display, the cost and the preview panes. Each click handler
 * rereads and clones the main-hand item, changes the clone through the plugin's reforge manager,
 * and writes it back. It then recomputes the player's stats and calls refresh, so build runs again
 * with the new state. Coins are taken before any change and given back if the change is refused.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.Rarity;
import net.braveno.skyblock.item.Reforge;
import net.braveno.skyblock.item.ReforgeManager;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies a random reforge to the item the player is holding, from the
 * main anvil, plus the rarity-upgrader and an un-reforge option. Each action
 * works on a copy of the held item and puts the result back in the main hand.
 */
public final class ReforgeMenu extends Menu {

    public ReforgeMenu(Player player) { super(player); }

    @Override public String title() { return "Reforge Anvil"; }
    @Override public int rows() { return 5; }

    @Override
    protected void build() {
        ItemStack held = player.getInventory().getItemInMainHand();
        // base is null when the held item has no registry entry; that case shows only a barrier
        // hint plus navigation and returns early.
        SkyblockItem base = plugin.items().get(ItemRegistry.idOf(held));
        ReforgeManager reforges = plugin.reforges();

        if (base == null) {
            set(22, ItemBuilder.of(Material.BARRIER).name("&cHold an item to reforge")
                .lore(lore("&7Hold a weapon, tool, armour piece", "&7or accessory in your main hand,",
                    "&7then reopen this menu.")).flagAll().build());
            navigation();
            fillEmpty();
            return;
        }

        // The pool's size is shown on the anvil, and an empty pool makes both the anvil lore and
        // the reforge click report that the item cannot be reforged.
        List<Reforge> pool = reforges.applicableTo(base);
        Rarity rarity = reforges.effectiveRarity(held, base);
        Reforge active = reforges.on(held);
        // Cost follows the effective rarity rather than the base item's rarity, so an EPIC item
        // costs 2,500 coins.
        int cost = reforgeCost(rarity);

        // The held item itself, shown in the centre.
        set(13, held.clone());

        // The main reforge button.
        List<String> anvil = new ArrayList<>();
        // An empty pool still places the anvil with its click handler; reforge rejects the click
        // before any coins are taken.
        if (pool.isEmpty()) {
            anvil.add("&cThis item cannot be reforged.");
        } else {
            anvil.add("&7Current: " + (active == null ? "&cNone" : "&a" + active.name()));
            anvil.add("&7Rarity: " + rarity.colour() + rarity.display());
            anvil.add("");
            anvil.add("&7Reforging rolls one of &e" + pool.size());
            anvil.add("&7reforges for this item type.");
            anvil.add("");
            anvil.add("&7Cost: &6" + Text.comma(cost) + " coins");
            anvil.add("&7Your purse: &6" + Text.comma(data.purse()));
            anvil.add("");
            anvil.add("&eClick to reforge!");
        }
        set(22, ItemBuilder.of(Material.ANVIL).name("&aReforge Item").lore(anvil).flagAll().build(),
            (p, c) -> reforge(pool, cost));

        // Removing a reforge is free.
        if (active != null) {
            set(21, ItemBuilder.of(Material.LAVA_BUCKET).name("&cRemove Reforge")
                .lore(lore("&7Strips &a" + active.name() + " &7off", "&7this item. Free.", "",
                    "&eClick to remove!")).flagAll().build(),
                (p, c) -> {
                    // Works on a clone of the current main-hand item and writes the result back,
                    // then recomputes stats and rebuilds; the button is only placed when build
                    // found an active reforge.
                    ItemStack inHand = p.getInventory().getItemInMainHand().clone();
                    plugin.reforges().remove(inHand);
                    p.getInventory().setItemInMainHand(inHand);
                    p.sendMessage(Text.of("&eRemoved the reforge."));
                    plugin.statEngine().recompute(p);
                    refresh();
                });
        }

        // Rarity upgrade.
        set(23, ItemBuilder.of(Material.NETHER_STAR).name("&dRecombobulator 3000")
            .lore(lore("&7Raises this item's rarity by one", "&7tier, which strengthens its reforge.", "",
                "&7Cost: &6" + Text.comma(1_500_000.0) + " coins", "",
                "&eClick to apply!")).flagAll().build(),
            (p, c) -> recombobulate(held));

        // Preview what each possible reforge would grant on this item.
        int slot = 28;
        // Preview panes fill slots 28 to 34, so at most seven reforges appear; the rest are
        // skipped, although the anvil lore's count includes them all.
        for (Reforge r : pool) {
            if (slot > 34) break;
            // Stats are taken at the effective rarity, so a recombobulated item previews its
            // upgraded numbers.
            Map<Stat, Double> preview = r.statsFor(rarity);
            List<String> plore = new ArrayList<>();
            for (Map.Entry<Stat, Double> e : preview.entrySet()) {
                plore.add("  " + e.getKey().colour() + "+" + Stat.format(e.getValue())
                    + (e.getKey().percent() ? "%" : "") + " " + e.getKey().symbol() + " &7" + e.getKey().display());
            }
            // The "From" line is added only when the reforge reports a source.
            if (r.source() != null) {
                plore.add("");
                plore.add("&8From: " + r.source());
            }
            set(slot++, ItemBuilder.of(r.equals(active) ? Material.LIME_STAINED_GLASS_PANE : Material.GRAY_STAINED_GLASS_PANE)
                .name((r.equals(active) ? "&a" : "&7") + r.name()).lore(plore).flagAll().build());
        }

        navigation();
        fillEmpty();
    }

    /**
     * Maps the effective rarity to a coin cost; any tier not listed, such as one above MYTHIC,
     * costs 15,000.
     */
    private int reforgeCost(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> 250;
            case UNCOMMON -> 500;
            case RARE -> 1_000;
            case EPIC -> 2_500;
            case LEGENDARY -> 5_000;
            case MYTHIC -> 10_000;
            default -> 15_000;
        };
    }

    /**
     * Order matters: pool check, then payment, then roll and apply, so every failure after
     * takeCoins must refund the same cost.
     */
    private void reforge(List<Reforge> pool, int cost) {
        if (pool.isEmpty()) { player.sendMessage(Text.of("&cThis item cannot be reforged.")); return; }
        if (!data.takeCoins(cost)) {
            player.sendMessage(Text.of("&cYou need &6" + Text.comma(cost) + " coins &cto reforge this!"));
            return;
        }

        // Rereads the hand at click time and clones it, so the inventory only changes through
        // setItemInMainHand once apply has succeeded.
        ItemStack held = player.getInventory().getItemInMainHand().clone();
        SkyblockItem base = plugin.items().get(ItemRegistry.idOf(held));
        Reforge rolled = plugin.reforges().randomFor(base);
        // On failure the coins are refunded.
        if (rolled == null || !plugin.reforges().apply(held, rolled)) {
            player.sendMessage(Text.of("&cThat item cannot take a reforge."));
            data.addCoins(cost);
            return;
        }
        player.getInventory().setItemInMainHand(held);

        player.sendMessage(Text.of("&aYou reforged your item into &f" + rolled.name() + " " + base.name() + "&a!"));
        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.7f, 1.4f);
        // Stats are recomputed only after the new item is in hand, and refresh then redraws the
        // menu with the new active reforge.
        plugin.statEngine().recompute(player);
        refresh();
    }

    private void recombobulate(ItemStack unused) {
        // The 1,500,000 coin price is taken up front and returned when recombobulate refuses the
        // item.
        if (!data.takeCoins(1_500_000.0)) {
            player.sendMessage(Text.of("&cA Recombobulator costs &61,500,000 coins&c."));
            return;
        }
        ItemStack held = player.getInventory().getItemInMainHand().clone();
        // A false return from recombobulate is reported to the player as an item that has already
        // been upgraded.
        if (!plugin.reforges().recombobulate(held)) {
            player.sendMessage(Text.of("&cThis item has already been recombobulated."));
            data.addCoins(1_500_000.0);
            return;
        }
        player.getInventory().setItemInMainHand(held);
        player.sendMessage(Text.of("&dYour item's rarity has been upgraded!"));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.6f);
        plugin.statEngine().recompute(player);
        refresh();
    }
}
