/*
 * Lists each slayer type with its level, progress toward the next level and health bonus. Clicking
 * a type opens the tier picker for that type. Slot 31 shows the player's current quest, if there
 * is one, either as a boss-spawned notice or as combat XP progress, and clicking it cancels the
 * quest and refreshes the menu. All values are read when the menu is built.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.slayer.SlayerManager;
import net.braveno.skyblock.slayer.SlayerType;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Lists the slayers with levels, XP bars, and active quest status. */
public final class SlayerMenu extends Menu
{
    public SlayerMenu(Player player) { super(player); }

    @Override public String title() { return "Maddox the Slayer"; }
    /**
     * Five rows give slots 0 to 44. The type buttons use slots 10 to 15 and the quest status uses
     * slot 31.
     */
    @Override public int rows() { return 5; }

    @Override protected void build()
    {
        SlayerManager manager = plugin.slayers();
        SlayerManager.Quest quest = manager.questOf(player);

        // Slots 10 to 15 are columns 1 to 6 of the second row. The loop stops at the shorter of
        // the two arrays, so only the first six slayer types get a button.
        int[] slots = {10, 11, 12, 13, 14, 15};
        SlayerType[] types = SlayerType.values();
        for (int i = 0; i < types.length && i < slots.length; i++)
        {
            SlayerType type = types[i];
            // Slayer XP is keyed by the enum constant's name.
            int xp = data.slayerXp(type.name());
            int level = type.levelFor(xp);
            List<String> lore = new ArrayList<>();
            lore.add("&7Boss: &c" + type.bossName());
            lore.add("&7Level: &e" + level + "&7/&e" + type.maxLevel());
            lore.add("&7Total XP: &e" + Text.comma(xp));
            // Only types below max level get a progress bar. A maxed type shows a banner instead.
            if (level < type.maxLevel())
            {
                int next = type.xpForLevel(level + 1);
                // The fill is total XP divided by the XP threshold for the next level. For
                // example, 150 XP toward a threshold of 500 gives 0.3. Math.max keeps the divisor
                // at least 1, so a zero threshold cannot give an infinite or NaN fraction.
                lore.add(progressBar((double) xp / Math.max(1, next), 20) + " &e" + Text.shortNum(xp)
                    + "&6/&e" + Text.shortNum(next));
            }
            else lore.add("&b&lMAXED OUT!");
            lore.add("");
            lore.add("&7Bonus: &c+" + Text.shortNum(type.healthBonus(level)) + " \u2764 Health");
            lore.add("");
            // The item name shows the level as a Roman numeral, raised to at least 1 so a level-0
            // type still reads I.
            lore.add("&eClick to start a quest!");

            set(slots[i], ItemBuilder.of(type.icon())
                .name("&c" + type.display() + " Slayer &7" + Text.roman(Math.max(level, 1)))
                .lore(lore).flagAll().build(),
                (p, c) -> new SlayerTierMenu(p, type).parent(this).open());
        }

        // A null quest means the player has no active slayer quest, and slot 31 then shows an
        // inert grey placeholder.
        if (quest != null)
        {
            List<String> lore = new ArrayList<>();
            lore.add("&7Boss: &c" + quest.type().bossName() + " " + Text.roman(quest.tier()));
            // While the boss is out, progress is no longer shown. Before that, combat XP is
            // compared with the tier's spawn requirement.
            if (quest.bossSpawned()) lore.add("&7Status: &cBoss spawned \u2014 kill it!");
            else
            {
                int needed = quest.type().spawnRequirement(quest.tier());
                lore.add("&7Progress: &e" + quest.combatXp() + "&7/&e" + needed);
                lore.add(progressBar(quest.progress(), 20));
            }
            lore.add("");
            // The click handler cancels through the manager and then calls refresh(), so slot 31
            // is rebuilt without the quest.
            lore.add("&cClick to cancel this quest!");
            set(31, ItemBuilder.of(Material.RED_DYE).name("&cActive Quest").lore(lore).flagAll().build(),
                (p, c) -> { manager.cancel(p); refresh(); });
        }
        else
        {
            set(31, ItemBuilder.of(Material.GRAY_DYE).name("&7No Active Quest")
                .lore(lore("&7Pick a slayer above to begin."))
                .flagAll().build());
        }

        set(4, ItemBuilder.of(Material.PLAYER_HEAD).name("&5Maddox the Slayer").lore(lore(
            "&7\"Ah, another hunter. Pick your", "&7quarry and I'll point you at it.\"",
            "", "&7Slayer bosses drop powerful gear", "&7and grant permanent stat boosts."))
            .flagAll().build());

        navigation();
        fillEmpty();
    }
}
