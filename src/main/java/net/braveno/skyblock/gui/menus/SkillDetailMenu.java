/*
 * Shows one skill's levels as a paged grid of 28 panes, with a header summarising the player's
 * level, XP and progress. build works out the page count from the skill's cap and clamps the
 * stored page into range. It then fills the grid with levelIcon tiles and adds prev/next arrows
 * that change page and call refresh to rebuild. The page field is the only state kept between
 * rebuilds.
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

/**
 * Per-skill detail: every level laid out in a grid, level 1 through the
 * cap, split over pages that the prev/next arrows switch between.
 */
public final class SkillDetailMenu extends Menu {

    /** Content grid: a 7-wide inner area across rows 1-4. */
    private static final int[] SLOTS = {
        10,11,12,13,14,15,16,
        19,20,21,22,23,24,25,
        28,29,30,31,32,33,34,
        37,38,39,40,41,42,43
    };

    private final Skill skill;
    private int page;

    public SkillDetailMenu(Player player, Skill skill) {
        super(player);
        this.skill = skill;
    }

    @Override public String title() { return skill.display() + " Skill"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        long xp = data.skillXp(skill);
        int current = skill.levelFor(xp);
        int perPage = SLOTS.length;
        // With a cap of 60 and 28 slots per page, ceil(2.14) gives 3 pages holding levels 1-28,
        // 29-56 and 57-60.
        int pages = (int) Math.ceil((double) skill.maxLevel() / perPage);
        // Clamps after any arrow click; with a cap of 0 pages is 0, min gives -1 and max brings it
        // back to 0.
        page = Math.max(0, Math.min(page, pages - 1));

        for (int i = 0; i < perPage; i++) {
            // Levels are 1-based: on page 1 (the second page) slot index 0 holds level 29, and the
            // loop stops at the cap.
            int level = page * perPage + i + 1;
            if (level > skill.maxLevel()) break;
            set(SLOTS[i], levelIcon(level, current, xp));
        }

        set(4, ItemBuilder.of(skill.icon()).name("&a" + skill.display() + " &7" + Text.roman(Math.max(current, 1)))
            .lore(lore(
                "&7Level: &e" + current + "&7/&e" + skill.maxLevel(),
                "&7Total XP: &e" + Text.comma(xp),
                "",
                progressBar(skill.progress(xp), 20),
                "",
                "&7Page " + (page + 1) + " of " + pages)).flagAll().build());

        if (page > 0) set(45, ItemBuilder.of(Material.ARROW).name("&aPrevious Page").flagAll().build(),
            (p, c) -> { page--; refresh(); });
        if (page < pages - 1) set(53, ItemBuilder.of(Material.ARROW).name("&aNext Page").flagAll().build(),
            (p, c) -> { page++; refresh(); });

        navigation();
        fillEmpty();
    }

    private ItemStack levelIcon(int level, int current, long xp) {
        boolean unlocked = current >= level;
        List<String> lore = new ArrayList<>();
        lore.add("&7Requires &e" + Text.comma(skill.xpForLevel(level)) + " &7total XP.");
        lore.add("");
        lore.add("&7Rewards:");
        lore.add("  &6+" + Text.comma(skill.coinReward(level)) + " Coins");
        for (Stat s : Stat.values()) {
            // Bonuses are cumulative per level, so the difference from the previous level is what
            // this level alone adds; stats with no change are omitted.
            double delta = skill.bonus(s, level) - skill.bonus(s, level - 1);
            if (delta != 0) lore.add("  " + s.colour() + "+" + Stat.format(delta) + " " + s.symbol() + " &7" + s.display());
        }
        lore.add("");
        if (unlocked) {
            lore.add("&aUNLOCKED");
        } else if (current == level - 1) {
            lore.add("&7Progress: &e" + String.format("%.1f", skill.progress(xp) * 100) + "&6%");
            lore.add(progressBar(skill.progress(xp), 20));
        } else {
            lore.add("&cLOCKED");
        }

        // Unlocked levels are green, all others grey.
        Material mat = unlocked ? Material.LIME_STAINED_GLASS_PANE : Material.GRAY_STAINED_GLASS_PANE;
        // Stack size equals the level, clamped to 1..64 because an item stack shows at most 64.
        return ItemBuilder.of(mat).name((unlocked ? "&a" : "&7") + skill.display() + " " + Text.roman(level))
            .lore(lore).amount(Math.max(1, Math.min(level, 64))).flagAll().build();
    }
}
