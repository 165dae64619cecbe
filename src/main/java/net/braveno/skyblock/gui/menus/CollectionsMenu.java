/*
 * Shows one icon per collection category, taken from CollectionManager.CATEGORIES in list order.
 * Each icon shows how many of the category's collections the player has unlocked, with a bar, and
 * opens a CollectionCategoryMenu with this menu as parent.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.collection.CollectionManager;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The collection categories. */
public final class CollectionsMenu extends Menu {

    /**
     * A single row of seven slots.
     */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16};

    public CollectionsMenu(Player player) { super(player); }

    @Override public String title() { return "Collections"; }
    @Override public int rows() { return 4; }

    @Override
    protected void build() {
        CollectionManager manager = plugin.collections();
        List<String> categories = CollectionManager.CATEGORIES;
        for (int i = 0; i < categories.size(); i++) {
            // Categories past the seventh are not shown.
            if (i >= SLOTS.length) break;
            String category = categories.get(i);
            List<CollectionManager.Collection> in = manager.byCategory(category);
            // A category with no collections leaves its slot to fillEmpty(). Skipping it also
            // keeps in.size() non-zero for the ratio below.
            if (in.isEmpty()) continue;
            // Counts, from the player's data, how many collections in this category are unlocked.
            int unlocked = manager.unlockedIn(data, category);
            set(SLOTS[i], ItemBuilder.of(icon(category))
                    .name("&e" + category + " Collection")
                    .lore(lore(
                            "&7View all the " + category.toLowerCase() + " resources", "&7you have collected.", "",
                            "&7Collections unlocked: &e" + unlocked + "&7/&e" + in.size(),
                            progressBar(unlocked / (double) in.size(), 20), "", "&eClick to view!"))
                    .flagAll().build(),
                    (p, c) -> new CollectionCategoryMenu(p, category).parent(this).open());
        }
        navigation();
        fillEmpty();
    }

    /**
     * Exact, case-sensitive names. Unknown categories get a chest.
     */
    private Material icon(String category) {
        return switch (category) {
            case "Farming" -> Material.GOLDEN_HOE;
            case "Mining" -> Material.STONE_PICKAXE;
            case "Combat" -> Material.STONE_SWORD;
            case "Foraging" -> Material.JUNGLE_SAPLING;
            case "Fishing" -> Material.FISHING_ROD;
            case "Boss" -> Material.DRAGON_HEAD;
            case "Rift" -> Material.ENDER_PEARL;
            default -> Material.CHEST;
        };
    }
}
