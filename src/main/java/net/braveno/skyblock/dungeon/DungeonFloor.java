/*
 * Lists the entrance and seven floors, each with a number, display name, boss name, boss entity
 * type, boss health and damage, required Catacombs level, XP reward and icon. The values are fixed
 * per constant and read through accessors. roomCount derives a room count from the number, and
 * byNumber maps a number back to its floor.
 */
package net.braveno.skyblock.dungeon;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Dungeon floors: The Entrance, Floors I-VII (F1-F7). Each has its own boss,
 * scaling and level requirement.
 */
public enum DungeonFloor {
    /**
     * Arguments follow the constructor order. ENTRANCE names its boss None but still gives it a
     * ZOMBIE type, a health value and a damage value.
     */
    ENTRANCE(0, "Entrance", "None", EntityType.ZOMBIE, 4_000, 200, 0, 50, Material.LIME_STAINED_GLASS),
    F1(1, "Floor I", "Bonzo", EntityType.ZOMBIE, 50_000, 500, 0, 100, Material.LIME_STAINED_GLASS),
    F2(2, "Floor II", "Scarf", EntityType.SKELETON, 150_000, 900, 3, 250, Material.LIGHT_BLUE_STAINED_GLASS),
    F3(3, "Floor III", "The Professor", EntityType.WITHER_SKELETON, 400_000, 1_600, 5, 500, Material.YELLOW_STAINED_GLASS),
    F4(4, "Floor IV", "Thorn", EntityType.SPIDER, 800_000, 2_500, 10, 1_000, Material.ORANGE_STAINED_GLASS),
    F5(5, "Floor V", "Livid", EntityType.ZOMBIE, 1_600_000, 4_000, 12, 2_000, Material.RED_STAINED_GLASS),
    F6(6, "Floor VI", "Sadan", EntityType.IRON_GOLEM, 3_200_000, 6_000, 15, 4_000, Material.PURPLE_STAINED_GLASS),
    F7(7, "Floor VII", "Necron", EntityType.WITHER_SKELETON, 8_000_000, 10_000, 20, 8_000, Material.BLACK_STAINED_GLASS);

    private final int number;
    private final String display;
    private final String bossName;
    private final EntityType bossType;
    private final double bossHealth;
    private final double bossDamage;
    private final int requiredLevel;
    private final int xpReward;
    private final Material icon;

    DungeonFloor(int number, String display, String bossName, EntityType bossType, double bossHealth,
            double bossDamage, int requiredLevel, int xpReward, Material icon) {
        this.number = number;
        this.display = display;
        this.bossName = bossName;
        this.bossType = bossType;
        this.bossHealth = bossHealth;
        this.bossDamage = bossDamage;
        this.requiredLevel = requiredLevel;
        this.xpReward = xpReward;
        this.icon = icon;
    }

    public int number() {
        return number;
    }

    public String display() {
        return display;
    }

    public String bossName() {
        return bossName;
    }

    public EntityType bossType() {
        return bossType;
    }

    public double bossHealth() {
        return bossHealth;
    }

    public double bossDamage() {
        return bossDamage;
    }

    public int requiredLevel() {
        return requiredLevel;
    }

    public int xpReward() {
        return xpReward;
    }

    public Material icon() {
        return icon;
    }

    /**
     * Rooms grow by one per floor, so the Entrance builds 4 rooms and F7 builds 11.
     */
    public int roomCount() {
        return 4 + number;
    }

    /**
     * Linear scan over the eight constants. Any number outside 0 to 7, such as 8 or -1, falls back
     * to ENTRANCE rather than failing.
     */
    public static DungeonFloor byNumber(int number) {
        for (DungeonFloor floor : values()) {
            if (floor.number == number) {
                return floor;
            }
        }
        return ENTRANCE;
    }
}
