/*
 * Defines the fixed set of world regions. Each constant stores a display name, centre x and z,
 * surface height, radius, biome and a daylight flag. Per-zone spawn offsets, safe radius and warp
 * name come from switches on the constant rather than from stored fields. byWarp turns a
 * player-typed name back into a zone.
 */
package net.braveno.skyblock.world;

import org.bukkit.block.Biome;

public enum Zone {
    /**
     * Centres sit on a 2000-block grid, with x stepping across columns and z across rows. The
     * largest radius is 110, so no two zones overlap.
     */
    HUB("Hub", 0, 0, 100, 110, Biome.PLAINS, true),
    THE_BARN("The Barn", 2000, 0, 100, 60, Biome.PLAINS, true),
    MUSHROOM_DESERT("Mushroom Desert", 4000, 0, 100, 80, Biome.DESERT, true),
    GOLD_MINE("Gold Mine", 6000, 0, 100, 55, Biome.WINDSWEPT_HILLS, true),
    DEEP_CAVERNS("Deep Caverns", 8000, 0, 100, 50, Biome.DRIPSTONE_CAVES, false),
    SPIDERS_DEN("Spider's Den", 0, 2000, 100, 70, Biome.DARK_FOREST, true),
    THE_END("The End", 2000, 2000, 100, 65, Biome.THE_END, false),
    CRIMSON_ISLE("Crimson Isle", 4000, 2000, 100, 80, Biome.NETHER_WASTES, false),
    THE_PARK("The Park", 6000, 2000, 100, 70, Biome.TAIGA, true),
    DWARVEN_MINES("Dwarven Mines", 8000, 2000, 100, 75, Biome.STONY_PEAKS, false),
    JERRYS_WORKSHOP("Jerry's Workshop", 0, 4000, 100, 60, Biome.SNOWY_TAIGA, true),
    DUNGEON_HUB("Dungeon Hub", 2000, 4000, 100, 65, Biome.DEEP_DARK, false),
    CRYSTAL_HOLLOWS("Crystal Hollows", 4000, 4000, 100, 70, Biome.LUSH_CAVES, false),
    THE_FARMING_ISLANDS("The Farming Islands", 6000, 4000, 100, 70, Biome.SUNFLOWER_PLAINS, true);

    private final String display;
    private final int x;
    private final int z;
    private final int surfaceY;
    private final int radius;
    private final Biome biome;
    private final boolean daylight;

    Zone(String display, int x, int z, int surfaceY, int radius, Biome biome, boolean daylight) {
        this.display = display;
        this.x = x;
        this.z = z;
        this.surfaceY = surfaceY;
        this.radius = radius;
        this.biome = biome;
        this.daylight = daylight;
    }

    public String display() { return display; }
    public int x() { return x; }
    public int z() { return z; }
    /**
     * Only Deep Caverns and Crimson Isle shift on x. Every other zone returns 0.
     */
    public int spawnOffsetX() {
        return switch (this) {
            case DEEP_CAVERNS -> 9;
            case CRIMSON_ISLE -> -38;
            default -> 0;
        };
    }
    /**
     * Zones not listed, such as Crystal Hollows, return 0 on z.
     */
    public int spawnOffsetZ() {
        return switch (this) {
            case HUB, THE_BARN, THE_PARK, DWARVEN_MINES, JERRYS_WORKSHOP -> 20;
            case SPIDERS_DEN -> 24;
            case THE_END -> 22;
            case DUNGEON_HUB -> 34;
            case THE_FARMING_ISLANDS -> 30;
            default -> 0;
        };
    }
    public int surfaceY() { return surfaceY; }
    public int radius() { return radius; }
    public Biome biome() { return biome; }
    public boolean daylight() { return daylight; }
    /**
     * Zones not listed return 0. For example, Deep Caverns, The End and Crystal Hollows all return
     * 0.
     */
    public int safeRadius() {
        return switch (this) {
            case HUB -> 72;
            case THE_BARN, THE_PARK, JERRYS_WORKSHOP, THE_FARMING_ISLANDS -> 28;
            case MUSHROOM_DESERT, GOLD_MINE -> 20;
            case DUNGEON_HUB -> 45;
            default -> 0;
        };
    }
    /**
     * The switch has no default, so the compiler requires a case for every constant. A new zone
     * fails to build until it gets a warp name.
     */
    public String warpName() {
        return switch (this) {
            case HUB -> "hub";
            case THE_BARN -> "barn";
            case MUSHROOM_DESERT -> "desert";
            case GOLD_MINE -> "gold";
            case DEEP_CAVERNS -> "deep";
            case SPIDERS_DEN -> "spider";
            case THE_END -> "end";
            case CRIMSON_ISLE -> "nether";
            case THE_PARK -> "park";
            case DWARVEN_MINES -> "mines";
            case JERRYS_WORKSHOP -> "jerry";
            case DUNGEON_HUB -> "dungeon_hub";
            case CRYSTAL_HOLLOWS -> "crystals";
            case THE_FARMING_ISLANDS -> "farm";
        };
    }
    /**
     * For each zone in declaration order, the warp name, display name and constant name are tried,
     * ignoring case. "deep", "Deep Caverns" and "deep_caverns" all resolve to DEEP_CAVERNS.
     * Returns null when nothing matches, including for null input.
     */
    public static Zone byWarp(String name) {
        for (Zone zone : values()) if (zone.warpName().equalsIgnoreCase(name) || zone.display.equalsIgnoreCase(name) || zone.name().equalsIgnoreCase(name)) return zone;
        return null;
    }
}
