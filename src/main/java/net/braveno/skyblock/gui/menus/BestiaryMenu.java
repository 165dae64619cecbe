/*
 * Lists each mob kind in the player's bestiary data with its kill count, laid out in the inner
 * columns from slot 10. A header at slot 4 shows how many kinds are recorded and the sum of all
 * kills.
 */
package net.braveno.skyblock.gui.menus;

import java.util.Map;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Every kind of mob you have slain, and how many. */
class BestiaryMenu extends Menu {

    BestiaryMenu(Player player) { super(player); }

    @Override public String title() { return "Bestiary"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        int slot = 10;
        for (Map.Entry<String, Integer> entry : data.bestiary().entrySet()) {
            // Stops before slot 44, so entries past the fourth row are not shown.
            if (slot >= 44) break;
            set(slot, ItemBuilder.of(Material.ZOMBIE_HEAD)
                    .name("&c" + Text.titleCase(entry.getKey()))
                    .lore(lore("&7Kills: &e" + Text.comma(entry.getValue().intValue())))
                    .flagAll().build());
            // After an icon at 16, slot becomes 17. Since 17 % 9 == 8, it jumps to 19, column one
            // of the next row.
            slot++;
            // skip the border columns
            if (slot % 9 == 8) slot += 2;
        }
        set(4, ItemBuilder.of(Material.ZOMBIE_HEAD)
                .name("&cBestiary")
                .lore(lore("&7Kinds recorded: &e" + data.bestiary().size(),
                        "&7Total kills: &e" + Text.comma(data.bestiary().values().stream().mapToInt(Integer::intValue).sum())))
                .flagAll().build());

        navigation();
        fillEmpty();
    }
}
