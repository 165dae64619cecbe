/*
 * Builds the bazaar's top menu. It places one icon per category from plugin.bazaar().categories(),
 * in that map's iteration order, starting at slot 10, and adds a header with the product count and
 * the player's purse. Clicking a category opens a BazaarCategoryMenu for it, with this menu set as
 * its parent.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;
import java.util.Map;

import net.braveno.skyblock.economy.Bazaar;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The Bazaar main menu: one icon per product category. */
public final class BazaarMenu extends Menu {

    public BazaarMenu(Player player) { super(player); }

    @Override public String title() { return "Bazaar"; }
    @Override public int rows() { return 4; }

    @Override
    protected void build() {
        // Slots advance one at a time with no border skip, so the seventh category lands on 16 and
        // an eighth would take 17.
        int slot = 10;
        for (Map.Entry<String, List<Bazaar.Product>> entry : plugin.bazaar().categories().entrySet()) {
            // Copied into a local so the click lambda can capture the category name.
            String category = entry.getKey();
            set(slot++, ItemBuilder.of(icon(category))
                    .name("&a" + category)
                    .lore(lore(
                            "&7Buy and sell " + category.toLowerCase() + " materials",
                            "&7instantly, at live prices.", "",
                            "&7Products: &e" + entry.getValue().size(), "",
                            "&eClick to view!"))
                    .flagAll().build(),
                    (p, c) -> new BazaarCategoryMenu(p, category).parent(this).open());
        }

        set(4, ItemBuilder.of(Material.GOLD_INGOT)
                .name("&6Bazaar")
                .lore(lore(
                        "&7Trade materials with every other", "&7player on the server.", "",
                        "&7Products listed: &e" + plugin.bazaar().size(),
                        "&7Your purse: &6" + Text.comma(data.purse())))
                .flagAll().build());

        navigation();
        fillEmpty();
    }

    /**
     * Matches the category name exactly and is case-sensitive. Any unlisted name gets a chest.
     */
    private Material icon(String category) {
        return switch (category) {
            case "Farming" -> Material.GOLDEN_HOE;
            case "Mining" -> Material.STONE_PICKAXE;
            case "Combat" -> Material.STONE_SWORD;
            case "Foraging" -> Material.JUNGLE_SAPLING;
            case "Fishing" -> Material.FISHING_ROD;
            default -> Material.CHEST;
        };
    }
}
