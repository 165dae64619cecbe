// Stand-in for the Paper server API.
package org.bukkit;

/**
 * Each rule here carries no name or value type, unlike Bukkit's GameRule.
 */
public final class GameRule<T> {
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>();
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>();
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>();
    public static final GameRule<Boolean> DO_TILE_DROPS = new GameRule<>();
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>();
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>();

    private GameRule() {}
}
