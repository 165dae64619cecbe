/*
 * Shows the collections of one category as a paged six-row grid. Each icon is built from the
 * player's collected amount and the collection's tiers, and clicking it opens a
 * CollectionDetailMenu with this menu as parent. The paging works the same way as the bazaar
 * category grid: a zero-based page kept across refresh(), clamped on each build, and changed by
 * arrows at 45 and 53.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.collection.CollectionManager;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.LegacyMaterial;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** All the collections inside one category. */
public final class CollectionCategoryMenu extends Menu {

    /**
     * The inner seven columns of rows one to four, 28 per page.
     */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private final String category;
    private int page;

    public CollectionCategoryMenu(Player player, String category) {
        super(player);
        this.category = category;
    }

    @Override public String title() { return category + " Collection"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        List<CollectionManager.Collection> collections = plugin.collections().byCategory(category);
        int pageSize = SLOTS.length;
        // Rounds up and never drops below 1: 29 collections give 2 pages and none gives 1.
        int pages = Math.max(1, (int) Math.ceil(collections.size() / (double) pageSize));
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < pageSize; i++) {
            // Index into the collection list: page 1 starts at entry 28.
            int index = page * pageSize + i;
            if (index >= collections.size()) break;
            CollectionManager.Collection collection = collections.get(index);
            set(SLOTS[i], icon(collection),
                    (p, c) -> new CollectionDetailMenu(p, collection).parent(this).open());
        }

        if (page > 0) {
            set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
                    (p, c) -> { page--; refresh(); });
        }
        if (page < pages - 1) {
            set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
                    (p, c) -> { page++; refresh(); });
        }
        navigation();
        fillEmpty();
    }

    private ItemStack icon(CollectionManager.Collection collection) {
        // The player's running total for this collection, looked up by name.
        long amount = data.collection(collection.name());
        int tier = collection.tierFor(amount);
        // A tier at or above maxTier() shows MAXED OUT instead of a progress line.
        boolean maxed = tier >= collection.maxTier();

        List<String> lore = new ArrayList<>();
        lore.add("&7View all your " + collection.name() + " collection");
        lore.add("&7progress and rewards.");
        lore.add("");
        if (maxed) {
            lore.add("&7Progress: &b&lMAXED OUT!");
        } else {
            // A missing next tier makes need equal amount, so progress reads 100%.
            CollectionManager.Tier next = collection.tier(tier + 1);
            long need = next == null ? amount : next.required();
            lore.add("&7Progress to " + collection.name() + " " + Text.roman(tier + 1) + ": &e"
                    + String.format("%.1f", Math.min(100, amount * 100.0 / Math.max(1, need))) + "&6%");
            // This ratio is not capped here, so an amount past need gives a bar input above 1.
            lore.add(progressBar(amount / (double) Math.max(1, need), 20) + " &e"
                    + Text.shortNum(amount) + "&6/&e" + Text.shortNum(need));
        }
        lore.add("");
        lore.add("&7Total collected: &e" + Text.comma(amount));
        lore.add("");
        lore.add("&eClick to view!");

        // The display item is found by the collection's name, not by an id. Without a match the
        // icon falls back to paper.
        SkyblockItem item = plugin.items().byName(collection.name());
        ItemBuilder builder;
        if (item != null && item.skin() != null) {
            builder = ItemBuilder.head(item.skin());
        } else if (item != null) {
            builder = ItemBuilder.of(LegacyMaterial.resolve(item.material(), item.durability()));
        } else {
            builder = ItemBuilder.of(Material.PAPER);
        }
        // Collections with no tier unlocked are red with no numeral; otherwise yellow with the
        // tier as a Roman numeral.
        return builder.name((tier > 0 ? "&e" : "&c") + collection.name()
                        + (tier > 0 ? " " + Text.roman(tier) : ""))
                .lore(lore).flagAll().build();
    }
}
