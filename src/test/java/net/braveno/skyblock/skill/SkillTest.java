/*
 * Unit tests of the Skill curves and of PlayerData's skill XP, needing no server: cumulative XP
 * thresholds, caps, progress within a level, levels gained per XP gain, the skill average and
 * per-level bonuses.
 */
package net.braveno.skyblock.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;

import org.junit.jupiter.api.Test;

/** Skill level curves, caps, level-up counting and level bonuses. */
class SkillTest {

    @Test
    void levelsFollowTheCumulativeCurve() {
        Skill farming = Skill.FARMING;
        // Farming's cumulative thresholds include 50 for level 1 and 375 for level 3.
        assertEquals(0, farming.levelFor(49));
        assertEquals(1, farming.levelFor(50));
        assertEquals(2, farming.levelFor(374));
        assertEquals(3, farming.levelFor(375));
        assertEquals(375, farming.xpForLevel(3));
        // Level 2 begins at 175, so at 200 there are 175 left to 375 and progress is 25 of 200, or
        // 0.125.
        assertEquals(175, farming.xpToNext(200));
        assertEquals(0.125, farming.progress(200));
        assertEquals(0, farming.xpForLevel(0));
    }

    @Test
    void everySkillStopsAtItsOwnCap() {
        for (Skill skill : Skill.values()) {
            // max is the cumulative XP at the skill's cap, checked on both sides of the cap.
            long max = skill.xpForLevel(skill.maxLevel());
            assertEquals(skill.maxLevel() - 1, skill.levelFor(max - 1), skill.name());
            assertEquals(skill.maxLevel(), skill.levelFor(max), skill.name());
            assertEquals(skill.maxLevel(), skill.levelFor(Long.MAX_VALUE), skill.name());
            // Asking for a level past the cap clamps to the cap's total.
            assertEquals(max, skill.xpForLevel(skill.maxLevel() + 5), skill.name());
            assertEquals(0, skill.xpToNext(max), skill.name());
            assertEquals(1.0, skill.progress(max), skill.name());
        }
        assertEquals(94_300, Skill.RUNECRAFTING.xpForLevel(25));
    }

    @Test
    void addingXpCountsLevelsGainedAndIgnoresNonPositive() {
        PlayerData data = new PlayerData(UUID.randomUUID());
        assertEquals(0, data.addSkillXp(Skill.MINING, 49));
        // 49 + 326 = 375 reaches level 3 from level 0, so three levels are counted.
        assertEquals(3, data.addSkillXp(Skill.MINING, 326));
        assertEquals(375, data.skillXp(Skill.MINING));
        // A negative gain changes nothing and counts no level.
        assertEquals(0, data.addSkillXp(Skill.MINING, -500));
        // A gain of 0.1 levels nothing, yet the next check shows stored XP moving from 375 to 376.
        assertEquals(0, data.addSkillXp(Skill.MINING, 0.1));
        assertEquals(376, data.skillXp(Skill.MINING));
        // The average leaves out Runecrafting, Social and Catacombs.
        data.setSkillXp(Skill.CATACOMBS, 1_000_000);
        // Mining level 3 over 9 counted skills; Catacombs' million XP adds nothing.
        assertEquals(3 / 9.0, data.skillAverage(), 1e-9);
    }

    @Test
    void levelBonusesAndCombatMultiplier() {
        assertEquals(47, Skill.FARMING.bonus(Stat.HEALTH, 20));
        // Fishing level 60 is read as its cap of 50.
        assertEquals(192, Skill.FISHING.bonus(Stat.HEALTH, 60), "Fishing stops at its cap of 50");
        assertEquals(26, Skill.MINING.bonus(Stat.DEFENSE, 20));
        assertEquals(0, Skill.TAMING.bonus(Stat.PET_LUCK, 10));
        // At Combat level 55 the damage multiplier is 3.05.
        assertEquals(3.05, Skill.COMBAT.combatDamageMultiplier(55), 1e-9);
    }
}
