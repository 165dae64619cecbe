/*
 * Lists every dungeon floor with its boss, room count, required level and XP reward, and marks
 * each as unlocked or locked by the player's Catacombs skill level. Clicking an unlocked floor
 * opens a DungeonClassMenu with this menu as parent. A header shows the level and total XP.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.dungeon.DungeonFloor;
import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class DungeonMenu extends Menu {

    public DungeonMenu(Player player) { super(player); }

    @Override public String title() { return "The Catacombs"; }
    @Override public int rows() { return 5; }

    @Override
    protected void build() {
        // Read once per build, so unlock state refreshes only when the menu is rebuilt.
        int level = data.skillLevel(Skill.CATACOMBS);
        // Floors fill consecutive slots from 10 in declaration order.
        int slot = 10;
        for (DungeonFloor floor : DungeonFloor.values()) {
            // A floor unlocks when the level is at least its requirement, so a requirement of 0 is
            // always open.
            boolean unlocked = level >= floor.requiredLevel();
            List<String> lore = lore(
                    "&7Boss: &c" + floor.bossName(),
                    "&7Boss health: &a" + Text.shortNum(floor.bossHealth()) + "&c\u2764",
                    "&7Rooms: &e" + floor.roomCount(), "",
                    "&7Requires Catacombs &e" + floor.requiredLevel(),
                    "&7Reward: &b" + Text.comma(floor.xpReward()) + " Catacombs XP", "");
            // lore() returns a list that accepts this extra line.
            lore.add(unlocked ? "&eClick to select a class!" : "&cLOCKED");

            set(slot++, ItemBuilder.of(unlocked ? floor.icon() : Material.GRAY_STAINED_GLASS_PANE)
                    .name((unlocked ? "&a" : "&7") + "The Catacombs \u2014 " + floor.display())
                    .lore(lore).flagAll().build(), (p, c) -> {
                // Locked floors still get a handler, and it explains the requirement instead of
                // opening the class menu.
                if (!unlocked) {
                    p.sendMessage(Text.of("&cYou need Catacombs level &e"
                            + floor.requiredLevel() + "&c for this floor."));
                    return;
                }
                new DungeonClassMenu(p, floor).parent(this).open();
            });
        }

        set(4, ItemBuilder.of(Material.DEEPSLATE_BRICKS)
                .name("&6The Catacombs")
                .lore(lore(
                        "&7Catacombs level: &e" + level,
                        "&7Total XP: &e" + Text.comma(data.skillXp(Skill.CATACOMBS)), "",
                        "&7Clear the rooms, beat the boss,", "&7and earn your grade."))
                .flagAll().build());

        navigation();
        fillEmpty();
    }
}
