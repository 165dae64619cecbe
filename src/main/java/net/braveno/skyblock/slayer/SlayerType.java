/*
 * Defines each slayer's data as parallel arrays: cumulative slayer-XP thresholds per level, then
 * quest cost, boss health and slayer-XP reward per tier. The tier lookups clamp the tier into
 * 1..maxTier and index the arrays at tier-1. spawnRequirement maps the same clamped tier to a
 * fixed combat-XP amount shared by all types. levelFor and xpForLevel read the threshold array in
 * opposite directions, and byName resolves a constant from its name or display text.
 */
package net.braveno.skyblock.slayer;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * SkyBlock slayer bosses. Each is fought by killing an amount of its
 * "regular" mobs, then spawning and defeating its boss.
 */
public enum SlayerType {

    /**
     * Arguments in order are boss name, display, counted mob, icon, token item name, level
     * thresholds, then the per-tier cost, health and reward arrays. Every constant supplies five
     * tiers.
     */
    ZOMBIE("Revenant Horror", "Zombie", EntityType.ZOMBIE, Material.ROTTEN_FLESH,
          "Revenant Flesh",
          new int[]       {5, 15, 200, 1_000, 5_000, 20_000, 100_000, 400_000, 1_000_000},
          new int[]       {2_000, 7_500, 20_000, 50_000, 100_000},
          new double[]    {500, 20_000, 400_000, 1_500_000, 6_000_000},
          new int[]       {5, 25, 100, 500, 1_500}),
    SPIDER("Tarantula Broodfather", "Spider", EntityType.SPIDER, Material.STRING,
          "Tarantula Web",
          new int[]       {5, 25, 200, 1_000, 5_000, 20_000, 100_000, 400_000, 1_000_000},
          new int[]       {2_000, 7_500, 20_000, 50_000, 100_000},
          new double[]    {750, 30_000, 900_000, 2_400_000, 6_000_000},
          new int[]       {5, 25, 100, 500, 1_500}),
    WOLF("Sven Packmaster", "Wolf", EntityType.WOLF, Material.BONE,
          "Wolf Tooth",
          new int[]       {10, 30, 250, 1_500, 5_000, 20_000, 100_000, 400_000, 1_000_000},
          new int[]       {2_000, 7_500, 20_000, 50_000, 100_000},
          new double[]    {2_000, 40_000, 750_000, 2_000_000, 6_000_000},
          new int[]       {5, 25, 100, 500, 1_500}),
    ENDERMAN("Voidgloom Seraph", "Enderman", EntityType.ENDERMAN, Material.ENDER_PEARL,
          "Null Sphere",
          new int[]       {10, 30, 250, 1_500, 5_000, 20_000, 100_000, 400_000, 1_000_000},
          new int[]       {2_000, 7_500, 20_000, 50_000, 100_000},
          new double[]    {300_000, 12_000_000, 50_000_000, 210_000_000, 800_000_000},
          new int[]       {5, 25, 100, 500, 1_500}),
    BLAZE("Inferno Demonlord", "Blaze", EntityType.BLAZE, Material.BLAZE_ROD,
          "Derelict Ashe",
          new int[]       {10, 30, 250, 1_500, 5_000, 20_000, 100_000, 400_000, 1_000_000},
          new int[]       {2_000, 7_500, 20_000, 50_000, 100_000},
          new double[]    {500_000, 20_000_000, 90_000_000, 400_000_000, 1_200_000_000},
          new int[]       {5, 25, 100, 500, 1_500}),
    /**
     * Has only five level thresholds, so maxLevel is 5 here against 9 for the others. Its quests
     * count kills of zombie villagers.
     */
    VAMPIRE("Riftstalker Bloodfiend", "Vampire", EntityType.ZOMBIE_VILLAGER, Material.REDSTONE,
          "Coven Seal",
          new int[]       {20, 75, 240, 840, 2_400},
          new int[]       {50, 100, 250, 500, 1_000},
          new double[]    {375, 1_500, 4_000, 12_000, 40_000},
          new int[]       {3, 10, 30, 75, 150});

    private final String bossName;
    private final String display;
    private final EntityType mob;
    private final Material icon;
    private final String tokenDrop;
    /**
     * Must be ascending. Index i holds the total XP for level i+1, which both levelFor and
     * xpForLevel rely on.
     */
    private final int[] xpPerLevel;   // total slayer XP needed for each level
    /**
     * Its length defines maxTier and the clamp range, so the other per-tier arrays need at least
     * as many entries.
     */
    private final int[] questCost;    // coins per tier
    private final double[] bossHealth;
    private final int[] xpReward;     // slayer XP gained per tier kill

    SlayerType(String bossName, String display, EntityType mob, Material icon, String tokenDrop,
               int[] xpPerLevel, int[] questCost, double[] bossHealth, int[] xpReward) {
        this.bossName = bossName;
        this.display = display;
        this.mob = mob;
        this.icon = icon;
        this.tokenDrop = tokenDrop;
        this.xpPerLevel = xpPerLevel;
        this.questCost = questCost;
        this.bossHealth = bossHealth;
        this.xpReward = xpReward;
    }

    public String bossName() { return bossName; }
    public String display() { return display; }
    public EntityType mob() { return mob; }
    public Material icon() { return icon; }
    public String tokenDrop() { return tokenDrop; }

    public int maxLevel() { return xpPerLevel.length; }
    public int maxTier() { return questCost.length; }

    public int questCost(int tier) { return questCost[clampTier(tier) - 1]; }
    public double bossHealth(int tier) { return bossHealth[clampTier(tier) - 1]; }
    public int xpReward(int tier) { return xpReward[clampTier(tier) - 1]; }

    /** Combat XP worth of regular mobs required before the boss appears. */
    public int spawnRequirement(int tier) {
        // Tier 5, and any tier clamped to 5, falls to the default of 100,000.
        return switch (clampTier(tier)) {
            case 1 -> 250;
            case 2 -> 1_000;
            case 3 -> 5_000;
            case 4 -> 20_000;
            default -> 100_000;
        };
    }

    /**
     * Example with five tiers: 0 becomes 1 and 7 becomes 5, so out-of-range tiers never index
     * outside the arrays.
     */
    private int clampTier(int tier) {
        return Math.max(1, Math.min(tier, questCost.length));
    }

    public int levelFor(int xp) {
        int level = 0;
        // Counts thresholds from the start and stops at the first one not met. Example for ZOMBIE:
        // 250 XP passes 5, 15 and 200 but fails 1,000, giving level 3.
        for (int threshold : xpPerLevel) {
            if (xp >= threshold) {
                level++;
            } else {
                break;
            }
        }
        return level;
    }

    public int xpForLevel(int level) {
        if (level <= 0) {
            return 0;
        }
        // Levels above the max return the last threshold. For ZOMBIE, level 3 returns 200 and
        // level 12 returns 1,000,000.
        return xpPerLevel[Math.min(level, xpPerLevel.length) - 1];
    }

    /** Health bonus granted by this slayer's level. */
    public double healthBonus(int level) {
        // There is no default branch, so adding a constant without a case here fails to compile.
        return switch (this) {
            case ZOMBIE -> level * 2.0;
            case SPIDER -> level * 1.0;
            case WOLF -> level * 1.0;
            case ENDERMAN -> level * 2.0;
            case BLAZE -> level * 3.0;
            case VAMPIRE -> level * 1.0;
        };
    }

    public static SlayerType byName(String name) {
        for (SlayerType t : values()) {
            // Matches the constant name or the display text, ignoring case, and returns null when
            // nothing matches.
            if (t.name().equalsIgnoreCase(name) || t.display.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
