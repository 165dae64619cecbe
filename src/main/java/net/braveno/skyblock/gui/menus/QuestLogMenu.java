/*
 * Builds a fixed list of seven early-game quests, each one tested against the player's current
 * collections, skills, purse, minions and fairy souls. Every quest is shown as lime or grey dye,
 * filled left to right inside the border, under a header that counts the completed ones.
 */
package net.braveno.skyblock.gui.menus;

import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Simple quest log presenting early-game goals and their completion state. */
class QuestLogMenu extends Menu {

    QuestLogMenu(Player player) { super(player); }

    @Override public String title() { return "Quest Log"; }
    @Override public int rows() { return 5; }

    @Override
    protected void build() {
        // Completion is worked out again from live data on every build. Nothing is stored between
        // builds.
        List<Quest> quests = List.of(
            new Quest("Timber!", "Chop your first log.", data.collection("Oak Log") > 0),
            new Quest("Down to Earth", "Mine 10 cobblestone.", data.collection("Cobblestone") >= 10),
            new Quest("Bread Winner", "Harvest 20 wheat.", data.collection("Wheat") >= 20),
            new Quest("Minion Master", "Place your first minion.", !plugin.minions().minionsOf(player.getUniqueId()).isEmpty()),
            new Quest("Getting Started", "Reach Combat level 5.", data.skillLevel(Skill.COMBAT) >= 5),
            new Quest("Rich!", "Hold 10,000 coins at once.", data.purse() >= 10_000),
            new Quest("Soul Searching", "Find your first Fairy Soul.", data.fairySoulsCollected() > 0));

        int slot = 10;
        for (Quest quest : quests) {
            set(slot, ItemBuilder.of(quest.done() ? Material.LIME_DYE : Material.GRAY_DYE)
                .name((quest.done() ? "&a" : "&7") + quest.name())
                .lore(lore("&7" + quest.description(), "",
                    quest.done() ? "&a&lCOMPLETE" : "&c&lINCOMPLETE")).flagAll().build());
            slot++;
            // This skips the border columns. After slot 16 the slot becomes 17, and 17 % 9 == 8
            // moves it to 19, so the seven quests fill 10 to 16 and an eighth would start at 19.
            if (slot % 9 == 8) slot += 2;
        }

        set(4, ItemBuilder.of(Material.WRITABLE_BOOK).name("&aQuest Log")
            .lore(lore("&7Completed: &e" + quests.stream().filter(Quest::done).count()
                + "&7/&e" + quests.size())).flagAll().build());

        navigation();
        fillEmpty();
    }
}
