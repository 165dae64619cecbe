/*
 * Shows a four-row panel with one star item in slot 13 that reports the player's found fairy souls
 * against the world total, a progress bar, and the permanent bonuses earned so far. The build step
 * places that item, then adds the navigation controls, then fills whatever slots are left.
 */
package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.world.FairySouls;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Shows how many fairy souls the player has found and their current permanent stat bonuses. */
class FairySoulsMenu extends Menu {

    FairySoulsMenu(Player player) { super(player); }

    @Override public String title() { return "Fairy Souls"; }
    @Override public int rows() { return 4; }

    @Override
    protected void build() {
        // Each bonus comes from whole groups of five souls through integer division. For example,
        // 12 found gives 12 / 5 = 2 groups, so +6 health, +2 defense, +2 strength and +4
        // intelligence.
        int found = data.fairySoulsCollected();
        int total = FairySouls.total();

        set(13, ItemBuilder.of(Material.NETHER_STAR).name("&dFairy Souls")
            .lore(lore(
                "&7Found: &d" + found + "&7/&d" + total,
                progressBar((double) found / total, 20),
                "",
                "&7Fairy Souls are hidden across",
                "&7every island. Each five you find",
                "&7grants a permanent stat boost.",
                "",
                "&7Current bonus:",
                "  &c+" + (found / 5) * 3 + " ❤ Health",
                "  &a+" + (found / 5) * 1 + " ❈ Defense",
                "  &c+" + (found / 5) + " ❁ Strength",
                "  &b+" + (found / 5) * 2 + " ✎ Intelligence"))
            .flagAll().build());

        // Navigation and the content item are set before fillEmpty, which runs last.
        navigation();
        fillEmpty();
    }
}
