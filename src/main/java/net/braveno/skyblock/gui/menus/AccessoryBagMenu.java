/*
 * Shows the player's stored accessory ids in a six-row menu and moves accessories in and out of
 * that list. A click on a stored entry withdraws it, and the hopper or the summary icon deposits
 * the accessory held in the main hand. Both paths edit the shared data.accessories() list, mark
 * the data dirty, recompute the player's stats through the stat engine and then call refresh() to
 * rebuild the view. The summary icon's lore sums the stats of each distinct stored id once.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The accessory bag — the player's stored accessory items.
 * Click a stored accessory to take it back, or hold one and click the hopper
 * to store it.
 */
public final class AccessoryBagMenu extends Menu {

    public AccessoryBagMenu(Player player) { super(player); }

    @Override public String title() { return "Accessory Bag"; }
    @Override public int rows()     { return 6; }

    @Override
    protected void build() {
        List<String> stored = data.accessories();

        // Only list positions 0–44 get a slot, because slots 45–53 hold the controls; later
        // entries stay stored but are not shown. An id the registry no longer resolves is skipped,
        // which leaves its slot empty.
        for (int i = 0; i < stored.size() && i < 45; i++) {
            SkyblockItem item = plugin.items().get(stored.get(i));
            if (item == null) continue;
            // The handler removes by list position. This holds because every click ends in
            // refresh(), which rebuilds all handlers with fresh positions.
            final int index = i;
            ItemStack stack = plugin.items().build(item, 1);
            set(i, stack, (p, c) -> {
                data.accessories().remove(index);
                data.markDirty();
                // The stack built for display is the one handed back. Anything that does not fit
                // is returned by addItem and dropped at the player's feet, so a full inventory
                // does not swallow the accessory.
                HashMap<Integer, ItemStack> leftover = p.getInventory().addItem(stack);
                leftover.values().forEach(d -> p.getWorld().dropItemNaturally(p.getLocation(), d));
                p.sendMessage(Text.of("&eRemoved &f" + item.name() + " &efrom your bag."));
                plugin.statEngine().recompute(p);
                refresh();
            });
        }

        // Summary + add button.
        set(49, ItemBuilder.of(Material.GOLD_INGOT).name("&aAccessory Bag").lore(summary()).flagAll().build(),
                (p, c) -> addHeld());
        set(48, ItemBuilder.of(Material.HOPPER).name("&aAdd Held Accessory").lore(lore(
                "&7Hold a talisman, ring, artifact or",
                "&7other accessory and click here to",
                "&7store it in your bag.",
                "",
                "&eClick to add!")).flagAll().build(), (p, c) -> addHeld());

        set(50, ItemBuilder.of(Material.BARRIER).name("&cClose").flagAll().build(), (p, c) -> p.closeInventory());
        // The back button appears only when this menu was opened from another menu.
        if (parent() != null)
            set(45, ItemBuilder.of(Material.ARROW).name("&aGo Back").flagAll().build(), (p, c) -> parent().open());
    }

    /** Total stats across all distinct accessories, shown as a lore summary. */
    private List<String> summary() {
        Map<Stat, Double> totals = new EnumMap<>(Stat.class);
        Set<String> counted = new HashSet<>();
        for (String id : data.accessories()) {
            // Set.add returns false for an id already seen, so a duplicate adds its stats only
            // once. The count line below still counts every entry: for the list [A, A, B] it shows
            // 3, but the totals are A plus B.
            if (!counted.add(id)) continue;
            SkyblockItem item = plugin.items().get(id);
            if (item != null) item.statsView().forEach((s, v) -> totals.merge(s, v, Double::sum));
        }
        List<String> lines = new ArrayList<>();
        lines.add("&7Accessories: &e" + data.accessories().size());
        lines.add("");
        if (totals.isEmpty()) {
            lines.add("&7No stats yet — collect some talismans!");
        } else {
            lines.add("&7Total stats:");
            for (Stat stat : Stat.values()) {
                Double v = totals.get(stat);
                // Stats that cancel out, such as +5 and -5, are left out. Lines follow Stat
                // declaration order.
                if (v == null || v == 0) continue;
                lines.add("  " + stat.colour() + "+" + Stat.format(v) + " " + stat.symbol()
                        + " &7" + stat.display());
            }
        }
        return lines;
    }

    private void addHeld() {
        ItemStack held = player.getInventory().getItemInMainHand();
        String id = ItemRegistry.idOf(held);
        SkyblockItem item = plugin.items().get(id);
        // An unknown id or an item that is not an accessory ends here with a message, and nothing
        // is changed.
        if (item == null || !item.isAccessory()) {
            player.sendMessage(Text.of("&cHold an accessory to add it to your bag."));
            return;
        }
        // Each id can be stored only once, which keeps the bag free of duplicates through this
        // path.
        if (data.accessories().contains(id)) {
            player.sendMessage(Text.of("&cYou already have that accessory in your bag!"));
            return;
        }
        data.accessories().add(id);
        data.markDirty();
        // Only one item leaves the held stack. Holding three copies leaves two in the hand.
        held.setAmount(held.getAmount() - 1);
        player.sendMessage(Text.of("&aAdded &f" + item.name() + " &ato your Accessory Bag!"));
        plugin.statEngine().recompute(player);
        refresh();
    }
}
