package net.braveno.skyblock.world;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.island.VoidGenerator;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;

/**
 * Owns the public world: loads or creates it, builds the public islands once,
 * and tracks the spawn point of each zone.
 */
public final class WorldManager {

    /** Name of the public world. */
    public static final String WORLD_NAME = "sb_world";

    private final SkyblockPlugin plugin;
    private final Map<Zone, Location> spawns = new EnumMap<>(Zone.class);

    private World world;
    /**
     * Volatile so that a read from another thread sees the latest flag.
     */
    private volatile boolean generating;

    public WorldManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    /** The public world, or null before it has loaded. */
    public World world() {
        return world;
    }

    /** Same as {@link #world()}. */
    public World hub() {
        return world;
    }

    /** Number of zones. */
    public int count() {
        return Zone.values().length;
    }

    /** The arrival point for a zone, placed on safe ground and facing the zone's centre. */
    public Location spawnOf(Zone zone) {
        // The first computed location is cached until clearSpawnCache(). A lookup made before the
        // world loads caches a null world and the raw surfaceY.
        return spawns.computeIfAbsent(zone, z -> {
            int sx = z.x() + z.spawnOffsetX();
            int sz = z.z() + z.spawnOffsetZ();
            int y = world == null ? z.surfaceY() : safeY(sx, sz, z.surfaceY());
            // Face the zone's centre.
            float yaw = (float) Math.toDegrees(Math.atan2(-(z.x() - sx == 0 ? 0.0001 : (z.x() - sx)), z.z() - sz));
            // +0.5 centres the player on the block.
            return new Location(world, sx + 0.5, y, sz + 0.5, yaw, 0f);
        });
    }

    /**
     * Scan down from just above the highest block for solid ground with two air
     * blocks above it; returns {@code fallback + 1} if none is found.
     */
    private int safeY(int x, int z, int fallback) {
        int top = world.getHighestBlockYAt(x, z);
        // The scan starts no higher than maxHeight-3, so y+1 stays inside the world. It stops
        // above minHeight+1, so y-1 never drops below minHeight+1.
        for (int y = Math.min(top + 1, world.getMaxHeight() - 3); y > world.getMinHeight() + 1; y--) {
            Material below = world.getBlockAt(x, y - 1, z).getType();
            if (!below.isAir() && below.isSolid()
                    && world.getBlockAt(x, y, z).getType().isAir()
                    && world.getBlockAt(x, y + 1, z).getType().isAir()) {
                return y;
            }
        }
        // One above the zone's surface height, matching how the world spawn is set.
        return fallback + 1;
    }

    /** Drop cached spawns so the next lookup recomputes against the live terrain. */
    public void clearSpawnCache() {
        spawns.clear();
    }

    /** Load or create the world, apply its rules, and build the islands unless already built. */
    public void loadAll() {
        world = Bukkit.getWorld(WORLD_NAME);
        if (world == null) {
            world = new WorldCreator(WORLD_NAME)
                    .generator(new VoidGenerator())
                    .environment(World.Environment.NORMAL)
                    .generateStructures(false)
                    .createWorld();
        }
        // createWorld can return null, in which case nothing else is configured.
        if (world == null) {
            plugin.getLogger().severe("Failed to create the public world!");
            return;
        }

        world.setDifficulty(Difficulty.NORMAL);
        world.setSpawnLocation(Zone.HUB.x(), Zone.HUB.surfaceY() + 1, Zone.HUB.z());
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, true);
        world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
        world.setGameRule(GameRule.DO_FIRE_TICK, false);
        world.setGameRule(GameRule.MOB_GRIEFING, false);
        world.setGameRule(GameRule.DO_TILE_DROPS, true);
        // 6000 ticks is noon. The daylight cycle stays on, so the time moves on from there.
        world.setTime(6000L);

        // A marker file records that the islands have already been built.
        Path marker = plugin.getDataFolder().toPath().resolve(".worldbuilt");
        // The marker is written only after every step has run. A restart partway through rebuilds
        // every zone from the start.
        if (Files.exists(marker)) {
            plugin.getLogger().info("Public islands already built; skipping generation.");
            return;
        }
        generateIncrementally(marker);
    }

    /**
     * Build every zone over many ticks instead of all at once, one step per
     * tick: each zone is seeded, its terrain shaped in bands, then decorated.
     * The marker is written once every step has run.
     */
    private void generateIncrementally(Path marker) {
        IslandBuilder builder = new IslandBuilder(world);

        List<Runnable> steps = new ArrayList<>();
        // Shape the terrain in narrow bands so no single tick carries a whole island.
        final int bandWidth = 24;
        for (Zone zone : Zone.values()) {
            steps.add(() -> builder.seedFor(zone));
            // Bands step 24 blocks from -radius. With radius 100 that gives nine bands starting at
            // -100, -76 … 92; the last covers 92–115, past the radius. Each zone therefore takes
            // one seed step, its band steps and one decorate step.
            for (int x = -zone.radius(); x <= zone.radius(); x += bandWidth) {
                final int xs = x;
                steps.add(() -> builder.shapeTerrainBand(zone, xs, xs + bandWidth - 1));
            }
            steps.add(() -> {
                builder.decorate(zone);
                plugin.getLogger().info("  built " + zone.display());
            });
        }

        // The final tick that cancels the task and writes the marker is not counted here.
        plugin.getLogger().info("Building " + Zone.values().length + " public islands over "
                + steps.size() + " ticks...");
        long start = System.currentTimeMillis();
        generating = true;
        final Iterator<Runnable> iterator = steps.iterator();

        // Runs from the next tick onward, one step per tick.
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            if (!iterator.hasNext()) {
                task.cancel();
                generating = false;
                // Recompute arrival points and place the fairy souls against the finished terrain.
                clearSpawnCache();
                plugin.fairySouls().placeAll(world);
                plugin.getLogger().info("All islands built in " + (System.currentTimeMillis() - start) + "ms.");
                try {
                    Files.createDirectories(marker.getParent());
                    Files.writeString(marker, "built " + System.currentTimeMillis());
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not write the world marker: " + e);
                }
                return;
            }
            iterator.next().run(); // at most one step per tick
        }, 1L, 1L);
    }

    /** True while the islands are still being built over the coming ticks. */
    public boolean generating() {
        return generating;
    }

    /** Which island, if any, is a location within? */
    public Zone zoneAt(Location location) {
        // A location in another world, or with no world, belongs to no zone.
        if (world == null || !world.equals(location.getWorld())) return null;
        for (Zone zone : Zone.values()) {
            double dx = location.getX() - zone.x();
            double dz = location.getZ() - zone.z();
            // Zones are tried in declaration order with a 30-block margin past the radius. Where
            // two rings overlap, the first zone wins.
            if (dx * dx + dz * dz <= (zone.radius() + 30) * (zone.radius() + 30)) return zone;
        }
        return null;
    }
}
