/*
 * Lets the player pick a dungeon class for a chosen floor. Every DungeonClass is shown from slot
 * 10 with its description and bonus stat. A click asks plugin.dungeons() to start a run on the
 * floor with that class.
 */
package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.dungeon.DungeonClass;
import net.braveno.skyblock.dungeon.DungeonFloor;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;

import org.bukkit.entity.Player;

class DungeonClassMenu extends Menu {

    private final DungeonFloor floor;

    DungeonClassMenu(Player player, DungeonFloor floor) {
        super(player);
        this.floor = floor;
    }

    @Override public String title() { return "Select Your Class"; }
    @Override public int rows() { return 3; }

    @Override
    protected void build() {
        // Classes are placed in declaration order in consecutive slots, with no border skip.
        int slot = 10;
        for (DungeonClass dungeonClass : DungeonClass.values()) {
            set(slot++, ItemBuilder.of(dungeonClass.icon())
                    .name("&a" + dungeonClass.display())
                    .lore(lore(
                            "&7" + dungeonClass.description(), "",
                            "&7Bonus: " + dungeonClass.bonusStat().colour() + "+"
                                    + (int) dungeonClass.bonusValue() + " "
                                    + dungeonClass.bonusStat().symbol() + " &7"
                                    + dungeonClass.bonusStat().display(), "",
                            "&eClick to enter " + floor.display() + "!"))
                    .flagAll().build(),
                    (p, c) -> {
                        // start reports success as a boolean. The inventory is closed only when
                        // the run began; on failure the menu stays open.
                        if (plugin.dungeons().start(p, floor, dungeonClass)) p.closeInventory();
                    });
        }
        navigation();
        fillEmpty();
    }
}
