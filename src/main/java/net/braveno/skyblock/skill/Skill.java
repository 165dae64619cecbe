package net.braveno.skyblock.skill;

import net.braveno.skyblock.item.Stat;

import org.bukkit.Material;

/**
 * SkyBlock skills, with their level-XP tables and level-based stat
 * bonuses.
 *
 * <p>
 * The XP tables cover the shared progression curve (Farming, Mining, Combat,
 * Foraging, Fishing, Enchanting, Alchemy, Taming, Carpentry) and the separate
 * Runecrafting, Social and Dungeoneering curves.</p>
 */
public enum Skill {

    /**
     * The third argument is the level cap, and the last picks the delta table. The cumulative
     * table is filled only up to the smaller of the cap and the table's last index, so a cap above
     * it leaves the remaining levels at 0 total XP.
     */
    FARMING("Farming", Material.GOLDEN_HOE, 60, Curve.UNIVERSAL),
    MINING("Mining", Material.STONE_PICKAXE, 60, Curve.UNIVERSAL),
    COMBAT("Combat", Material.STONE_SWORD, 60, Curve.UNIVERSAL),
    FORAGING("Foraging", Material.JUNGLE_SAPLING, 54, Curve.UNIVERSAL),
    FISHING("Fishing", Material.FISHING_ROD, 50, Curve.UNIVERSAL),
    ENCHANTING("Enchanting", Material.ENCHANTING_TABLE, 60, Curve.UNIVERSAL),
    ALCHEMY("Alchemy", Material.BREWING_STAND, 50, Curve.UNIVERSAL),
    TAMING("Taming", Material.BONE, 60, Curve.UNIVERSAL),
    CARPENTRY("Carpentry", Material.CRAFTING_TABLE, 50, Curve.UNIVERSAL),
    RUNECRAFTING("Runecrafting", Material.MAGMA_CREAM, 25, Curve.RUNECRAFTING),
    SOCIAL("Social", Material.EMERALD, 25, Curve.SOCIAL),
    CATACOMBS("Catacombs", Material.DEEPSLATE_BRICKS, 50, Curve.DUNGEONEERING);

    /**
     * XP tables of per-level deltas indexed by level: index 0 is 0, and
     * {@code curve[l]} is the XP needed to advance from level l-1 to l.
     * The constructor sums them into the {@link #cumulative} array.
     */
    private static final class Curve {

        /**
         * Shared by Farming, Mining, Combat, Foraging, Fishing, Enchanting,
         * Alchemy, Taming and Carpentry (60 levels).
         */
        static final int[] UNIVERSAL = {
                0, 50, 125, 200, 300, 500, 750, 1_000, 1_500, 2_000, 3_500, 5_000,
                7_500, 10_000, 15_000, 20_000, 30_000, 50_000, 75_000, 100_000,
                200_000, 300_000, 400_000, 500_000, 600_000, 700_000, 800_000,
                900_000, 1_000_000, 1_100_000, 1_200_000, 1_300_000, 1_400_000,
                1_500_000, 1_600_000, 1_700_000, 1_800_000, 1_900_000, 2_000_000,
                2_100_000, 2_200_000, 2_300_000, 2_400_000, 2_500_000, 2_600_000,
                2_750_000, 2_900_000, 3_100_000, 3_400_000, 3_700_000, 4_000_000,
                4_300_000, 4_600_000, 4_900_000, 5_200_000, 5_500_000, 5_800_000,
                6_100_000, 6_400_000, 6_700_000, 7_000_000 };

        static final int[] RUNECRAFTING = {
                0, 50, 100, 125, 160, 200, 250, 315, 400, 500, 625, 785,
                1_000, 1_250, 1_600, 2_000, 2_465, 3_125, 4_000, 5_000,
                6_200, 7_800, 9_800, 12_200, 15_300, 19_050 };

        static final int[] SOCIAL = {
                0, 50, 100, 150, 250, 500, 750, 1_000, 1_250, 1_500, 2_000, 2_500,
                3_000, 3_750, 4_500, 6_000, 8_000, 10_000, 12_500, 15_000,
                20_000, 25_000, 30_000, 35_000, 40_000, 50_000 };

        static final int[] DUNGEONEERING = {
                0, 50, 75, 110, 160, 230, 330, 470, 670, 950, 1_340, 1_890, 2_665,
                3_760, 5_260, 7_380, 10_300, 14_400, 20_000, 27_600, 38_000,
                52_500, 71_500, 97_000, 132_000, 180_000, 243_000, 328_000,
                445_000, 600_000, 800_000, 1_065_000, 1_410_000, 1_900_000,
                2_500_000, 3_300_000, 4_300_000, 5_600_000, 7_200_000, 9_200_000,
                12_000_000, 15_000_000, 19_000_000, 24_000_000, 30_000_000,
                38_000_000, 48_000_000, 60_000_000, 75_000_000, 93_000_000, 116_250_000 };

    }

    private final String display;
    private final Material icon;
    private final int maxLevel;
    private final int[] curve;      // curve[l] = XP to advance level l-1 -> l (delta)
    private final long[] cumulative; // cumulative[l] = total XP for level l

    Skill(String display, Material icon, int maxLevel, int[] curve) {
        this.display = display;
        this.icon = icon;
        this.maxLevel = maxLevel;
        this.curve = curve;
        // Size maxLevel + 1 so that indexes 1..maxLevel hold the running totals and levels can be
        // used directly as indexes.
        this.cumulative = new long[maxLevel + 1]; // index 0 = 0 (level-0 floor)

        long sum = 0;
        // Sum the deltas into running totals. For UNIVERSAL, cumulative[1] = 50, [2] = 175 and [3]
        // = 375.
        for (int l = 1; l <= maxLevel && l < curve.length; l++) {
            sum += curve[l]; // delta to advance to level l
            cumulative[l] = sum;
        }
    }

    public String display() {
        return display;
    }

    public Material icon() {
        return icon;
    }

    public int maxLevel() {
        return maxLevel;
    }

    /** Cumulative XP required to reach the given level (0 for level 0). */
    public long xpForLevel(int level) {
        if (level <= 0) {
            return 0;
        }
        // Levels above the cap return the capped total, and level 0 or below returns 0.
        return cumulative[Math.min(level, maxLevel)];
    }

    /** The level (0..maxLevel) a player with the given XP has reached. */
    public int levelFor(long xp) {
        int level = 0;
        // Walk upward while the XP covers the next total. With UNIVERSAL, 200 XP stops at level 2,
        // because 200 >= 175 but 200 < 375.
        while (level < maxLevel && xp >= cumulative[level + 1]) {
            level++;
        }
        return level;
    }

    /** XP still needed to reach the next level (0 when maxed). */
    public long xpToNext(long xp) {
        int level = levelFor(xp);
        // At the cap there is no next total to subtract from, so return 0 rather than reading past
        // cumulative[maxLevel].
        if (level >= maxLevel) {
            return 0;
        }
        // With UNIVERSAL and 200 XP, this gives 375 - 200 = 175.
        return cumulative[level + 1] - xp;
    }

    /** Progress (0..1) through the current level toward the next. */
    public double progress(long xp) {
        int level = levelFor(xp);
        if (level >= maxLevel) {
            return 1.0;
        }
        long floor = cumulative[level];
        long ceiling = cumulative[level + 1];
        // A non-increasing step would make the division below zero or negative, so report the
        // level as complete.
        if (ceiling <= floor) {
            return 1.0;
        }
        // With UNIVERSAL and 200 XP, this gives (200 - 175) / (375 - 175) = 0.125.
        return (double) (xp - floor) / (ceiling - floor);
    }

    /** Runecrafting, Social and Catacombs don't count toward the skill average. */
    public boolean countsTowardAverage() {
        // Every other skill counts toward the average, so a new skill counts unless it is added
        // here.
        return this != RUNECRAFTING && this != SOCIAL && this != CATACOMBS;
    }

    /**
     * Level-based stat bonus this skill grants to the given stat, using a
     * simple continuous scaling per level.
     */
    public double bonus(Stat stat, int level) {
        // Zero or negative levels give no bonus for any skill or stat.
        if (level <= 0) {
            return 0;
        }
        // Any skill and stat pair not listed falls through to 0.
        return switch (this) {
            case FARMING -> switch (stat) {
                case FARMING_FORTUNE -> 4 * Math.min(level, 60);
                case HEALTH -> tiered(level, 2, 3, 4, 5); // 2/lvl to 14, 3 to 19, 4 to 25, 5 beyond
                default -> 0;
            };
            case MINING -> switch (stat) {
                case MINING_FORTUNE -> 4 * Math.min(level, 60);
                // This is 1 per level up to 14, then 2 per level, capped at 60. Level 20 gives 14
                // + 12 = 26.
                case DEFENSE -> level <= 14 ? level : 14 + 2.0 * (Math.min(level, 60) - 14);
                default -> 0;
            };
            case COMBAT -> switch (stat) {
                case CRITICAL_CHANCE -> 0.5 * Math.min(level, 60);
                // Damage% comes from combatDamageMultiplier
                default -> 0;
            };
            case FORAGING -> switch (stat) {
                case FORAGING_FORTUNE -> 4 * Math.min(level, 50);
                case STRENGTH -> level <= 14 ? level : 14 + 2.0 * (Math.min(level, 50) - 14);
                default -> 0;
            };
            case FISHING -> switch (stat) {
                case TREASURE_CHANCE -> 0.2 * Math.min(level, 50);
                case HEALTH -> tiered(level, 2, 3, 4, 5); // 2/lvl to 14, 3 to 19, 4 to 25, 5 beyond
                default -> 0;
            };
            case ENCHANTING -> switch (stat) {
                case INTELLIGENCE -> level <= 14 ? level : 14 + 2.0 * (Math.min(level, 60) - 14);
                case ABILITY_DAMAGE_PERCENT -> 0.5 * Math.min(level, 60);
                default -> 0;
            };
            case ALCHEMY -> switch (stat) {
                case INTELLIGENCE -> level <= 14 ? level : 14 + 2.0 * (Math.min(level, 50) - 14);
                default -> 0;
            };
            case TAMING -> switch (stat) {
                // Level 10 and below give 0, and level 15 gives 5.
                case PET_LUCK -> Math.max(0, Math.min(level, 60) - 10);  // starts after level 10
                default -> 0;
            };
            case CATACOMBS -> switch (stat) {
                // +2 Health per level, capped at level 50
                case HEALTH -> 2 * Math.min(level, 50);
                default -> 0;
            };
            default -> 0;
        };
    }

    /** Piecewise stat bonus with four per-level rates split at levels 14/19/25. */
    private double tiered(int level, int r1, int r2, int r3, int r4) {
        // The skill's own cap applies here, so Fishing stops adding at 50 even though Farming goes
        // to 60.
        level = Math.min(level, maxLevel);
        double d = 0;
        // With rates 2, 3, 4 and 5, level 20 gives 28 + 15 + 4 = 47.
        d += r1 * Math.min(level, 14);
        if (level > 14) d += r2 * (Math.min(level, 19) - 14);
        if (level > 19) d += r3 * (Math.min(level, 25) - 19);
        if (level > 25) d += r4 * (level - 25);
        return d;
    }

    /** Combat damage multiplier — 4%/lvl to 50, then 1%/lvl to 60. */
    public double combatDamageMultiplier(int level) {
        // Every skill except Combat returns a neutral 1.0.
        if (this != COMBAT) {
            return 1.0;
        }
        // Level 55 gives 200 + 5 = 205 percent, which returns 3.05.
        double pct = 4 * Math.min(level, 50) + 1 * Math.max(0, Math.min(level, 60) - 50);
        return 1.0 + pct / 100.0;
    }

    /** Coin reward granted when reaching each level. */
    public int coinReward(int level) {
        // The table is rebuilt on every call. Index 0 is unused, so COINS[level] is the reward for
        // reaching that level.
        final int[] COINS = {
                0, 100, 250, 500, 750, 1000, 2000, 3000, 4000, 5000, 7500, 10000, 15000, 20000, 25000,
                30000, 40000, 50000, 65000, 80000, 100000, 125000, 150000, 175000, 200000, 225000,
                250000, 275000, 300000, 325000, 350000, 375000, 400000, 425000, 450000, 475000,
                500000, 550000, 600000, 650000, 700000, 750000, 800000, 850000, 900000, 1000000 };
        if (level <= 0) return 0;
        // Levels past the table's end get the final 1,000,000.
        return level < COINS.length ? COINS[level] : 1000000;
    }

    /**
     * Matches either the enum constant name or the display name, ignoring case. Returns null when
     * neither matches.
     */
    public static Skill byName(String name) {
        for (Skill s : values()) {
            if (s.name().equalsIgnoreCase(name) || s.display.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }
}
