package net.braveno.skyblock.island;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Island storage model. The {@code sb_islands} world is completely empty — a pure void with no
 * terrain at all. Islands are not pasted as schematics: {@link #build} places the blocks of one
 * island, one at a time.
 *
 * <p>Every island occupies a {@value #GRID_SPACING} block square on a grid, laid out by
 * its {@link PlayerData#islandIndex()} — island {@code i} sits at grid cell
 * {@code (i % 64, i / 64)}. The build below is entirely relative to that origin, so allocation is
 * "hand out the next slot, build there".</p>
 */
public final class IslandManager {

    /** Blocks between adjacent island origins. */
    public static final int GRID_SPACING = 512;

    /**
     * Columns per grid row; 64, matching the i % 64 and i / 64 layout. Index 130 lands in column
     * 2, row 2, at block 1024, 1024.
     */
    private static final int ROW_LENGTH = 1 << 6;

    /** The block layer every island's grass top sits on. */
    public static final int SURFACE_Y = 100;

    private final SkyblockPlugin plugin;
    /**
     * Next free grid slot. Atomic so concurrent ensureIsland calls never hand out the same index
     * twice.
     */
    private final AtomicInteger nextIndex = new AtomicInteger(0);
    private World world;

    public IslandManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public World world() {
        return world;
    }

    public void loadWorld() {
        // On reload the world already exists, so game rules and spawn are left as they were and
        // only the allocation counter is rebuilt.
        World existing = Bukkit.getWorld("sb_islands");
        if (existing != null) {
            world = existing;
            resumeAllocation();
            return;
        }

        // A completely empty world: no terrain, no decoration, nothing.
        WorldCreator creator = new WorldCreator("sb_islands")
                .generator(new VoidGenerator())
                .environment(World.Environment.NORMAL)
                .generateStructures(false);

        world = creator.createWorld();
        // With no world, every later call that reads the world field meets null; isInside and
        // indexAt check for it.
        if (world == null) {
            plugin.getLogger().severe("Failed to create the island world!");
            return;
        }

        world.setDifficulty(Difficulty.NORMAL);
        world.setSpawnLocation(0, SURFACE_Y + 2, 0);
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, true);
        world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
        world.setGameRule(GameRule.DO_FIRE_TICK, false);
        world.setGameRule(GameRule.MOB_GRIEFING, false);
        world.setTime(1000L);

        resumeAllocation();
        plugin.getLogger().info("Island world ready.");
    }

    /** Resumes allocating after the highest slot already handed out. */
    private void resumeAllocation() {
        // Starts at -1 so that with no saved profiles allocation begins at slot 0.
        int highest = -1;
        // Every saved profile is scanned, so no slot already held is handed out again.
        for (PlayerData data : plugin.players().all()) {
            highest = Math.max(highest, data.islandIndex());
        }
        nextIndex.set(highest + 1);
    }

    public Location origin(int index) {
        // Islands fill a row of 64 along X before moving one row along Z, so X stays within 0 to
        // 63 * 512 = 32256 and Z grows without bound.
        int x = (index % ROW_LENGTH) * GRID_SPACING;
        int z = (index / ROW_LENGTH) * GRID_SPACING;
        return new Location(world, x, SURFACE_Y, z);
    }

    public Location spawn(int index) {
        Location origin = origin(index);
        // The half-block offsets centre the player on the origin block, one layer above the grass
        // top. Yaw -90 faces positive X.
        return new Location(world, origin.getX() + 0.5, SURFACE_Y + 1, origin.getZ() + 0.5, -90f, 0f);
    }

    /** Ensures {@code player} has an island built at their next slot. Idempotent. */
    public void ensureIsland(Player player) {
        PlayerData data = plugin.players().get(player);
        if (data.hasIsland()) {
            return;
        }

        // The slot is claimed before the build, so a build that throws still uses up the index.
        int index = nextIndex.getAndIncrement();
        data.islandIndex(index);
        // The UUID hash seeds the Random, so the same player always gets the same island shape and
        // decoration at any slot.
        build(index, player.getUniqueId().hashCode());
        player.sendMessage(Text.of("&aYour island has been created!"));
    }

    /** Ensures the player's island exists, then teleports them to it once its chunk has loaded asynchronously. */
    public void teleportHome(Player player) {
        ensureIsland(player);
        PlayerData data = plugin.players().get(player);
        Location target = spawn(data.islandIndex());

        // The chunk is loaded off the main thread; teleport and messaging are moved back onto the
        // main thread, where Bukkit calls must run.
        world.getChunkAtAsync(target).thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
            player.teleport(target);
            player.sendMessage(Text.of("&7Warping you to &aYour Island&7..."));
        }));
    }

    // ---- Construction ----

    /**
     * Places the blocks of one island into the empty world, one block at a time: a round grass
     * top one layer deep over three layers of dirt, then stone, each layer tapering inward as it
     * goes down. Then it digs a pond, plants a single oak tree, lays a small grass pad and scatters
     * short grass and flowers.
     */
    public void build(int index, long seed) {
        Location origin = origin(index);
        Random random = new Random(seed);

        int ox = origin.getBlockX();
        int oz = origin.getBlockZ();

        // Every layer of an island — the top and everything under it — derives from this single
        // radius curve.
        int radius = 14;
        int depthLayers = 18;

        // Depth 0 is the grass top; depths 1 to 3 are dirt and deeper layers are stone.
        for (int depth = 0; depth < depthLayers; depth++) {
            int y = SURFACE_Y - depth;
            // Depths 0 and 1 keep the full radius of 14. After that the radius shrinks on a power
            // curve: at depth 10, 9^1.35 * 0.62 ≈ 12.2, leaving r ≈ 1.8.
            double shrink = depth <= 1 ? 0.0 : Math.pow(depth - 1, 1.35) * 0.62;
            double r = radius - shrink;
            // Once the radius reaches 0.6 or less a layer would hold at most a stray block, so the
            // loop stops early and the island ends in a point.
            if (r <= 0.6) {
                break;
            }

            // The loop bounds stay at the full radius on every layer; only the distance test
            // narrows deeper layers.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // A soft, jittered edge so no two islands end in a ruler-straight line.
                    double wobble = (random.nextDouble() - 0.5) * 1.1;
                    if (dx * dx + dz * dz > (r + wobble) * (r + wobble)) {
                        continue;
                    }

                    Block block = world.getBlockAt(ox + dx, y, oz + dz);
                    if (depth == 0) {
                        // The false argument skips physics updates, so placed water and sand stay
                        // put while the island is still half built.
                        block.setType(Material.GRASS_BLOCK, false);
                    } else if (depth <= 3) {
                        block.setType(Material.DIRT, false);
                    } else {
                        block.setType(Material.STONE, false);
                    }
                }
            }
        }

        // The pond, tree and pad sit at fixed offsets from the origin, inside the 14-block top.
        carvePond(ox + 6, oz - 5, random);
        plantOak(ox - 5, SURFACE_Y + 1, oz + 4, random);
        // The 5×5 grass pad at ox-8 is laid after the tree, so it overwrites any blocks the tree
        // left in that area on the surface layer.
        for (int dx = -2 ; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                world.getBlockAt(ox -  8 + dx, SURFACE_Y, oz + dz).setType(Material.GRASS_BLOCK, false);
            }
        }

        // Decoration runs last, so it only lands on grass that the pond and tree left open.
        scatterDecoration(ox, oz, radius, random);

        plugin.getLogger().info("Built island #" + index + " at " + ox + ", " + oz);
    }

    /** Carves a small basin in the island top and fills it with water. */
    private void carvePond(int cx, int cz, Random random) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 3.2) {
                    continue;
                }

                // Dig down the centre into a little basin, then water it to the rim.
                int depth = dist < 1.6 ? 2 : 1;
                for (int d = 0; d < depth; d++) {
                    Block b = world.getBlockAt(cx + dx, SURFACE_Y - d, cz + dz);
                    // The lowest block of a rim cell, where dist > 2.4, is sand rather than water.
                    b.setType(d == depth - 1 && dist > 2.4 ? Material.SAND : Material.WATER, false);
                }
                if (dist > 2.4) {
                    // Rim cells also get sand one layer below their dug depth, so the basin has a
                    // sand lining at its edge.
                    world.getBlockAt(cx + dx, SURFACE_Y - depth, cz + dz).setType(Material.SAND, false);
                }
            }
        }
    }

    /** Plants a simple oak tree, logs built straight up and leaves as a rounded head. */
    private void plantOak(int x, int y, int z, Random random) {
        // The trunk is 5 or 6 logs tall.
        int height = 5 + random.nextInt(2);
        for (int i = 0; i < height; i++) {
            world.getBlockAt(x, y + i, z).setType(Material.OAK_LOG, false);
        }

        int top = y + height;
        // Leaf layers run from two below the top to one above: radius 2, 2, 2, then 1 at the
        // crown.
        for (int dy = -2; dy <= 1; dy++) {
            int r = dy <= -1 ? 2 : (dy == 0 ? 2 : 1);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The +1 lets cells just past the circle through, which gives a squarer,
                    // fuller crown.
                    if (dx * dx + dz * dz > r * r + 1) {
                        continue;
                    }
                    // The centre column below the top layer holds the trunk, so no leaves are
                    // placed there.
                    if (dx == 0 && dz == 0 && dy < 0) {
                        continue;
                    }
                    // Each corner of a layer is dropped on a coin flip, so crowns differ from
                    // island to island.
                    if (Math.abs(dx) == r && Math.abs(dz) == r && random.nextBoolean()) {
                        continue;
                    }
                    Block b = world.getBlockAt(x + dx, top + dy, z + dz);
                    // Only air is filled, so leaves never replace logs or terrain.
                    if (b.getType() == Material.AIR) {
                        b.setType(Material.OAK_LEAVES, false);
                    }
                }
            }
        }
    }

    /** Sprinkles a handful of short grass and flowers over the open grass. */
    private void scatterDecoration(int ox, int oz, int radius, Random random) {
        // Short grass appears three times in eight entries, so it is picked about three times as
        // often as any single flower.
        Material[] flowers = {
                Material.POPPY, Material.DANDELION, Material.SHORT_GRASS, Material.SHORT_GRASS,
                Material.SHORT_GRASS, Material.AZURE_BLUET, Material.OXEYE_DAISY, Material.CORNFLOWER
        };

        // 90 tries, not 90 placements: points outside the circle, off grass or already covered are
        // skipped.
        for (int i = 0; i < 90; i++) {
            int dx = random.nextInt(radius * 2 + 1) - radius;
            int dz = random.nextInt(radius * 2 + 1) - radius;
            if (dx * dx + dz * dz > radius * radius) {
                continue;
            }

            Block ground = world.getBlockAt(ox + dx, SURFACE_Y, oz + dz);
            Block above = ground.getRelative(0, 1, 0);
            if (ground.getType() != Material.GRASS_BLOCK || above.getType() != Material.AIR) {
                continue;
            }
            above.setType(flowers[random.nextInt(flowers.length)], false);
        }
    }

    // ---- Queries ----

    public boolean isInside(Location location, int index) {
        if (world == null || !world.equals(location.getWorld())) {
            return false;
        }
        Location origin = origin(index);
        // A slot covers 256 blocks either side of its origin, on an open interval. The Y
        // coordinate is ignored.
        return Math.abs(location.getX() - origin.getX()) < GRID_SPACING / 2.0
                && Math.abs(location.getZ() - origin.getZ()) < GRID_SPACING / 2.0;
    }

    /** Which island's slot a world position falls into, or -1. */
    public int indexAt(Location location) {
        if (world == null || !world.equals(location.getWorld())) {
            return -1;
        }
        // Rounding picks the nearest origin, so each slot's area is centred on its island. This
        // matches isInside.
        int col = (int) Math.round(location.getX() / GRID_SPACING);
        int row = (int) Math.round(location.getZ() / GRID_SPACING);
        // Row has no upper check, so any position with positive Z maps to a slot, even one never
        // handed out.
        if (col < 0 || row < 0 || col >= ROW_LENGTH) {
            return -1;
        }
        return row * ROW_LENGTH + col;
    }
}
