/*
 * Lays out one summary tile per skill in a fixed order across twelve slots, plus a header with the
 * skill average and total levels. Clicking a tile opens SkillDetailMenu for that skill, with this
 * menu set as its parent. skillIcon derives each tile's level, progress and current rewards from
 * the player's stored XP.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The skills overview: one summary tile per skill, opening its detail view. */
public final class SkillsMenu extends Menu {

    private static final int[] SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23};

    public SkillsMenu(Player player) { super(player); }

    @Override public String title() { return "Your Skills"; }
    @Override public int rows() { return 5; }

    @Override
    protected void build() {
        Skill[] order = {
            Skill.FARMING, Skill.MINING, Skill.COMBAT, Skill.FORAGING,
            Skill.FISHING, Skill.ENCHANTING, Skill.ALCHEMY, Skill.TAMING,
            Skill.CARPENTRY, Skill.RUNECRAFTING, Skill.SOCIAL, Skill.CATACOMBS
        };
        // Stops at the shorter of order and SLOTS; both hold twelve entries, so any extra skill
        // added to order would not be shown.
        for (int i = 0; i < order.length && i < SLOTS.length; i++) {
            // A fresh local per iteration gives each click lambda its own skill to open.
            Skill skill = order[i];
            set(SLOTS[i], skillIcon(skill), (p, c) -> new SkillDetailMenu(p, skill).parent(this).open());
        }
        set(4, ItemBuilder.of(Material.PLAYER_HEAD).name("&aSkills")
            .lore(lore(
                "&7Skill Average: &e" + String.format("%.2f", data.skillAverage()),
                "&7Total levels: &e" + totalLevels(),
                "",
                "&7Skills level up as you play and",
                "&7grant permanent stat bonuses.")).flagAll().build());
        navigation();
        fillEmpty();
    }

    private int totalLevels() {
        int total = 0;
        // Sums stored levels over every Skill constant, not just those in the display order, using
        // data.skillLevel instead of levelFor.
        for (Skill s : Skill.values()) total += data.skillLevel(s);
        return total;
    }

    private ItemStack skillIcon(Skill skill) {
        long xp = data.skillXp(skill);
        int level = skill.levelFor(xp);
        // A level at or above the cap shows MAXED OUT in place of the progress lines.
        boolean maxed = level >= skill.maxLevel();

        List<String> lore = new ArrayList<>();
        lore.add("&7Level: &e" + level + "&7/&e" + skill.maxLevel());
        lore.add("");
        if (maxed) {
            lore.add("&b&lMAXED OUT!");
        } else {
            // into and needed are measured within the current level: with thresholds of 1,000 and
            // 3,000 and 1,800 XP, into is 800 and needed is 2,000.
            long into = xp - skill.xpForLevel(level);
            long needed = skill.xpForLevel(level + 1) - skill.xpForLevel(level);
            lore.add("&7Progress to Level " + Text.roman(level + 1) + ": &e"
                + String.format("%.1f", skill.progress(xp) * 100) + "&6%");
            lore.add(progressBar(skill.progress(xp), 20) + " &e" + Text.shortNum(into) + "&6/&e" + Text.shortNum(needed));
        }
        lore.add("");
        lore.add("&7Total XP: &e" + Text.comma(xp));

        // Permanent rewards at the current level.
        List<String> rewards = new ArrayList<>();
        for (Stat s : Stat.values()) {
            // bonus gives the cumulative total at the current level; zero stats are skipped, and
            // the Rewards heading is added only if any stat remains.
            double b = skill.bonus(s, level);
            if (b != 0) rewards.add("  " + s.colour() + "+" + Stat.format(b) + " " + s.symbol() + " &7" + s.display());
        }
        if (!rewards.isEmpty()) {
            lore.add("");
            lore.add("&7Rewards:");
            lore.addAll(rewards);
        }
        lore.add("");
        lore.add("&eClick to view details!");

        return ItemBuilder.of(skill.icon())
            .name("&a" + skill.display() + " &7" + Text.roman(Math.max(level, 1)))
            .lore(lore).flagAll().build();
    }
}
