// Stand-in for the Paper server API.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, BAT, BLAZE, CAVE_SPIDER, CHICKEN, COW, CREEPER, ENDERMAN, GHAST, HUSK, IRON_GOLEM,
    ITEM(false), MAGMA_CUBE, MOOSHROOM, PIG, PILLAGER, PLAYER, RABBIT, SHEEP, SILVERFISH, SKELETON, SLIME,
    SNOW_GOLEM, SPIDER, STRAY, WITHER_SKELETON, WOLF, ZOMBIE, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN;

    private final boolean alive;

    EntityType() {
        this(true);
    }

    EntityType(boolean alive) {
        this.alive = alive;
    }

    /** Whether this is a living entity (has health). */
    public boolean isAlive() {
        return alive;
    }
}
