package net.braveno.skyblock.world;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;

/**
 * Shapes each zone's island terrain and then builds its decorations, using
 * each zone's own palette.
 */
final class IslandBuilder {

    /**
     * The world every block is written into; this builder never holds blocks of its own.
     */
    private final World world;
    /**
     * The random stream is replaced per zone by seedFor and decorate, so this initial seed only
     * matters if a helper runs before either of them.
     */
    private Random random = new Random(0L);

    IslandBuilder(World world) {
        this.world = world;
    }

    /** Shapes the whole island of {@code zone} and decorates it. */
    void build(Zone zone) {
        // decorate reseeds the random stream itself, so this seed only reaches shapeTerrain, which
        // draws no random numbers. Terrain depends only on position and the zone name.
        seedFor(zone);
        // The palette is resolved once here and passed down; decorate looks it up again for its
        // stage disc.
        final Palette palette = Palette.of(zone);
        // The full dx band from -radius to radius shapes the whole island in one pass.
        shapeTerrain(zone, palette, -zone.radius(), zone.radius());
        // Decorating has to come after shaping: every builder reads the ground through groundAt,
        // and on bare void it finds no ground.
        decorate(zone);
    }

    /** Resets the random stream to the zone's own seed. */
    void seedFor(Zone zone) {
        // Same zone name, same stream. The hash is widened to long before multiplying by 31, so
        // the product cannot overflow int.
        random = new Random(zone.name().hashCode() * 31L);
    }

    /**
     * Shapes {@code zone}'s terrain over the dx band {@code [fromDx, toDx]} only.
     */
    void shapeTerrainBand(Zone zone, int fromDx, int toDx) {
        // The result is the same whether the island is shaped in one call or in adjacent bands,
        // because shaping is a pure function of (dx, dz, zone). Bands may be shaped in any order,
        // but overlapping bands just rewrite the same blocks.
        shapeTerrain(zone, Palette.of(zone), fromDx, toDx);
    }

    /** Paints {@code zone}'s decorations in place on the generated ground. */
    void decorate(Zone zone) {
        // The +17 offset keeps the decoration stream apart from the seedFor stream. Each zone's
        // decorations are the same on every run, as long as the order of random draws below stays
        // the same. Adding, removing or reordering a draw shifts every later structure.
        random = new Random(zone.name().hashCode() * 31L + 17L);
        // A radius-5 stage of surface blocks at the zone centre, with four blocks of air above, is
        // laid before any zone-specific builder runs.
        flatten(zone.x(), zone.surfaceY(), zone.z(), 5, Palette.of(zone).surface());
        // This is a switch statement, not an expression, so a Zone constant without a case
        // compiles and simply gets no decorations beyond the stage.
        switch (zone) {
            case HUB -> buildHub(zone);
            case THE_BARN -> buildBarn(zone);
            case MUSHROOM_DESERT -> buildMushroomDesert(zone);
            case GOLD_MINE -> buildGoldMine(zone);
            case DEEP_CAVERNS -> buildDeepCaverns(zone);
            case SPIDERS_DEN -> buildSpidersDen(zone);
            case THE_END -> buildTheEnd(zone);
            case CRIMSON_ISLE -> buildCrimsonIsle(zone);
            case THE_PARK -> buildPark(zone);
            case DWARVEN_MINES -> buildDwarvenMines(zone);
            case JERRYS_WORKSHOP -> buildJerrysWorkshop(zone);
            case DUNGEON_HUB -> buildDungeonHub(zone);
            case CRYSTAL_HOLLOWS -> buildCrystalHollows(zone);
            case THE_FARMING_ISLANDS -> buildFarmingIslands(zone);
        }
    }

    /**
     * The block set for one zone: surface is the top layer, sub the next three, deep everything
     * below. accent and liquid are carried here but not read by the shaping code.
     */
    private record Palette(Material surface, Material sub, Material deep,
                           Material accent, Material liquid) {
        /**
         * A switch expression over the enum, so every Zone constant must have a palette or this
         * will not compile.
         */
        static Palette of(Zone zone) {
            return switch (zone) {
                // These three zones share one grass-topped palette.
                case HUB, THE_PARK, THE_FARMING_ISLANDS ->
                        new Palette(Material.GRASS_BLOCK, Material.DIRT, Material.STONE,
                                Material.COARSE_DIRT, Material.WATER);
                case THE_BARN -> new Palette(Material.GRASS_BLOCK, Material.DIRT, Material.STONE,
                        Material.FARMLAND, Material.WATER);
                case MUSHROOM_DESERT -> new Palette(Material.SAND, Material.SANDSTONE, Material.SANDSTONE,
                        Material.RED_SAND, Material.WATER);
                case GOLD_MINE -> new Palette(Material.STONE, Material.STONE, Material.DEEPSLATE,
                        Material.COBBLESTONE, Material.LAVA);
                case DEEP_CAVERNS -> new Palette(Material.STONE, Material.DEEPSLATE, Material.DEEPSLATE,
                        Material.DRIPSTONE_BLOCK, Material.LAVA);
                case SPIDERS_DEN -> new Palette(Material.COARSE_DIRT, Material.DIRT, Material.STONE,
                        Material.MOSS_BLOCK, Material.WATER);
                // The End's liquid is AIR.
                case THE_END -> new Palette(Material.END_STONE, Material.END_STONE, Material.END_STONE,
                        Material.OBSIDIAN, Material.AIR);
                case CRIMSON_ISLE -> new Palette(Material.CRIMSON_NYLIUM, Material.NETHERRACK,
                        Material.NETHERRACK, Material.WARPED_NYLIUM, Material.LAVA);
                case DWARVEN_MINES -> new Palette(Material.STONE, Material.ANDESITE, Material.DEEPSLATE,
                        Material.POLISHED_ANDESITE, Material.LAVA);
                case JERRYS_WORKSHOP -> new Palette(Material.SNOW_BLOCK, Material.PACKED_ICE, Material.STONE,
                        Material.BLUE_ICE, Material.WATER);
                case DUNGEON_HUB -> new Palette(Material.DEEPSLATE_BRICKS, Material.DEEPSLATE,
                        Material.DEEPSLATE, Material.CRACKED_DEEPSLATE_BRICKS, Material.WATER);
                case CRYSTAL_HOLLOWS -> new Palette(Material.MOSS_BLOCK, Material.STONE, Material.DEEPSLATE,
                        Material.AMETHYST_BLOCK, Material.WATER);
            };
        }
    }

    // ------------------------------------------------------------------
    // Terrain shaping
    // ------------------------------------------------------------------

    /**
     * Shapes the island's landform for columns with {@code fromDx <= dx <= toDx}.
     * Two octaves of value noise give rolling relief that fades out towards the
     * rim, laid over a column of the palette's surface, sub and deep blocks that
     * thins towards the edge.
     */
    private void shapeTerrain(Zone zone, Palette palette, int fromDx, int toDx) {
        // Columns farther than radius from the centre are skipped below, so the island footprint
        // is a disc of this radius.
        final int radius = zone.radius();
        final int baseY = zone.surfaceY();
        // The noise seed is the plain name hash, independent of the random stream. Terrain never
        // changes when decoration code changes.
        final long seed = zone.name().hashCode();

        // The requested band is clamped to the island's extent, so a band reaching past the rim is
        // harmless and an empty intersection does nothing.
        for (int dx = Math.max(-radius, fromDx); dx <= Math.min(radius, toDx); dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // dx * dx + dz * dz is computed in int; for island radii this cannot overflow.
                final double distance = Math.sqrt(dx * dx + dz * dz);
                // Strictly outside the circle; a column at exactly distance radius is kept and
                // then skipped by the edge test, since its edge is 0.
                if (distance > radius) {
                    continue; // untouched void
                }
                // 1 over the interior, falling to 0 at the very rim.
                final double edge = Math.min(1.0, (radius - distance) / (radius * 0.28));
                // Catches the exact rim (distance == radius), where edge is 0.
                if (edge <= 0.0) {
                    continue;
                }
                // The low-frequency octave (period about 22 blocks, amplitude 5.5) sets the hills,
                // and the higher one (period about 9 blocks, amplitude 2.2) roughens them. Relief
                // stays within about ±7.7.
                final double relief = noise(dx, dz, seed, 0.045) * 5.5
                        + noise(dx, dz, seed + 7, 0.11) * 2.2;
                // Relief is scaled by edge so the surface flattens back to baseY at the rim.
                // Example: baseY 64, relief 3, edge 0.5 gives 65.5, which Math.round makes 66.
                final int surfaceY = (int) Math.round(baseY + relief * edge);
                // Columns are 22 blocks deep in the interior plus relief, thinning to about 6 at
                // the rim, which gives the island its tapered underside. Example: edge 0.5, relief
                // -2 gives round(6 + 8 - 2) = 12. If relief makes depth zero or negative, the loop
                // below writes nothing and the column stays void.
                final int depth = (int) Math.round(6 + 16 * edge + relief);
                // Filled from the surface downward, exactly depth blocks.
                for (int y = surfaceY; y > surfaceY - depth; y--) {
                    final Material material;
                    if (y == surfaceY) {
                        material = palette.surface();
                    } else if (y > surfaceY - 4) {
                        material = palette.sub();
                    } else {
                        material = palette.deep();
                    }
                    // Terrain blocks go through setFast, so columns whose y falls outside the
                    // world's height range are silently dropped.
                    setFast(zone.x() + dx, y, zone.z() + dz, material);
                }
            }
        }
    }

    /** Smooth bilinear value noise in roughly [-1, 1], seeded per island. */
    private double noise(double x, double z, long seed, double frequency) {
        // Frequency scales lattice spacing. At 0.045, lattice points are about 22 blocks apart.
        final double sx = x * frequency;
        final double sz = z * frequency;
        // floor rather than a cast, so negative coordinates still land in the cell to their
        // lower-left and fx/fz stay in [0, 1).
        final int x0 = (int) Math.floor(sx);
        final int z0 = (int) Math.floor(sz);
        final double fx = sx - x0;
        final double fz = sz - z0;
        // Smoothstep (3t² − 2t³) gives zero slope at the lattice points, so adjacent cells join
        // without creases.
        final double ux = fx * fx * (3 - 2 * fx);
        final double uz = fz * fz * (3 - 2 * fz);
        final double n00 = hash(x0, z0, seed);
        final double n10 = hash(x0 + 1, z0, seed);
        final double n01 = hash(x0, z0 + 1, seed);
        final double n11 = hash(x0 + 1, z0 + 1, seed);
        // Bilinear blend of the four corner values. The result stays within the corners' range, so
        // within [-1, 1).
        return lerp(lerp(n00, n10, ux), lerp(n01, n11, ux), uz);
    }

    private static double lerp(double a, double b, double t) {
        // Linear interpolation. t = 0 gives a, t = 1 gives b.
        return a + (b - a) * t;
    }

    /** Deterministic hash of an integer lattice point to [-1, 1]. */
    private static double hash(int x, int z, long seed) {
        // Multiplying by large odd constants spreads neighbouring lattice points apart. long
        // arithmetic wraps on overflow by definition, which the hash relies on.
        long h = x * 374761393L + z * 668265263L + seed * 1442695040888963407L;
        // The xor-shift then multiply mixes the high bits down into the low 16 bits that are read
        // below.
        h = (h ^ (h >>> 13)) * 1274126177L;
        h = h ^ (h >>> 16);
        // The low 16 bits give 0..65535. Dividing by 32768 and subtracting 1 maps them to [-1.0,
        // 0.99997], so the exact value 1.0 is never returned.
        return ((h & 0xFFFF) / 32768.0) - 1.0;
    }

    /**
     * Lays a flat disc of {@code surface} at {@code y} around a centre and
     * clears the four blocks above it.
     */
    private void flatten(int cx, int y, int cz, int radius, Material surface) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Integer disc test, inclusive of the rim. Radius 5 gives 81 columns.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // The stage is laid at one fixed y, not on the ground, so it cuts into hills and
                // bridges dips.
                setFast(cx + dx, y, cz + dz, surface);
                // Cut any terrain poking up through the stage.
                for (int above = 1; above <= 4; above++) {
                    setFast(cx + dx, y + above, cz + dz, Material.AIR);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // The Hub
    // ------------------------------------------------------------------

    private void buildHub(Zone zone) {
        // Order in this method matters. Later steps read the ground and block types that earlier
        // steps leave behind.
        final int x = zone.x(), z = zone.z(), y = zone.surfaceY();
        // The mountains go first so that everything placed afterwards sits on, or avoids, the
        // raised ground.
        hubMountains(zone, x, y, z);
        // The courtyard is paved before the streets. Streets then overwrite its outer edge where
        // they cross it.
        hubCourtyard(x, y, z);

        // A 7-wide street spans across offsets -3..3, with slab kerbs at ±3. Each stops 6 or 7
        // blocks from the centre, short of the well and its roof.
        street(x, y, z - 22, 7, 30, true);     // main street, north-south
        street(x, y, z + 20, 7, 26, true);     // south lane
        street(x - 22, y, z, 7, 30, false);     // west lane
        street(x + 20, y, z, 7, 28, false);     // east lane

        // The major buildings go before the houses, and both before paths, gardens and forest.
        // Those later steps only touch GRASS_BLOCK or COARSE_DIRT, so they skip anything paved or
        // built here.
        hubBank(x - 9, y, z - 52);
        hubAuctionHouse(x + 16, y, z - 46);
        hubBazaar(x + 34, y, z + 4);
        hubBlacksmith(x - 50, y, z - 4);

        // Village houses lining the lanes.
        final int[][] houses = {
                {-27, -44, 9, 8, 6}, {-27, -35, 8, 8, 5}, {-27, -26, 9, 9, 7}, {-27, -16, 8, 8, 5},
                { 8, -44, 8, 8, 5}, { 8, -35, 9, 9, 7}, { 8, -25, 8, 8, 6}, { 8, -16, 9, 8, 5},
                {-46, -22, 9, 8, 6}, {-36, -22, 8, 8, 5}, {-26, -22, 8, 8, 7},
                {-46,   9, 9, 9, 5}, {-36,   9, 8, 8, 6}, {-26,   9, 8, 9, 5},
                { 17, -22, 8, 8, 6}, { 27, -22, 9, 8, 5}, { 17,   9, 8, 9, 6}, { 27,  10, 9, 8, 7},
                // Southern ward.
                {-27, 24, 9, 8, 5}, {-17, 24, 8, 8, 6}, { -7, 24, 9, 9, 5}, {  4, 24, 8, 8, 6},
                {-27, 38, 8, 9, 6}, {-16, 39, 9, 8, 5}, { -4, 38, 8, 8, 6}, {  7, 39, 9, 9, 5},
                // Outlying farmsteads.
                {-56, 26, 9, 8, 5}, { 34, 30, 8, 9, 6}, { 40, -34, 9, 8, 5},
                // Outlying cottages to the west and east.
                {-58, -6, 8, 8, 6}, { 44, -6, 8, 8, 5}
        };
        // Each house draws from the random stream for its wall and roof, so adding or reordering
        // rows changes every later house.
        for (int[] h : houses) {
            villageHouse(x + h[0], y, z + h[1], h[2], h[3], h[4]);
        }

        // Foot paths leading off the lanes.
        path(x + 8, z - 34, x + 22, z - 40);
        path(x + 20, z + 4, x + 32, z + 4);
        path(x - 22, z - 2, x - 44, z - 2);
        path(x + 12, z + 26, x + 50, z + 52);

        hubGraveyard(x + 52, y, z + 56);

        // Vegetable gardens tucked between the houses.
        for (int[] plot : new int[][]{
                {-18, -34}, {0, -30}, {-16, 16}, {12, 18}, {-40, -2}, {24, -12},
                {-8, 46}
        }) {
            // Gardens skip any column that is not grass. A plot overlapping a street is trimmed to
            // its grassy part.
            garden(x + plot[0], z + plot[1]);
        }

        // Lamp posts along the streets.
        for (int step = 12; step <= 46; step += 11) {
            // groundAt is taken per post so each post stands on the paving there. Posts over void
            // are skipped by lampPost.
            lampPost(x + 5, groundAt(x + 5, z - step), z - step);
            lampPost(x - 5, groundAt(x - 5, z - step), z - step);
            lampPost(x + 5, groundAt(x + 5, z + step), z + step);
            lampPost(x - 5, groundAt(x - 5, z + step), z + step);
            lampPost(x - step, groundAt(x - step, z + 5), z + 5);
            lampPost(x + step, groundAt(x + step, z + 5), z + 5);
        }

        // Hot-air balloons drifting over the town.
        balloon(x + 14, y + 27, z - 6, Material.ORANGE_WOOL, Material.WHITE_WOOL);
        balloon(x - 21, y + 33, z + 13, Material.LIGHT_BLUE_WOOL, Material.WHITE_WOOL);
        balloon(x + 31, y + 30, z + 25, Material.YELLOW_WOOL, Material.RED_WOOL);
        balloon(x - 33, y + 25, z - 27, Material.LIME_WOOL, Material.WHITE_WOOL);
        balloon(x + 3, y + 39, z + 41, Material.MAGENTA_WOOL, Material.YELLOW_WOOL);

        // Woodland filling the island beyond the streets and gardens.
        hubForest(zone);

        // Flowers come last for the same reason: they need grass with air directly above.
        scatterFlowers(zone, 380);
    }

    /**
     * Each paved column is placed at its own ground height, so the plaza follows the terrain
     * instead of levelling it.
     */
    private void hubCourtyard(int x, int y, int z) {
        // A round paved plaza following the ground, in banded paving.
        for (int dx = -18; dx <= 18; dx++) {
            for (int dz = -18; dz <= 18; dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                // A disc of radius 18, inclusive.
                if (d > 18) {
                    continue;
                }
                final int gx = x + dx, gz = z + dz;
                // Columns over void are left alone, so the plaza is trimmed at the island's edge.
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                final Material paving;
                // Bands by distance: 0–6 inner court, 6–7 kerb, 7–14 weathered square, 14–15
                // pattern band, 15–18 old lanes.
                if (d < 6) {
                    paving = Material.POLISHED_ANDESITE;             // the inner well court
                } else if (d < 7) {
                    paving = Material.STONE_BRICKS;                  // dressed kerb
                } else if (d < 14) {
                    // Only the two weathered bands draw from the random stream.
                    paving = random.nextDouble() < 0.24
                            ? Material.ANDESITE : Material.STONE_BRICKS; // weathered square
                } else if (d < 15) {
                    paving = Material.CHISELED_STONE_BRICKS;         // pattern band
                } else {
                    paving = random.nextDouble() < 0.3
                            ? Material.COBBLESTONE : Material.STONE_BRICKS; // old lanes
                }
                setFast(gx, gy, gz, paving);
                // Five blocks of air clear terrain noise and anything placed earlier above the
                // plaza.
                for (int up = 1; up <= 5; up++) {
                    setFast(gx, gy + up, gz, Material.AIR);
                }
            }
        }

        // A little well at the heart: a cobblestone ring around shallow water,
        // four corner posts, a slab roof and a lantern.
        final int wy = groundAt(x, z);
        // A cobblestone ring for distances 2–3 from the centre. The water disc below then
        // overwrites the ring's inner edge at distance exactly 2.
        ring(x, wy, z, 2, 3, Material.COBBLESTONE);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // A radius-2 disc of 13 water blocks, set in the paving at ground level.
                if (dx * dx + dz * dz <= 4) {
                    setFast(x + dx, wy, z + dz, Material.WATER);
                }
            }
        }
        // The four posts stand at the corners of a 7×7 square, just outside the ring.
        for (int dy = 1; dy <= 3; dy++) {
            setFast(x - 3, wy + dy, z - 3, Material.OAK_FENCE);
            setFast(x + 3, wy + dy, z - 3, Material.OAK_FENCE);
            setFast(x - 3, wy + dy, z + 3, Material.OAK_FENCE);
            setFast(x + 3, wy + dy, z + 3, Material.OAK_FENCE);
        }
        // A diamond-shaped slab roof, |dx| + |dz| <= 5, one block above the posts.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 5) {
                    setFast(x + dx, wy + 4, z + dz, Material.DARK_OAK_SLAB);
                }
            }
        }
        setFast(x, wy + 5, z, Material.LANTERN);

        // Park benches ringing the courtyard.
        for (int i = 0; i < 8; i++) {
            // Eight slots, 45° apart and offset by 22.5°. Even slots get benches and odd slots get
            // flower beds, alternating round the ring.
            final double angle = (Math.PI * 2) * i / 8 + Math.PI / 8;
            // The cast truncates towards zero, so points with negative cos or sin land a block
            // closer to the centre than those with positive ones.
            final int bx = x + (int) (Math.cos(angle) * 12);
            final int bz = z + (int) (Math.sin(angle) * 12);
            if (i % 2 == 0) {
                for (int d = -1; d <= 1; d++) {
                    // Each bench is three north-facing stairs along x, placed one above the local
                    // ground.
                    placeStairs(bx + d, groundAt(bx + d, bz) + 1, bz,
                            BlockFace.NORTH, Material.SPRUCE_STAIRS);
                }
            } else {
                // A small flower bed for variety.
                flowerBed(bx, bz);
            }
        }
    }

    /** A dirt path strip between two points, laid only over open ground. */
    private void path(int x1, int z1, int x2, int z2) {
        // The longer axis sets the step count, so consecutive points are never more than one block
        // apart and the 3×3 brush leaves no gaps.
        final int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        // Identical endpoints would divide by zero below.
        if (steps == 0) {
            return;
        }
        for (int i = 0; i <= steps; i++) {
            // Integer division truncates towards zero. For example, from x1 = 8 to x2 = 22 over 14
            // steps, px rises by exactly 1 per step.
            final int px = x1 + (x2 - x1) * i / steps;
            final int pz = z1 + (z2 - z1) * i / steps;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    final int gx = px + dx, gz = pz + dz;
                    if (!hasGround(gx, gz)) {
                        continue;
                    }
                    final int gy = groundAt(gx, gz);
                    // Only mark open ground, never the roads or the structures.
                    final Material on = world.getBlockAt(gx, gy, gz).getType();
                    if (on == Material.GRASS_BLOCK || on == Material.COARSE_DIRT) {
                        // One random draw per matching column: a quarter become coarse dirt, the
                        // rest dirt path.
                        setFast(gx, gy, gz, random.nextDouble() < 0.25
                                ? Material.COARSE_DIRT : Material.DIRT_PATH);
                        // Clears any flower or grass standing on the new path block.
                        setFast(gx, gy + 1, gz, Material.AIR);
                    }
                }
            }
        }
    }

    /** A tiny fenced vegetable patch. */
    private void garden(int x, int z) {
        final Material[] crops = {
                Material.WHEAT, Material.CARROTS, Material.POTATOES, Material.BEETROOTS};
        // One crop is chosen per garden, not per block.
        final Material crop = crops[random.nextInt(crops.length)];
        // The plot is 7×5. The outer ring becomes fence, leaving a 5×3 bed.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                final int gx = x + dx, gz = z + dz;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                // The test runs before anything is placed, so a cell that another garden has
                // already tilled to farmland is skipped.
                if (world.getBlockAt(gx, gy, gz).getType() != Material.GRASS_BLOCK) {
                    continue; // don't garden across the street
                }
                // Edge cells get a fence one above the ground; the ground block itself stays
                // grass.
                final boolean edge = Math.abs(dx) == 3 || Math.abs(dz) == 2;
                if (edge) {
                    setFast(gx, gy + 1, gz, Material.OAK_FENCE);
                } else {
                    setFast(gx, gy, gz, Material.FARMLAND);
                    final org.bukkit.block.Block above = world.getBlockAt(gx, gy + 1, gz);
                    // Physics is off, so a crop placed on freshly set farmland stays put without a
                    // water check.
                    above.setType(crop, false);
                    // Crops are forced to their maximum growth stage so every field looks ripe.
                    if (above.getBlockData() instanceof org.bukkit.block.data.Ageable a) {
                        a.setAge(a.getMaximumAge());
                        above.setBlockData(a, false);
                    }
                }
            }
        }
    }

    /** A stone-brick and andesite street of the given width along the given axis. */
    private void street(int cx, int y, int cz, int width, int length, boolean northSouth) {
        // Width 7 gives halfW 3 and so 7 blocks across. An even width gives width + 1 blocks.
        final int halfW = width / 2;
        // Length 34 spans -17..17, which is 35 blocks.
        for (int along = -length / 2; along <= length / 2; along++) {
            for (int across = -halfW; across <= halfW; across++) {
                final int gx = northSouth ? cx + across : cx + along;
                final int gz = northSouth ? cz + along : cz + across;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                // The outermost column on each side is a slab kerb, which sits half a block lower
                // than the paving.
                final boolean kerb = Math.abs(across) == halfW;
                setFast(gx, gy, gz, kerb ? Material.STONE_BRICK_SLAB
                        : (random.nextDouble() < 0.25
                        ? Material.ANDESITE : Material.STONE_BRICKS));
                // Four blocks of air above the street clear terrain bumps and earlier decorations.
                for (int up = 1; up <= 4; up++) {
                    setFast(gx, gy + up, gz, Material.AIR);
                }
            }
        }
    }

    /** A half-timbered village house with a randomly chosen roof. */
    private void villageHouse(int x, int y, int z, int width, int depth, int height) {
        // The floor level comes from the footprint's centre column only. On a slope, building()
        // fills the low side with cobblestone plinth and cuts through the high side.
        final int base = groundAt(x + width / 2, z + depth / 2);
        // Over void, the zone's base level stands in.
        final int by = base == NO_GROUND ? y : base;

        // The wall draw happens before the roof draw; swapping them would change every later
        // house.
        final Material wall = random.nextDouble() < 0.75
                ? Material.WHITE_TERRACOTTA : Material.SMOOTH_QUARTZ;
        // Vary the roof material.
        final Roof roof;
        final double roll = random.nextDouble();
        // Roof odds: acacia 55%, brick 25%, dark oak 20%.
        if (roll < 0.55) {
            roof = new Roof(Material.ACACIA_STAIRS, Material.ACACIA_SLAB, Material.ACACIA_PLANKS);
        } else if (roll < 0.8) {
            roof = new Roof(Material.BRICK_STAIRS, Material.BRICK_SLAB, Material.BRICKS);
        } else {
            roof = new Roof(Material.DARK_OAK_STAIRS, Material.DARK_OAK_SLAB, Material.DARK_OAK_PLANKS);
        }
        building(x, by, z, width, height, depth, wall,
                Material.DARK_OAK_LOG, Material.DARK_OAK_LOG, Material.SPRUCE_PLANKS, roof);
        // Timber studs across the front and back walls.
        for (int dx = 1; dx < width - 1; dx += 2) {
            setFast(x + dx, by + 2, z, Material.DARK_OAK_LOG);
            setFast(x + dx, by + 2, z + depth - 1, Material.DARK_OAK_LOG);
        }
        // A potted flower on a post by the door.
        setFast(x + width / 2 - 1, by + 1, z - 1, Material.OAK_FENCE);
        setFast(x + width / 2 - 1, by + 2, z - 1, Material.POTTED_POPPY);
    }

    /**
     * A grand bank with a pile of gold blocks heaped on its roof.
     */
    private void hubBank(int x, int y, int z) {
        // The floor level is sampled at the footprint's centre, (8, 6) in a 17×13 plan.
        final int base = groundAt(x + 8, z + 6);
        final int by = base == NO_GROUND ? y : base;
        final int width = 17, depth = 13, height = 9;
        building(x, by, z, width, height, depth, Material.DARK_OAK_PLANKS,
                Material.STRIPPED_DARK_OAK_LOG, Material.DARK_OAK_LOG,
                Material.POLISHED_ANDESITE, Roof.DARK);

        // The gold heap, highest over the middle of the building.
        final int roofY = by + height + (depth + 2) / 2 + 1;
        final double cx = width / 2.0, cz = depth / 2.0;
        for (int dx = 2; dx < width - 2; dx++) {
            for (int dz = 2; dz < depth - 2; dz++) {
                // Distance from the footprint's centre point (8.5, 6.5), so the heap peaks in the
                // middle.
                final double d = Math.hypot(dx - cx, dz - cz);
                // Pile height: at d = 0 it is 3 (four layers, since dy runs 0..pile); from d ≈
                // 1.43 it is 2, from 2.86 it is 1, and beyond 4.29 it is 0, which still places one
                // layer.
                final int pile = (int) Math.max(0, 3.0 - d * 0.7);
                for (int dy = 0; dy <= pile; dy++) {
                    // Each block is skipped with 15% chance so the heap looks loose. This is one
                    // random draw per block slot.
                    if (random.nextDouble() >= 0.15) {
                        setFast(x + dx, roofY + dy, z + dz, Material.GOLD_BLOCK);
                    }
                }
            }
        }

        // Gilded posts beside the door and a leaf hedge along the front.
        final int doorX = x + width / 2;
        // dx takes only -3 and 3: two posts set into the front wall, three either side of the
        // door.
        for (int dx = -3; dx <= 3; dx += 6) {
            setFast(doorX + dx, by + 1, z, Material.GOLD_BLOCK);
            setFast(doorX + dx, by + 2, z, Material.GOLD_BLOCK);
        }
        for (int dx = 0; dx < width; dx++) {
            // The hedge leaves a 3-block gap (door column ±1) so the doorway stays reachable.
            if (Math.abs(x + dx - doorX) >= 2) {
                setFast(x + dx, by + 1, z - 1, Material.OAK_LEAVES);
            }
        }
        setFast(doorX, by + 4, z - 1, Material.LANTERN);
    }

    /** An auction hall with banner-strung colonnade. */
    private void hubAuctionHouse(int x, int y, int z) {
        // The floor level is sampled at the footprint's centre.
        final int base = groundAt(x + 8, z + 6);
        final int by = base == NO_GROUND ? y : base;
        final int width = 17, depth = 13, height = 7;
        // A wide open auction hall: a colonnade of bannered pillars and
        // a pitched roof over a paved floor.
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                // A checkerboard floor. The parity of dx + dz alternates brick and andesite.
                setFast(x + dx, by, z + dz, (dx + dz) % 2 == 0
                        ? Material.STONE_BRICKS : Material.ANDESITE);
                // Clears the whole interior volume up to the roof line, since the hall has no
                // walls.
                for (int up = 1; up < height; up++) {
                    setFast(x + dx, by + up, z + dz, Material.AIR);
                }
            }
        }
        final Material[] banners = {Material.RED_BANNER, Material.BLUE_BANNER,
                Material.PURPLE_BANNER, Material.YELLOW_BANNER};
        // A single counter across both the front and back rows, so colours keep cycling rather
        // than restarting per row.
        int banner = 0;
        // Pillars along the front and back.
        for (int dx = 0; dx < width; dx += 4) {
            // The step of depth - 1 visits only the front (0) and back (depth - 1) rows. A depth
            // of 1 would make the step 0 and the loop would never advance.
            for (int dz = 0; dz < depth; dz += depth - 1) {
                for (int dy = 1; dy < height; dy++) {
                    setFast(x + dx, by + dy, z + dz, Material.STONE_BRICKS);
                }
                setFast(x + dx, by + height - 1, z + dz, Material.CHISELED_STONE_BRICKS);
                // A banner between the pillars, cycling through the colours.
                if (dx + 2 < width) {
                    setFast(x + dx + 2, by + height - 2, z + dz,
                            banners[(banner++) % banners.length]);
                }
            }
        }
        // Pillars along the sides.
        for (int dz = 0; dz < depth; dz += 4) {
            // Same two-value stepping as above, this time over the west and east columns.
            for (int dx = 0; dx < width; dx += width - 1) {
                for (int dy = 1; dy < height; dy++) {
                    setFast(x + dx, by + dy, z + dz, Material.STONE_BRICKS);
                }
            }
        }
        // The roof sits directly on the pillars. Its stairs overhang by one block on every side.
        gableRoof(x, by + height, z, width, depth,
                new Roof(Material.SPRUCE_STAIRS, Material.SPRUCE_SLAB, Material.SPRUCE_PLANKS));
        setFast(x + width / 2, by + height - 2, z + depth / 2, Material.LANTERN);
    }

    /** A bazaar of striped canopy stalls and barrels. */
    private void hubBazaar(int x, int y, int z) {
        // A round market square paved with dirt.
        final Material[] canopies = {Material.RED_WOOL, Material.YELLOW_WOOL, Material.LIME_WOOL,
                Material.LIGHT_BLUE_WOOL, Material.ORANGE_WOOL, Material.MAGENTA_WOOL};
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                // Disc of radius 12 (144 = 12²), inclusive.
                if (dx * dx + dz * dz > 144) {
                    continue;
                }
                final int gx = x + dx, gz = z + dz;
                if (hasGround(gx, gz)) {
                    final int gy = groundAt(gx, gz);
                    // One random draw per column on ground: 30% coarse dirt, the rest dirt path.
                    setFast(gx, gy, gz, random.nextDouble() < 0.3
                            ? Material.COARSE_DIRT : Material.DIRT_PATH);
                    for (int up = 1; up <= 4; up++) {
                        setFast(gx, gy + up, gz, Material.AIR);
                    }
                }
            }
        }
        // Six stall corners in two rows, each the north-west corner of a 5×5 stall.
        final int[][] spots = {{-9, -6}, {-1, -9}, {7, -5},
                {-9, 4}, {-1, 7}, {7, 3}};
        for (int i = 0; i < spots.length; i++) {
            // One canopy colour per stall in fixed order. With six spots and six colours each
            // colour is used once.
            marketStall(x + spots[i][0], z + spots[i][1], canopies[i % canopies.length]);
        }
    }

    private void marketStall(int x, int z, Material canopy) {
        // The stall's floor level comes from its centre column. Over void the stall is not built
        // at all.
        final int base = groundAt(x + 2, z + 2);
        if (base == NO_GROUND) {
            return;
        }
        for (int dx = 0; dx < 5; dx++) {
            for (int dz = 0; dz < 5; dz++) {
                setFast(x + dx, base, z + dz, Material.SPRUCE_PLANKS);
                // The canopy is striped along x: even columns take the colour, odd columns white.
                setFast(x + dx, base + 4, z + dz, dx % 2 == 0 ? canopy : Material.WHITE_WOOL);
            }
        }
        // dx and dz take only 0 and 4, giving the four corner posts.
        for (int dx = 0; dx < 5; dx += 4) {
            for (int dz = 0; dz < 5; dz += 4) {
                for (int dy = 1; dy <= 3; dy++) {
                    setFast(x + dx, base + dy, z + dz, Material.SPRUCE_FENCE);
                }
            }
        }
        // A three-block counter along the north edge, between the posts.
        for (int dx = 1; dx < 4; dx++) {
            setFast(x + dx, base + 1, z, Material.SPRUCE_SLAB);
        }
        setFast(x + 2, base + 2, z + 3, Material.BARREL);
        setFast(x + 1, base + 1, z + 4, Material.HAY_BLOCK);
    }

    /** The blacksmith: cobblestone forge walls, a lava fire-pit beside the anvil. */
    private void hubBlacksmith(int x, int y, int z) {
        // The floor level is sampled at the centre of the 13×13 footprint.
        final int base = groundAt(x + 6, z + 6);
        final int by = base == NO_GROUND ? y : base;
        final int width = 13, depth = 13, height = 7;
        // A walled forge under a dark oak roof, with a brick chimney.
        building(x, by, z, width, height, depth, Material.COBBLESTONE,
                Material.CRACKED_STONE_BRICKS, Material.DARK_OAK_LOG,
                Material.STONE, Roof.DARK);
        // The forge and the smith's tools.
        setFast(x + 3, by + 1, z + 3, Material.LAVA);
        setFast(x + 3, by + 2, z + 3, Material.IRON_BARS);
        setFast(x + 5, by + 1, z + 3, Material.ANVIL);
        setFast(x + 7, by + 1, z + 3, Material.SMITHING_TABLE);
        setFast(x + 9, by + 1, z + 5, Material.GRINDSTONE);
        // The chimney.
        for (int dy = 1; dy <= 12; dy++) {
            setFast(x + 3, by + dy, z + 2, Material.BRICKS);
        }
        setFast(x + 3, by + 13, z + 2, Material.CAMPFIRE);
        // Iron and coal stock outside the west wall.
        setFast(x - 2, by + 1, z + 4, Material.IRON_BLOCK);
        setFast(x - 2, by + 1, z + 6, Material.COAL_BLOCK);
        setFast(x - 2, by + 2, z + 5, Material.IRON_BLOCK);
    }

    /**
     * Peaked mountains walling the hub in from the north: tapered cones
     * rising out of the terrain, snow-capped where they are tallest, with
     * waterfalls and pine forest on the lower slopes. Everything beyond the
     * island's outer margin stays void.
     */
    private void hubMountains(Zone zone, int x, int y, int z) {
        // Peaks, north of the north lane: centre x, centre z, footprint radius,
        // height above the base level.
        final double[][] peaks = {
                {-74, -74, 26, 30},   // far north-west peak
                {-52, -84, 32, 40},   // north-west peak
                {-26, -90, 30, 46},   // west peak
                {  0, -94, 34, 50},   // centre peak
                { 26, -90, 31, 44},   // east peak
                { 52, -84, 30, 38},   // north-east peak
                { 74, -72, 25, 28},   // far north-east peak
                {-44, -72, 20, 20},   // low west shoulder
                {-14, -76, 22, 24},   // lower cliff, west of the centre peak
                { 18, -76, 21, 22},   // lower cliff, east of the centre peak
                { 46, -70, 19, 18}    // low east shoulder
        };
        // Mountains are confined to 3 blocks inside the island radius.
        final int islandR = zone.radius() - 3;
        for (double[] peak : peaks) {
            final int px = (int) peak[0], pz = (int) peak[1];
            final double radius = peak[2], height = peak[3];
            // Loops over the peak's bounding square; the disc test below trims it to a circle.
            for (int dx = -(int) radius; dx <= radius; dx++) {
                for (int dz = -(int) radius; dz <= radius; dz++) {
                    final int wx = x + px + dx, wz = z + pz + dz;
                    final double fromCentre = Math.hypot(wx - x, wz - z);
                    // Distance from the island centre, not the peak centre. A peak near the edge
                    // is sliced off at islandR.
                    if (fromCentre > islandR) {
                        continue; // keep mountains inside the island
                    }
                    final double d = Math.hypot(dx, dz);
                    if (d > radius) {
                        continue;
                    }
                    // Tapered cone, eroded by noise so the flanks aren't ruled lines.
                    final double falloff = Math.cos(d / radius * Math.PI / 2);
                    // Fixed noise seeds, not the zone's, so the rock texture is the same wherever
                    // the hub sits. The amplitude is up to about ±5.8 blocks.
                    final double rough = noise(wx, wz, 4471, 0.09) * 4.0
                            + noise(wx, wz, 991, 0.21) * 1.8;
                    // Example: height 50, d at a third of the radius gives cos(π/6)² = 0.75, so
                    // top is about y + 37.5 plus the noise, then truncated.
                    int top = (int) (y + height * falloff * falloff + rough);
                    // Columns whose cone falls to or below the base level add nothing.
                    if (top <= y) {
                        continue;
                    }
                    // Feather the slope down over the island's outer 18 blocks
                    // so the mountains don't end in a cliff at the rim.
                    if (fromCentre > islandR - 18) {
                        top = (int) (y + (top - y)
                                * (islandR - fromCentre) / 18.0);
                    }
                    // Fill from the lower of the existing ground and the base level.
                    final int existing = groundAt(wx, wz);
                    // Filling starts from the lower of the existing ground and the base level, so
                    // there is no gap under the mountain. Over void the fill starts 3 below the
                    // base.
                    final int from = existing == NO_GROUND
                            ? y - 3 : Math.min(existing, y);
                    for (int py = from; py <= top; py++) {
                        final Material material;
                        // Snow caps: a top block above y + 30 is snow; above y + 34 the block
                        // under it is snow too. Otherwise the top is grass.
                        if (py >= top && top > y + 30) {
                            // The highest peaks wear snow caps.
                            material = Material.SNOW_BLOCK;
                        } else if (py >= top - 1 && top > y + 34) {
                            material = Material.SNOW_BLOCK;
                        } else if (py >= top) {
                            material = Material.GRASS_BLOCK;    // peaks are grassy
                        } else if (py > top - 3) {
                            material = Material.STONE;
                        } else if (random.nextDouble() < 0.2) {
                            material = Material.ANDESITE;       // veins of scree
                        } else {
                            material = Material.STONE;
                        }
                        setFast(wx, py, wz, material);
                    }
                }
            }
        }

        // Waterfalls: a stone chute from a mountainside down to the base level,
        // and a plunge pool around its top.
        for (int[] fall : new int[][]{{-30, -76}, {24, -74}}) {
            final int fx = x + fall[0], fz = z + fall[1];
            final int top = groundAt(fx, fz);
            if (top == NO_GROUND || top <= y + 6) {
                continue;
            }
            // The water column runs from the mountain surface down to one block above the base
            // level. Physics is off, so it does not spread.
            for (int py = top; py > y; py--) {
                setFast(fx, py, fz, Material.WATER);
                // The chute's walls.
                setFast(fx + 1, py, fz, Material.STONE);
                setFast(fx - 1, py, fz, Material.STONE);
                setFast(fx, py, fz + 1, Material.STONE);
            }
            // The pool.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    if (dx * dx + dz * dz <= 16) {
                        final int gy = groundAt(fx + dx, fz + dz);
                        if (gy != NO_GROUND) {
                            setFast(fx + dx, gy, fz + dz, Material.WATER);
                            setFast(fx + dx, gy - 1, fz + dz, Material.STONE);
                        }
                    }
                }
            }
        }

        // Pine forest on the lower slopes, below the timber line.
        for (int i = 0; i < 120; i++) {
            // dx is drawn from -75..74 and dz from -58..-105, so trees land north of the town, on
            // the slopes.
            final int tx = x + random.nextInt(150) - 75;
            final int tz = z - 58 - random.nextInt(48);
            // The hypot test keeps trees 6 blocks inside the mountain limit.
            if (Math.hypot(tx - x, tz - z) > islandR - 6 || !hasGround(tx, tz)) {
                continue;
            }
            final int gy = groundAt(tx, tz);
            final Material on = world.getBlockAt(tx, gy, tz).getType();
            // Trees go only on grass or stone no more than 28 above the base, which acts as a tree
            // line. Higher slopes stay bare.
            if ((on == Material.GRASS_BLOCK || on == Material.STONE)
                    && gy <= y + 28) {
                tree(tx, gy + 1, tz, TreeKind.SPRUCE);
            }
        }
    }

    /** Walled burial ground with rows of headstones and a mausoleum. */
    private void hubGraveyard(int x, int y, int z) {
        // Mossy walls around a podzol field.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                // The rectangle is 25×21. The outer ring gets a mossy wall one above the ground;
                // inside, the ground is recoloured.
                final boolean edge = Math.abs(dx) == 12 || Math.abs(dz) == 10;
                final int gx = x + dx, gz = z + dz;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                if (edge) {
                    setFast(gx, gy + 1, gz, Material.MOSSY_COBBLESTONE_WALL);
                } else {
                    // Inside cells: 40% podzol, the rest coarse dirt.
                    setFast(gx, gy, gz, random.nextDouble() < 0.4
                            ? Material.PODZOL : Material.COARSE_DIRT);
                }
            }
        }
        // Rows of gravestones.
        for (int row = -8; row <= 8; row += 4) {
            for (int col = -6; col <= 6; col += 3) {
                final int gx = x + row, gz = z + col;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                setFast(gx, gy + 1, gz, Material.COBBLESTONE_WALL);
                setFast(gx, gy + 2, gz, Material.STONE_BRICK_SLAB);
            }
        }
        // A little mausoleum at the north end.
        building(x - 4, groundAt(x, z - 6), z - 8, 9, 5, 7, Material.MOSSY_STONE_BRICKS,
                Material.CRACKED_STONE_BRICKS, Material.STONE_BRICKS, Material.POLISHED_ANDESITE,
                Roof.STONE);
        // Soul lanterns and dead trees for atmosphere.
        for (int i = 0; i < 6; i++) {
            final int lx = x + random.nextInt(20) - 10, lz = z + random.nextInt(16) - 8;
            if (hasGround(lx, lz)) {
                setFast(lx, groundAt(lx, lz) + 1, lz, Material.SOUL_LANTERN);
            }
        }
        for (int i = 0; i < 5; i++) {
            final int tx = x + random.nextInt(22) - 11, tz = z + random.nextInt(18) - 9;
            if (hasGround(tx, tz)) {
                final int ty = groundAt(tx, tz);
                // The loop bound draws a new random value on every check, so trunk heights are not
                // uniform in 5..7 and each check consumes a draw.
                for (int dy = 1; dy <= 4 + random.nextInt(3); dy++) {
                    setFast(tx, ty + dy, tz, Material.DARK_OAK_LOG);
                }
            }
        }
    }

    /**
     * Fills the hub's outer ring with mixed woodland on open grass, then adds a
     * copse of oaks nearer the centre.
     */
    private void hubForest(Zone zone) {
        final TreeKind[] kinds = {TreeKind.DARK_OAK, TreeKind.OAK, TreeKind.SPRUCE,
                TreeKind.BIRCH, TreeKind.OAK};
        int placed = 0;
        // Both limits bound the loop: at most 1400 tries, stopping early once 420 trees stand.
        for (int attempt = 0; attempt < 1400 && placed < 420; attempt++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            // Distances from 60 to radius - 4. With a uniform (not square-root) draw, trees crowd
            // more towards the inner edge of the band.
            final double radius = 60 + random.nextDouble() * (zone.radius() - 64);
            final int tx = zone.x() + (int) (Math.cos(angle) * radius);
            final int tz = zone.z() + (int) (Math.sin(angle) * radius);
            if (!hasGround(tx, tz)) {
                continue;
            }
            final int gy = groundAt(tx, tz);
            // Only open grass. Paved, built, or already-wooded columns (groundAt skips leaves, so
            // it reads the block under a canopy) are rejected unless grass lies there.
            if (world.getBlockAt(tx, gy, tz).getType() != Material.GRASS_BLOCK) {
                continue; // not open grass
            }
            tree(tx, gy + 1, tz, kinds[random.nextInt(kinds.length)]);
            placed++;
        }
        // A copse closer to the centre.
        for (int i = 0; i < 60; i++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            // A copse from 24 to 54 blocks out, oak only. Grass-only placement keeps it off the
            // courtyard paving.
            final double radius = 24 + random.nextDouble() * 30;
            final int tx = zone.x() + (int) (Math.cos(angle) * radius);
            final int tz = zone.z() + (int) (Math.sin(angle) * radius);
            if (!hasGround(tx, tz)) {
                continue;
            }
            final int gy = groundAt(tx, tz);
            if (world.getBlockAt(tx, gy, tz).getType() != Material.GRASS_BLOCK) {
                continue;
            }
            tree(tx, gy + 1, tz, TreeKind.OAK);
        }
    }

    /** A hot-air balloon: a striped globe with ropes down to a basket. */
    private void balloon(int x, int y, int z, Material main, Material stripe) {
        // The globe spans dy -5..5, 11 slices, centred on (x, y, z).
        final int radius = 5;
        // The globe — slightly taller than wide, striped in two colours.
        for (int dy = -radius; dy <= radius; dy++) {
            // Half-width of this slice, tapering towards the poles.
            double t = (double) (dy + radius) / (radius * 2);
            // sin(π·(0.15 + 0.85t)) gives a narrow neck at the bottom (round(5 · sin(0.15π)) = 2)
            // and a point at the top (sin π = 0). The widest slices are just below centre.
            int r = (int) Math.round(radius * Math.sin(Math.PI * (0.15 + 0.85 * t)));
            if (r <= 0) {
                continue;
            }
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz > r * r) {
                        continue;
                    }
                    // Hollow shell in alternating stripes.
                    boolean shell = dx * dx + dz * dz > (r - 1) * (r - 1);
                    if (shell) {
                        // The stripe choice depends on Manhattan distance mod 4: two steps of
                        // main, two steps of stripe.
                        final boolean striped = (Math.abs(dx) + Math.abs(dz)) % 4 < 2;
                        setFast(x + dx, y + dy, z + dz, striped ? main : stripe);
                    }
                }
            }
        }
        // Four rope lines down to the basket.
        for (int dy = 1; dy <= 3; dy++) {
            // The ropes stand at the four diagonals (±1, ±1) just below the globe, down to the
            // basket rim.
            setFast(x + 1, y - radius - dy, z + 1, Material.OAK_FENCE);
            setFast(x - 1, y - radius - dy, z + 1, Material.OAK_FENCE);
            setFast(x + 1, y - radius - dy, z - 1, Material.OAK_FENCE);
            setFast(x - 1, y - radius - dy, z - 1, Material.OAK_FENCE);
        }
        // The basket: a plank floor with a fence rim.
        final int basketY = y - radius - 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                setFast(x + dx, basketY, z + dz, Material.SPRUCE_PLANKS);
                // In a 3×3 basket every cell but the centre is on the edge, so eight fences ring
                // one open floor block.
                final boolean edge = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                if (edge) {
                    setFast(x + dx, basketY + 1, z + dz, Material.OAK_FENCE);
                }
            }
        }
    }

    /** A small flower bed edged with a slab kerb. */
    private void flowerBed(int cx, int cz) {
        final Material[] flowers = {Material.POPPY, Material.DANDELION, Material.ALLIUM,
                Material.CORNFLOWER, Material.RED_TULIP, Material.ORANGE_TULIP, Material.OXEYE_DAISY};
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                final int gx = cx + dx, gz = cz + dz;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                final int gy = groundAt(gx, gz);
                // The 3×3 bed replaces its outer eight ground blocks with slabs and puts one
                // flower on the centre.
                final boolean edge = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                if (edge) {
                    setFast(gx, gy, gz, Material.STONE_BRICK_SLAB);
                } else {
                    setFast(gx, gy, gz, Material.GRASS_BLOCK);
                    setFast(gx, gy + 1, gz, flowers[random.nextInt(flowers.length)]);
                }
            }
        }
    }

    /** A round plaza paved in mixed stone, edged with chiselled brick. */
    private void pavedPlaza(int cx, int y, int cz, int radius) {
        final Material[] tones = {Material.STONE_BRICKS, Material.STONE_BRICKS, Material.SMOOTH_STONE,
                Material.ANDESITE, Material.POLISHED_ANDESITE, Material.COBBLESTONE, Material.STONE};
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Inclusive disc. Each column is paved at its own ground height.
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius) {
                    continue;
                }
                final int gx = cx + dx, gz = cz + dz;
                final int gy = groundAt(gx, gz);
                if (gy == NO_GROUND) {
                    continue;
                }
                // The tones array repeats STONE_BRICKS, so it appears at twice the rate of each
                // other tone.
                setFast(gx, gy, gz, tones[random.nextInt(tones.length)]);
                for (int above = 1; above <= 4; above++) {
                    setFast(gx, gy + above, gz, Material.AIR);
                }
            }
        }
        // The chiselled edging is laid at the centre column's ground height, in a single ring
        // between radius and radius + 1. On uneven ground it floats above or sinks below the
        // paving.
        ring(cx, groundAt(cx, cz), cz, radius, radius + 1, Material.CHISELED_STONE_BRICKS);
    }

    // ------------------------------------------------------------------
    // The Barn
    // ------------------------------------------------------------------

    /** Open fields, rocky outcrops, a canal, a windmill and the barn. */
    private void buildBarn(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // The canal runs on a radius-40 arc from 0.15π to 1.25π, about 200° of the circle, three
        // blocks wide.
        canalArc(x, y, z, 40, Math.PI * 0.15, Math.PI * 1.25, 3);

        // The barn.
        building(x - 10, y, z - 8, 21, 10, 17, Material.SPRUCE_PLANKS,
                Material.STRIPPED_SPRUCE_LOG, Material.SPRUCE_LOG, Material.SPRUCE_PLANKS, Roof.SPRUCE);
        // Barn doors: carve an opening.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 1; dy <= 4; dy++) {
                // Carves a 5-wide, 4-high opening through the barn's north wall, replacing the
                // single-block door.
                setFast(x + dx, y + dy, z - 8, Material.AIR);
            }
        }
        // The windmill is built before the fields, so a terrace overlapping it would replace parts
        // of it.
        windmill(x - 46, y, z - 12);

        // Terraced fields, each at its own level.
        terracedField(x + 22, y, z - 30, 15, 13, Material.WHEAT, 0);
        terracedField(x + 22, y, z - 14, 15, 13, Material.CARROTS, 1);
        terracedField(x + 22, y, z + 2, 15, 13, Material.POTATOES, 2);
        terracedField(x - 40, y, z + 14, 15, 13, Material.BEETROOTS, 0);
        terracedField(x - 40, y, z + 30, 15, 13, Material.WHEAT, 1);
        // patch places pumpkins on top of the existing ground, skipping 35% of cells.
        patch(x + 2, y, z + 30, 15, 11, Material.PUMPKIN);

        // Melon patch.
        patch(x - 18, y, z + 30, 13, 11, Material.MELON);
        fenceRect(x - 34, y, z - 20, 16, 14);
        fenceRect(x + 4, y, z + 14, 14, 12);

        // Rocky outcrops breaking the open ground.
        for (int i = 0; i < 14; i++) {
            // Samples fall in a square of side 2 · radius around the centre, so some land over
            // void and are dropped by rockOutcrop.
            final int rx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int rz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Outcrops stay at least 24 blocks from the centre, clear of the barn.
            if ((rx - x) * (rx - x) + (rz - z) * (rz - z) < 24 * 24) {
                continue;
            }
            // The size is drawn as 3..6 after the position, preserving the draw order.
            rockOutcrop(rx, groundAt(rx, rz), rz, 3 + random.nextInt(4));
        }

        // Forest from 48 blocks out to 4 inside the rim, on open grass only.
        forestRing(zone, 48, zone.radius() - 4, 70);

        scatterTrees(zone, 14, TreeKind.OAK);
        scatterFlowers(zone, 200);
    }

    /**
     * A field on one terrace at {@code y + step}: stone-brick walls all round,
     * a dirt bed filled in beneath, the space above cleared, and crops on top.
     */
    private void terracedField(int x, int y, int z, int width, int depth,
                               Material crop, int step) {
        // The field surface sits step blocks above the base level.
        final int terraceY = y + step;

        // Containing walls on every side reaching down into the lower terrain.
        for (int dx = -1; dx <= width; dx++) {
            for (int dz = -1; dz <= depth; dz++) {
                final boolean edge = dx == -1 || dz == -1 || dx == width || dz == depth;
                // Six levels, from the terrace down to terraceY - 5.
                for (int fy = terraceY; fy > terraceY - 6; fy--) {
                    final org.bukkit.block.Block block = world.getBlockAt(x + dx, fy, z + dz);
                    if (edge) {
                        // Walls overwrite whatever is there, with a slab on top so the rim sits
                        // half a block above the field.
                        block.setType(fy == terraceY ? Material.STONE_BRICK_SLAB : Material.STONE_BRICKS, false);
                    } else if (fy < terraceY && block.getType() == Material.AIR) {
                        // Fill the soil bed beneath the field.
                        block.setType(Material.DIRT, false);
                    }
                }
            }
        }
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                // Clears five blocks above the field so crops have room. Trees or terrain there
                // are removed.
                for (int above = 1; above <= 5; above++) {
                    setFast(x + dx, terraceY + above, z + dz, Material.AIR);
                }
            }
        }

        cropRows(x, terraceY, z, width, depth, crop);
    }

    private void cropRows(int x, int y, int z, int width, int depth, Material crop) {
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                final int gx = x + dx, gz = z + dz;
                // Every fifth column along x (dx = 2, 7, 12, ...) is a water row. In a 15-wide
                // field that is 3 water rows and 12 crop rows.
                if (dx % 5 == 2) {
                    setFast(gx, y, gz, Material.WATER);
                    continue;
                }
                // Nether wart needs soul sand; every other crop goes on farmland.
                setFast(gx, y, gz, crop == Material.NETHER_WART
                        ? Material.SOUL_SAND : Material.FARMLAND);
                final org.bukkit.block.Block above = world.getBlockAt(gx, y + 1, gz);
                above.setType(crop, false);
                // Crops are forced to full growth. Non-ageable blocks are left as placed.
                if (above.getBlockData() instanceof org.bukkit.block.data.Ageable a) {
                    a.setAge(a.getMaximumAge());
                    above.setBlockData(a, false);
                }
            }
        }
    }

    /** A stone and plank windmill tower with four sail arms. */
    private void windmill(int x, int y, int z) {
        // A stone base, a hollow plank tower and a dark cap.
        for (int dy = 0; dy < 6; dy++) {
            // Base radii are 4 for dy 0–3 and 3 for dy 4–5.
            disc(x, y + dy, z, 4 - dy / 4, Material.STONE_BRICKS);
        }
        for (int dy = 6; dy < 16; dy++) {
            // A hollowed tower: a one-block-thick wall around open floors.
            final int r = 3 - (dy - 6) / 6;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz <= r * r) {
                        // The shell test is square, not circular, so only the cells on the disc's
                        // bounding square become wall. With r = 3 that leaves the four diagonal
                        // gaps between the axis points open.
                        final boolean shell = Math.abs(dx) == r || Math.abs(dz) == r;
                        // Interior cells are cleared to air, so the tower is hollow.
                        setFast(x + dx, y + dy, z + dz, shell ? Material.SPRUCE_PLANKS : Material.AIR);
                    }
                }
            }
        }
        for (int dy = 0; dy < 4; dy++) {
            // The cap shrinks 3, 2, 1, 0 over four levels, ending in a single block.
            disc(x, y + 16 + dy, z, 3 - dy, Material.DARK_OAK_PLANKS);
        }
        // Four arms of plank, each with wool sail panels.
        final int hubY = y + 13, hubZ = z - 4;
        for (int arm = 0; arm < 4; arm++) {
            // Arms are 90° apart, offset by 30° so no arm is horizontal or vertical.
            final double angle = arm * Math.PI / 2 + Math.PI / 6;
            for (int len = 2; len <= 9; len++) {
                final int bx = x + (int) Math.round(Math.cos(angle) * len);
                // x and y come from the angle, so each arm is a line in the x–y plane at fixed z.
                final int by = hubY + (int) Math.round(Math.sin(angle) * len);
                setFast(bx, by, hubZ, Material.SPRUCE_PLANKS);
                // Sail panels along each arm.
                final int sx = bx + (int) Math.round(Math.cos(angle + Math.PI / 2));
                final int sy = by + (int) Math.round(Math.sin(angle + Math.PI / 2));
                if (len > 3) {
                    setFast(sx, sy, hubZ, Material.WHITE_WOOL);
                }
            }
        }
        // The axle block goes last, over any arm blocks at the centre.
        setFast(x, hubY, hubZ, Material.DARK_OAK_LOG); // the hub
    }

    /** A wavy water channel with gravel banks laid into the ground along an arc. */
    private void canalArc(int cx, int y, int cz, int radius,
                          double fromAngle, double toAngle, int width) {
        // Steps ≈ arc length × 1.4, so consecutive centres overlap. Example: radius 40 over 1.1π
        // is about 138 blocks of arc, giving 193 steps.
        final int steps = (int) (((toAngle - fromAngle) * radius) * 1.4);
        for (int i = 0; i <= steps; i++) {
            final double angle = fromAngle + (toAngle - fromAngle) * i / steps;
            // A gentle sinusoidal wobble so the channel looks hand-dug.
            final double r = radius + Math.sin(angle * 5) * 3;
            final int wx = cx + (int) (Math.cos(angle) * r);
            final int wz = cz + (int) (Math.sin(angle) * r);
            // A disc of radius width around each centre. The outer shell becomes gravel; the
            // inside becomes water two blocks deep.
            for (int dx = -width; dx <= width; dx++) {
                for (int dz = -width; dz <= width; dz++) {
                    final double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > width) {
                        continue;
                    }
                    final int gy = groundAt(wx + dx, wz + dz);
                    // Columns over void are skipped so the canal never hangs water at the rim.
                    if (gy == NO_GROUND) {
                        continue;
                    }
                    // Cells more than width - 1 from the centre form the banks. With width 3 that
                    // is distance in (2, 3].
                    if (d > width - 1) {
                        setFast(wx + dx, gy, wz + dz, Material.GRAVEL); // banks
                    } else {
                        setFast(wx + dx, gy, wz + dz, Material.WATER);
                        // The second water block deepens the channel. Physics is off, so the water
                        // does not spread.
                        setFast(wx + dx, gy - 1, wz + dz, Material.WATER);
                        // Clear the block above the water.
                        setFast(wx + dx, gy + 1, wz + dz, Material.AIR);
                    }
                }
            }
        }
    }

    /** A boulder: stacked irregular blobs of stone breaking the grass. */
    private void rockOutcrop(int x, int y, int z, int size) {
        // Callers pass groundAt directly, and this guard skips void columns.
        if (y == NO_GROUND) {
            return;
        }
        for (int dy = 0; dy < size + 2; dy++) {
            // Radius shrinks by one every two levels, and once more above size. Example: size 4
            // gives radii 4, 4, 3, 3, 2, 1 for dy 0–5.
            final int r = Math.max(0, size - dy / 2 - (dy > size ? 1 : 0));
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz > r * r) {
                        continue;
                    }
                    // A 12% chance of leaving each cell out gives the boulder a ragged shape. Each
                    // cell uses two random draws when kept and one when skipped.
                    if (random.nextDouble() < 0.12) {
                        continue;
                    }
                    final Material m = random.nextDouble() < 0.25
                            ? Material.ANDESITE : Material.STONE;
                    setFast(x + dx, y + dy, z + dz, m);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Mushroom Desert
    // ------------------------------------------------------------------

    private void buildMushroomDesert(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // Giant mushrooms scattered across the island.
        for (int i = 0; i < 22; i++) {
            // Each mushroom's position uses two draws, then a third draw below picks the colour.
            final int mx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int mz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Only points inside the island radius are kept. A point over void then gets
            // groundAt's NO_GROUND + 1 as its base y, and setFast drops any block outside world
            // height.
            if ((mx - x) * (mx - x) + (mz - z) * (mz - z) > zone.radius() * zone.radius()) {
                continue;
            }
            giantMushroom(mx, groundAt(mx, mz) + 1, mz, random.nextBoolean());
        }

        // Mycelium patches in a ring through the sand; the centre and the rim
        // stay sand.
        for (int dx = -zone.radius(); dx <= zone.radius(); dx++) {
            for (int dz = -zone.radius(); dz <= zone.radius(); dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                // The mycelium band is from 32% to 55% of the radius, so the centre disc and the
                // outer ring stay sand.
                if (d < zone.radius() * 0.32 || d > zone.radius() * 0.55) {
                    continue;
                }
                // About 55% of the band's cells become mycelium.
                if (random.nextDouble() > 0.55) {
                    continue;
                }
                final int gx = x + dx, gz = z + dz;
                // Placed at the column's ground height.
                setFast(gx, groundAt(gx, gz), gz, Material.MYCELIUM);
            }
        }

        // Cacti and dead bushes on the sand.
        for (int i = 0; i < 70; i++) {
            final int cx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int cz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            final int gy = groundAt(cx, cz);
            // Only sand tops get cacti or bushes, so mycelium and mushroom caps are skipped.
            if (world.getBlockAt(cx, gy, cz).getType() != Material.SAND) {
                continue;
            }
            if (random.nextBoolean()) {
                // Cacti are 1–3 blocks tall.
                final int height = 1 + random.nextInt(3);
                for (int h = 1; h <= height; h++) {
                    setFast(cx, gy + h, cz, Material.CACTUS);
                }
            } else {
                setFast(cx, gy + 1, cz, Material.DEAD_BUSH);
            }
        }
        // The pond is dug last, so it cuts through any cactus or mycelium already on that spot.
        pond(x + 30, y, z + 24, 8);
    }

    // ------------------------------------------------------------------
    // Gold Mine
    // ------------------------------------------------------------------

    /** Mine workings: an entrance, shafts with ore veins, and an office. */
    private void buildGoldMine(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // The timbered mine entrance near the island's south edge.
        mineEntrance(x, y, z + zone.radius() - 12);
        for (int shaft = 0; shaft < 3; shaft++) {
            // Three shafts, 20 blocks apart, centred on the zone's x.
            final int sx = x - 20 + shaft * 20;
            // Each shaft starts 2 below the surface (4 high, so carved from y - 5) at z + 10 and
            // runs 46 blocks north, sinking one block every 6 steps.
            tunnel(sx, y - 5, z + 10, 0, -1, 46, 3, 4);
            // Gold and iron veins around each shaft.
            for (int i = 0; i < 26; i++) {
                // Veins are spread within ±3 of the shaft's axis and along its length, 3–12 blocks
                // below the surface. Carved tunnel air is skipped by oreVein.
                final int ox = sx + random.nextInt(7) - 3;
                final int oz = z + 10 - random.nextInt(46);
                final int oy = y - 3 - random.nextInt(10);
                oreVein(ox, oy, oz, random.nextDouble() < 0.4 ? Material.GOLD_ORE : Material.IRON_ORE,
                        3 + random.nextInt(4));
            }
        }
        // The office: a small oak cabin.
        building(x + 24, y, z - 6, 9, 6, 9, Material.OAK_PLANKS, Material.OAK_LOG,
                Material.OAK_LOG, Material.OAK_PLANKS);
        // Gold veins just under the surface.
        for (int i = 0; i < 40; i++) {
            // Veins are spread over a square of side radius around the centre.
            final int ox = x + random.nextInt(zone.radius()) - zone.radius() / 2;
            final int oz = z + random.nextInt(zone.radius()) - zone.radius() / 2;
            // Ore is placed 2–7 blocks under the local ground and only replaces solid blocks.
            oreVein(ox, groundAt(ox, oz) - 2 - random.nextInt(6), oz, Material.GOLD_ORE,
                    2 + random.nextInt(3));
        }
    }

    // ------------------------------------------------------------------
    // Deep Caverns
    // ------------------------------------------------------------------

    /** Seven levels of cavern, each seeded with its own ore and linked by ladders. */
    private void buildDeepCaverns(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // Each level is a cavern; floors drop and the ore improves as you descend.
        final Material[] floors = {Material.COBBLESTONE, Material.COAL_ORE, Material.IRON_ORE,
                Material.GOLD_ORE, Material.DIAMOND_ORE, Material.LAPIS_ORE, Material.OBSIDIAN};
        for (int floor = 0; floor < floors.length; floor++) {
            // Levels are 11 apart: y - 8, y - 19, ..., y - 74 for the seventh.
            final int fy = y - 8 - floor * 11;
            // Each level is one block narrower than the last, from radius 34 down to 28.
            cavern(x, fy, z, 34 - floor, 7);
            for (int i = 0; i < 40; i++) {
                final int ox = x + random.nextInt(60) - 30;
                final int oz = z + random.nextInt(60) - 30;
                // Veins fill rock within the level's band. oreVein skips air, so only blocks that
                // remain solid after carving take ore.
                oreVein(ox, fy + random.nextInt(5), oz, floors[floor], 3 + random.nextInt(4));
            }
            // Drop-offs between the levels.
            if (floor < floors.length - 1) {
                for (int dy = 0; dy < 11; dy++) {
                    // The shaft is an 11-deep, radius-3 air column at x + 12, reaching from this
                    // level's floor height to the next.
                    disc(x + 12, fy - dy, z, 3, Material.AIR);
                }
            }
            // The ladder from the level above runs down its shaft's axis, backed by stone on its
            // east side. It goes in once this level is carved and seeded, so neither cuts its
            // lower rungs away.
            if (floor > 0) ladder(x + 12, fy + 11, z, 11);
        }
        // The surface entrance.
        for (int dy = 0; dy < 9; dy++) {
            disc(x, y - dy, z, 4, Material.AIR);
        }
        ladder(x, y, z, 9);
    }

    // ------------------------------------------------------------------
    // Spiders Den
    // ------------------------------------------------------------------

    /** A mossy stone mound, stone spires, dense forest, cobwebs and eggs. */
    private void buildSpidersDen(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // A tapering stone mound, hollow above its base.
        for (int dy = 0; dy < 40; dy++) {
            // Radius tapers from 11 by one every four levels, never below 2.
            final int r = Math.max(2, 11 - dy / 4);
            // Every eighth layer is mossy cobblestone.
            disc(x, y + dy, z, r, dy % 8 == 0 ? Material.MOSSY_COBBLESTONE : Material.STONE);
            // Above level 3, and while the radius exceeds 3, the centre is hollowed leaving a
            // 3-thick wall. The top layers, with radius 3 or less, stay solid.
            if (dy > 3 && r > 3) {
                disc(x, y + dy, z, r - 3, Material.AIR);
            }
            // A spiral of mossy cobblestone winding up the outside.
            final double angle = dy * 0.55;
            final int lx = x + (int) (Math.cos(angle) * (r + 1));
            final int lz = z + (int) (Math.sin(angle) * (r + 1));
            setFast(lx, y + dy, lz, Material.MOSSY_COBBLESTONE);
        }
        // An entrance passage cut in from the south.
        for (int dz = 0; dz < 14; dz++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = 1; dy <= 4; dy++) {
                    setFast(x + dx, y + dy, z + 8 + dz, Material.AIR);
                }
            }
        }
        // Stone spires around the mound.
        for (int i = 0; i < 7; i++) {
            // Seven spires evenly spaced, each at a random distance of 34–49 blocks.
            final double angle = (Math.PI * 2) * i / 7 + 0.4;
            // Two separate draws for x and z, so the spire drifts off its angle.
            final int sx = x + (int) (Math.cos(angle) * (34 + random.nextInt(16)));
            final int sz = z + (int) (Math.sin(angle) * (34 + random.nextInt(16)));
            if (hasGround(sx, sz)) {
                final int base = groundAt(sx, sz);
                final int height = 12 + random.nextInt(14); // towering stone fangs
                for (int dy = 0; dy < height; dy++) {
                    // Spire radius shrinks from 5 by one every 5 levels, never below 1.
                    disc(sx, base + dy, sz, Math.max(1, 5 - dy / 5),
                            random.nextDouble() < 0.3 ? Material.MOSSY_COBBLESTONE : Material.STONE);
                }
            }
        }
        // A dense forest around the mound: mixed woodland, dark oaks and pines.
        forestRing(zone, 18, zone.radius() - 3, 300);
        scatterTrees(zone, 60, TreeKind.DARK_OAK);
        scatterTrees(zone, 30, TreeKind.SPRUCE);
        // Webs strung in the air above the ground.
        for (int i = 0; i < 420; i++) {
            final int wx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int wz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            if (!hasGround(wx, wz)) {
                continue;
            }
            // Webs hang 1–9 blocks above the ground, and only into air, so they never replace
            // trunks or leaves.
            final int wy = groundAt(wx, wz) + 1 + random.nextInt(9);
            if (world.getBlockAt(wx, wy, wz).getType() == Material.AIR) {
                setFast(wx, wy, wz, Material.COBWEB);
            }
        }
        // Turtle eggs scattered in the den.
        for (int i = 0; i < 60; i++) {
            final int ex = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int ez = z + random.nextInt(zone.radius() * 2) - zone.radius();
            if (!hasGround(ex, ez)) {
                continue;
            }
            final int ey = groundAt(ex, ez);
            // An egg is placed on the ground of every sampled column with ground, whatever the
            // block there is.
            setFast(ex, ey + 1, ez, Material.TURTLE_EGG);
            if (random.nextBoolean()) {
                setFast(ex + 1, ey + 1, ez, Material.COBWEB);
            }
            if (random.nextBoolean()) {
                setFast(ex, ey + 2, ez, Material.COBWEB);
            }
        }
    }

    // ------------------------------------------------------------------
    // The End
    // ------------------------------------------------------------------

    /** The obsidian pylons, the portal dais with a dragon head, spires and floating islets. */
    private void buildTheEnd(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // The floor disc lies one above the base level. The rings below form a low wall at its
        // rim.
        disc(x, y + 1, z, 26, Material.END_STONE);
        // Outer wall: one layer at radius 24–26 at y + 2, then three more layers at 25–26 from y +
        // 2 to y + 4.
        ring(x, y + 2, z, 24, 26, Material.END_STONE_BRICKS);
        for (int dy = 2; dy <= 4; dy++) {
            ring(x, y + dy, z, 25, 26, Material.END_STONE_BRICKS);
        }

        // The ten obsidian pylons, capped with bedrock and an end rod.
        for (int i = 0; i < 10; i++) {
            // Ten pylons at 36° intervals on a radius-40 circle.
            final double angle = (Math.PI * 2) * i / 10;
            final int px = x + (int) (Math.cos(angle) * 40);
            final int pz = z + (int) (Math.sin(angle) * 40);
            final int height = 26 + random.nextInt(16);
            for (int dy = 0; dy < height; dy++) {
                // The top two layers are one block wider (radius 4).
                disc(px, y + dy, pz, dy > height - 3 ? 4 : 3, Material.OBSIDIAN);
            }
            // The bedrock cap sits one above the last obsidian layer, with an end rod on top.
            disc(px, y + height, pz, 2, Material.BEDROCK);
            setFast(px, y + height + 1, pz, Material.END_ROD);
        }

        // The obsidian dais and the end portal.
        ring(x, y + 2, z, 4, 6, Material.END_STONE_BRICKS);
        for (int dy = 2; dy <= 5; dy++) {
            disc(x, y + dy, z, 2, Material.OBSIDIAN);
        }
        setFast(x, y + 6, z, Material.END_PORTAL_FRAME);
        // The dragon head sits on the portal frame, at the top of the dais.
        setFast(x, y + 7, z, Material.DRAGON_HEAD);

        // Obsidian spires in the outskirts.
        for (int i = 0; i < 16; i++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            // Spires are spread from 50 blocks out to 6 inside the rim.
            final double radius = 50 + random.nextDouble() * (zone.radius() - 56);
            final int ox = x + (int) (Math.cos(angle) * radius);
            final int oz = z + (int) (Math.sin(angle) * radius);
            if (!hasGround(ox, oz)) {
                continue;
            }
            final int base = groundAt(ox, oz);
            final int height = 6 + random.nextInt(9);
            for (int dy = 0; dy < height; dy++) {
                // The top layer narrows to radius 1.
                disc(ox, base + dy, oz, dy > height - 2 ? 1 : 2, Material.OBSIDIAN);
            }
            setFast(ox, base + height, oz, Material.END_ROD);
        }
        // Floating end-stone islets.
        for (int i = 0; i < 12; i++) {
            // Islets may land anywhere within ±90 of the centre, beyond the island's edge too,
            // since they float free.
            final int ix = x + random.nextInt(180) - 90;
            final int iz = z + random.nextInt(180) - 90;
            // Islets float 26–51 above the base level.
            final int iy = y + 26 + random.nextInt(26);
            final int r = 5 + random.nextInt(7);
            blob(ix, iy, iz, r, Material.END_STONE);
            // Chorus growing on each islet.
            for (int c = 0; c < 3; c++) {
                // Chorus roots sit near the islet's top surface (iy + r - 1). blob flattens
                // vertically, so its real top is lower and some stalks begin in air.
                chorusPlant(ix + random.nextInt(r) - r / 2, iy + r - 1, iz + random.nextInt(r) - r / 2);
            }
        }
        // End rods scattered over the ground.
        for (int i = 0; i < 40; i++) {
            final int lx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int lz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            if (hasGround(lx, lz)) {
                setFast(lx, groundAt(lx, lz) + 1, lz, Material.END_ROD);
            }
        }
    }

    // ------------------------------------------------------------------
    // Crimson Isle
    // ------------------------------------------------------------------

    /** A central lava lake, a nether fort, fungus trees and glowstone clusters. */
    private void buildCrimsonIsle(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // The lava lake at the centre, floored with basalt.
        for (int dx = -26; dx <= 26; dx++) {
            for (int dz = -26; dz <= 26; dz++) {
                if (dx * dx + dz * dz > 26 * 26) {
                    continue;
                }
                final int gy = groundAt(x + dx, z + dz);
                setFast(x + dx, gy, z + dz, Material.LAVA);
                setFast(x + dx, gy - 1, z + dz, Material.BASALT);
            }
        }

        // The fortress.
        building(x + 34, y, z - 8, 19, 12, 17, Material.NETHER_BRICKS,
                Material.RED_NETHER_BRICKS, Material.NETHER_BRICK_FENCE, Material.NETHER_BRICKS);

        // Crimson and warped trees, kept clear of the lava lake.
        for (int i = 0; i < 44; i++) {
            final int fx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int fz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Trees keep 30 blocks from the centre, 4 clear of the lake's edge.
            if ((fx - x) * (fx - x) + (fz - z) * (fz - z) < 30 * 30) {
                continue;
            }
            netherTree(fx, groundAt(fx, fz) + 1, fz, random.nextBoolean());
        }

        // Glowstone clusters floating above the ground.
        for (int i = 0; i < 26; i++) {
            final int gx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int gz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Glowstone floats at a fixed 20–29 above the base level, not above local ground.
            blob(gx, y + 20 + random.nextInt(10), gz, 2, Material.GLOWSTONE);
        }
    }

    // ------------------------------------------------------------------
    // The Park
    // ------------------------------------------------------------------

    /** Crossed paths, groves in each quadrant, a lodge, ponds and a ring of campfires. */
    private void buildPark(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // Dense groves of each timber kind, one per quadrant.
        denseGrove(x - 36, z - 36, 30, TreeKind.SPRUCE, 90);
        denseGrove(x + 36, z - 36, 30, TreeKind.BIRCH, 90);
        denseGrove(x - 36, z + 36, 30, TreeKind.JUNGLE, 90);
        denseGrove(x + 36, z + 36, 30, TreeKind.DARK_OAK, 90);

        // Crossed gravel paths: cardinal avenues from the lodge.
        road(x, y, z, 1, 0, 62, Material.GRAVEL);
        road(x, y, z, -1, 0, 62, Material.GRAVEL);
        road(x, y, z, 0, 1, 62, Material.GRAVEL);
        road(x, y, z, 0, -1, 62, Material.GRAVEL);

        // The park lodge.
        building(x - 8, y, z - 8, 17, 8, 17, Material.SPRUCE_PLANKS,
                Material.STRIPPED_SPRUCE_LOG, Material.SPRUCE_LOG, Material.SPRUCE_PLANKS, Roof.SPRUCE);

        // The pond with a wooden dock.
        pond(x + 30, y, z + 12, 13);
        for (int dx = 0; dx < 7; dx++) {
            setFast(x + 22 + dx, groundAt(x + 22 + dx, z + 12), z + 12, Material.SPRUCE_PLANKS);
        }

        // A second pond and rocky outcrops away from the centre.
        pond(x - 32, y, z - 18, 9);
        for (int i = 0; i < 10; i++) {
            final int rx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int rz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Outcrops keep 20 blocks from the centre, clear of the lodge.
            if ((rx - x) * (rx - x) + (rz - z) * (rz - z) < 20 * 20) {
                continue;
            }
            rockOutcrop(rx, groundAt(rx, rz), rz, 3 + random.nextInt(3));
        }

        // A ring of campfires around the lodge.
        for (int i = 0; i < 8; i++) {
            // Eight campfires at 45° steps on a radius-20 circle, half a step off the avenues so
            // none stands on the arrival point at z + 20.
            final double angle = (Math.PI * 2) * (i + 0.5) / 8;
            final int cx = x + (int) (Math.cos(angle) * 20);
            final int cz = z + (int) (Math.sin(angle) * 20);
            if (hasGround(cx, cz)) {
                setFast(cx, groundAt(cx, cz) + 1, cz, Material.CAMPFIRE);
            }
        }
        // The woodland ringing the park, leaving the heart clear.
        forestRing(zone, 52, zone.radius() - 3, 140);
        scatterFlowers(zone, 320);
    }

    /** A thick random cluster of trees within {@code radius} of a point — the park's groves. */
    private void denseGrove(int cx, int cz, int radius, TreeKind kind, int count) {
        for (int i = 0; i < count; i++) {
            // Points are drawn in the bounding square and rejected outside the disc. About 21% of
            // draws are lost, so count is an upper bound.
            final int tx = cx + random.nextInt(radius * 2) - radius;
            final int tz = cz + random.nextInt(radius * 2) - radius;
            if ((tx - cx) * (tx - cx) + (tz - cz) * (tz - cz) > radius * radius
                    || !hasGround(tx, tz)) {
                continue;
            }
            final int gy = groundAt(tx, tz);
            // Only grass; roads, ponds and earlier trunks are skipped.
            if (world.getBlockAt(tx, gy, tz).getType() == Material.GRASS_BLOCK) {
                tree(tx, gy + 1, tz, kind);
            }
        }
    }

    // ------------------------------------------------------------------
    // The Dwarven Mines
    // ------------------------------------------------------------------

    /** A vast cavern: a stone ceiling, mineral veins and dwarven stone halls. */
    private void buildDwarvenMines(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // A stone ceiling over the whole island, highest at the centre.
        for (int dx = -zone.radius(); dx <= zone.radius(); dx++) {
            for (int dz = -zone.radius(); dz <= zone.radius(); dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d > zone.radius()) {
                    continue;
                }
                // The ceiling falls 0.16 blocks per block of distance. Example: 100 blocks out it
                // is y + 26 - 16 = y + 10.
                final int ceiling = y + 26 - (int) (d * 0.16);
                setFast(x + dx, ceiling, z + dz, Material.STONE);
            }
        }
        // Mithril (prismarine/diamond) veins.
        for (int i = 0; i < 120; i++) {
            final int mx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int mz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Veins sit 0–5 blocks above the ground. oreVein skips air, so only blocks that are
            // already solid take ore.
            final int my = groundAt(mx, mz) + random.nextInt(6);
            oreVein(mx, my, mz, random.nextDouble() < 0.3 ? Material.DIAMOND_BLOCK : Material.PRISMARINE,
                    2 + random.nextInt(3));
        }
        // Dwarven stone halls.
        for (int i = 0; i < 5; i++) {
            // Five halls in a row along x, 20 blocks apart, from x - 40 to x + 40.
            final int bx = x - 40 + i * 20;
            building(bx, y, z - 10, 11, 6, 11, Material.POLISHED_ANDESITE, Material.ANDESITE,
                    Material.DARK_OAK_LOG, Material.STONE_BRICKS);
            // The lantern lands one block above the hall's 5-high interior, in the roof void.
            setFast(bx + 5, y + 5, z - 5, Material.LANTERN);
        }
        for (int i = 0; i < 60; i++) {
            final int lx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int lz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Lanterns are not checked for ground. On a void column the y is NO_GROUND + 1, which
            // setFast discards.
            setFast(lx, groundAt(lx, lz) + 1, lz, Material.LANTERN);
        }
    }

    // ------------------------------------------------------------------
    // Jerry's Workshop
    // ------------------------------------------------------------------

    /** Jerry's green-and-red workshop: spruce trees, presents and an ice yard. */
    private void buildJerrysWorkshop(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // Here trim is red wool and the floor green wool. The roof is a custom red nether brick
        // set.
        building(x - 9, y, z - 7, 19, 9, 15, Material.SPRUCE_PLANKS, Material.RED_WOOL,
                Material.SPRUCE_LOG, Material.GREEN_WOOL, new Roof(Material.RED_NETHER_BRICK_STAIRS,
                        Material.RED_NETHER_BRICK_SLAB, Material.RED_NETHER_BRICKS));
        // Christmas trees and presents.
        scatterTrees(zone, 44, TreeKind.SPRUCE);
        for (int i = 0; i < 34; i++) {
            final int px = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int pz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            final int py = groundAt(px, pz) + 1;
            // Presents are single wool blocks set one above the ground.
            setFast(px, py, pz, random.nextBoolean() ? Material.RED_WOOL : Material.GREEN_WOOL);
        }
        // An oval ice yard.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // The ellipse test dx² · 0.64 + dz² <= 64 gives semi-axes of 10 along x and 8
                // along z.
                if (dx * dx * 0.64 + dz * dz > 64) {
                    continue;
                }
                final int gx = x + 26 + dx, gz = z + 20 + dz;
                setFast(gx, groundAt(gx, gz), gz, Material.ICE);
            }
        }
    }

    // ------------------------------------------------------------------
    // Dungeon Hub
    // ------------------------------------------------------------------

    /** A gloomy dungeons hall: portal gates to seven floors, cracked brick, soul-lantern light. */
    private void buildDungeonHub(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // A deepslate brick hall.
        building(x - 12, y, z - 12, 25, 16, 25, Material.DEEPSLATE_BRICKS,
                Material.CRACKED_DEEPSLATE_BRICKS, Material.POLISHED_DEEPSLATE, Material.DEEPSLATE_TILES,
                Roof.DEEPSLATE);
        // Corner columns topped with soul lanterns.
        for (int[] corner : new int[][]{{-12, -12}, {12, -12}, {-12, 12}, {12, 12}}) {
            // Corner columns are radius-2 discs centred on the hall's corners, 22 high, so they
            // overlap its walls. Every sixth layer is cracked.
            for (int dy = 0; dy < 22; dy++) {
                disc(x + corner[0], y + dy, z + corner[1], 2,
                        dy % 6 == 0 ? Material.CRACKED_DEEPSLATE_BRICKS : Material.DEEPSLATE_BRICKS);
            }
            setFast(x + corner[0], y + 22, z + corner[1], Material.SOUL_LANTERN);
        }
        // Seven portal gates in an arc south of the hall, one per dungeon floor.
        for (int floor = 1; floor <= 7; floor++) {
            // Floors 1–7 sit at angles from 0.15π to 0.85π, so positive sin puts every gate on the
            // +z side.
            final double angle = Math.PI * (0.15 + 0.7 * (floor - 1) / 6.0);
            // The radius is 40. Cast truncation shifts each gate by up to one block towards the
            // centre.
            final int px = x + (int) (Math.cos(angle) * 40);
            final int pz = z + (int) (Math.sin(angle) * 40);
            portalFrame(px, y, pz, floor);
        }
        // A row of campfires on slabs.
        for (int i = 0; i < 12; i++) {
            // Twelve campfires 6 apart along x, from x - 33 to x + 33, leaving the arrival point
            // at x clear. Each slab is laid at the base level, replacing what is there.
            final int bx = x - 33 + i * 6;
            setFast(bx, y + 1, z + 34, Material.CAMPFIRE);
            setFast(bx, y, z + 34, Material.DEEPSLATE_BRICK_SLAB);
        }
    }

    // ------------------------------------------------------------------
    // Crystal Hollows
    // ------------------------------------------------------------------

    /** A crystalline cavern: geodes of gem blocks under a deepslate ceiling. */
    private void buildCrystalHollows(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();
        // A low deepslate cavern ceiling.
        for (int dx = -zone.radius(); dx <= zone.radius(); dx++) {
            for (int dz = -zone.radius(); dz <= zone.radius(); dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d > zone.radius()) {
                    continue;
                }
                // The ceiling falls 0.2 blocks per block of distance. At 50 out it is y + 20.
                final int ceiling = y + 30 - (int) (d * 0.2);
                setFast(x + dx, ceiling, z + dz, Material.DEEPSLATE);
            }
        }
        // Gem-encrusted geodes across the floor.
        final Material[] gems = {Material.AMETHYST_BLOCK, Material.EMERALD_BLOCK,
                Material.REDSTONE_BLOCK, Material.LAPIS_BLOCK, Material.DIAMOND_BLOCK};
        for (int i = 0; i < 40; i++) {
            final int gx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int gz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            // Geodes float 1–8 above the ground, so some break through the surface.
            final int gy = groundAt(gx, gz) + 1 + random.nextInt(8);
            // Radius 4–6. The geode overwrites everything in its sphere, including terrain.
            geode(gx, gy, gz, 4 + random.nextInt(3), gems[random.nextInt(gems.length)]);
        }
        // Glow lichen and moss carpet on the ground.
        for (int i = 0; i < 120; i++) {
            final int mx = x + random.nextInt(zone.radius() * 2) - zone.radius();
            final int mz = z + random.nextInt(zone.radius() * 2) - zone.radius();
            final int my = groundAt(mx, mz) + 1;
            // These are placed without checking what lies underneath.
            setFast(mx, my, mz, random.nextBoolean() ? Material.GLOW_LICHEN : Material.MOSS_CARPET);
        }
    }

    // ------------------------------------------------------------------
    // The Farming Islands
    // ------------------------------------------------------------------

    /** Row after row of mature crops separated by irrigation channels. */
    private void buildFarmingIslands(Zone zone) {
        final int x = zone.x(), y = zone.surfaceY(), z = zone.z();

        // One field per crop: wheat, carrot, potato, nether wart, beetroot.
        final Material[] crops = {Material.WHEAT, Material.CARROTS, Material.POTATOES,
                Material.NETHER_WART, Material.BEETROOTS};
        for (int i = 0; i < crops.length; i++) {
            // Five 15×40 fields, 18 apart along x, leaving 3-block gaps between them.
            cropField(x - 40 + i * 18, y, z - 24, 15, 40, crops[i]);
        }

        // A water channel along the east edge with sugar cane on sand either side.
        for (int dz = -30; dz <= 30; dz++) {
            // The channel runs at x + 48, just east of the last field, from z - 30 to z + 30,
            // laid at the base level, not the local ground.
            final int cx = x + 48;
            setFast(cx, y, z + dz, Material.WATER);
            for (int side = -1; side <= 1; side += 2) {
                final int sx = cx + side;
                setFast(sx, y, z + dz, Material.SAND);
                // Each cane draws its own height of 2–3, so neighbouring canes differ.
                final int height = 2 + random.nextInt(2);
                for (int h = 1; h <= height; h++) {
                    setFast(sx, y + h, z + dz, Material.SUGAR_CANE);
                }
            }
        }

        // A little jungle grove.
        grove(x - 10, y, z + 40, 18, TreeKind.JUNGLE);
        scatterFlowers(zone, 140);
    }

    // ------------------------------------------------------------------
    // Geometry primitives
    // ------------------------------------------------------------------

    /**
     * Materials for a gabled roof: stairs for the slopes, a slab for the ridge
     * and a block to infill the gable ends.
     */
    private record Roof(Material stairs, Material slab, Material block) {
        /**
         * The default roof for building() calls without a Roof argument.
         */
        static final Roof ACACIA = new Roof(Material.ACACIA_STAIRS, Material.ACACIA_SLAB, Material.ACACIA_PLANKS);
        static final Roof DARK = new Roof(Material.DARK_OAK_STAIRS, Material.DARK_OAK_SLAB, Material.DARK_OAK_PLANKS);
        static final Roof SPRUCE = new Roof(Material.SPRUCE_STAIRS, Material.SPRUCE_SLAB, Material.SPRUCE_PLANKS);
        static final Roof STONE = new Roof(Material.STONE_BRICK_STAIRS, Material.STONE_BRICK_SLAB, Material.STONE_BRICKS);
        static final Roof NETHER = new Roof(Material.NETHER_BRICK_STAIRS, Material.NETHER_BRICK_SLAB,
                Material.NETHER_BRICKS);
        static final Roof DEEPSLATE = new Roof(Material.DEEPSLATE_BRICK_STAIRS, Material.DEEPSLATE_BRICK_SLAB,
                Material.DEEPSLATE_BRICKS);
    }

    /**
     * Acacia and brick appear twice each, so cottage() picks them at double the rate of dark oak
     * or spruce.
     */
    private static final Roof[] VILLAGE_ROOFS = {
            new Roof(Material.ACACIA_STAIRS, Material.ACACIA_SLAB, Material.ACACIA_PLANKS),
            new Roof(Material.ACACIA_STAIRS, Material.ACACIA_SLAB, Material.ACACIA_PLANKS),
            new Roof(Material.BRICK_STAIRS, Material.BRICK_SLAB, Material.BRICKS),
            new Roof(Material.BRICK_STAIRS, Material.BRICK_SLAB, Material.BRICKS),
            new Roof(Material.DARK_OAK_STAIRS, Material.DARK_OAK_SLAB, Material.DARK_OAK_PLANKS),
            new Roof(Material.SPRUCE_STAIRS, Material.SPRUCE_SLAB, Material.SPRUCE_PLANKS)
    };

    /**
     * The sentinel groundAt returns when a column has no solid block in its scan range.
     */
    private static final int NO_GROUND = Integer.MIN_VALUE;

    /**
     * A walled building with a pitched roof. {@code y} is the floor level; floors spread a
     * plinth down to cover uneven ground, walls rise {@code height - 1} blocks,
     * a peaked roof tops it, doors and windows cut the facades.
     */
    private void building(int x, int y, int z, int width, int height, int depth,
                          Material wall, Material trim, Material corner, Material floor) {
        // Callers without a roof get ACACIA.
        building(x, y, z, width, height, depth, wall, trim, corner, floor, Roof.ACACIA);
    }

    private void building(int x, int y, int z, int width, int height, int depth,
                          Material wall, Material trim, Material corner, Material floor,
                          Roof roof) {
        // Plinth + floor.
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                for (int dy = 0; dy > -5; dy--) {
                    final org.bukkit.block.Block block = world.getBlockAt(x + dx, y + dy, z + dz);
                    if (dy == 0) {
                        block.setType(floor, false);
                    } else if (block.getType() == Material.AIR) {
                        block.setType(Material.COBBLESTONE, false); // foundation
                    }
                }
            }
        }
        // Walls, corner posts, trim band.
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                // Walls and interior run from y + 1 to y + height - 1; the roof starts at y +
                // height.
                for (int dy = 1; dy < height; dy++) {
                    final boolean edge = dx == 0 || dz == 0 || dx == width - 1 || dz == depth - 1;
                    if (!edge) {
                        // The interior is cleared each level, removing terrain or trees inside the
                        // walls.
                        setFast(x + dx, y + dy, z + dz, Material.AIR); // hollow interior
                        continue;
                    }
                    final boolean isCorner = (dx == 0 || dx == width - 1) && (dz == 0 || dz == depth - 1);
                    Material material = isCorner ? corner : wall;
                    // The top wall level is the trim band. Corners keep their own material all the
                    // way up.
                    if (!isCorner && dy == height - 1) {
                        material = trim;
                    } else if (!isCorner && (dy == 2 || dy == 3) && (dx % 3 == 1 || dz % 3 == 1)) {
                        material = Material.GLASS_PANE; // windows
                    }
                    setFast(x + dx, y + dy, z + dz, material);
                }
            }
        }
        // Door (front, north side) — leave the opening cut regardless.
        final int doorX = x + width / 2;
        setFast(doorX, y + 1, z, Material.AIR);
        setFast(doorX, y + 2, z, Material.AIR);
        // The lantern at y + 3 goes in the wall above the two-high opening.
        setFast(doorX, y + 3, z, Material.LANTERN);

        gableRoof(x, y + height, z, width, depth, roof);

        // A light inside.
        setFast(x + width / 2, y + height - 2, z + depth / 2, Material.LANTERN);
    }

    /**
     * Gabled roof with one block of overhang on every eave: stairs step inward a
     * level at a time from the two long eaves, the gable ends are infilled, and a
     * slab caps the crown — all read straight off the footprint, whatever size it is.
     */
    private void gableRoof(int x, int y, int z, int width, int depth, Roof roof) {
        final int overhang = 1;
        // The roof covers the footprint plus one block on each side.
        final int x0 = x - overhang, x1 = x + width - 1 + overhang;
        final int z0 = z - overhang, z1 = z + depth - 1 + overhang;
        // The pitch runs along z, so the depth with its overhang sets the span. Example: depth 13
        // gives span 15 and 7 steps.
        final int span = z1 - z0 + 1;
        final int steps = span / 2;
        for (int step = 0; step < steps; step++) {
            // Each step raises the stair one level and moves it one block inward from both long
            // sides.
            final int ry = y + step;
            for (int rx = x0; rx <= x1; rx++) {
                // Eaves: each stair faces up and inward, one rung higher per step.
                placeStairs(rx, ry, z0 + step, BlockFace.SOUTH, roof.stairs());
                placeStairs(rx, ry, z1 - step, BlockFace.NORTH, roof.stairs());
                // Gable ends: fill from the soffit up so the roof is closed off.
                if (rx == x0 || rx == x1) {
                    for (int fill = ry - 1; fill > y - 1; fill--) {
                        for (int fz = z0 + step; fz <= z1 - step; fz++) {
                            setFast(rx, fill, fz, roof.block());
                        }
                    }
                }
            }
        }
        // Ridgeline capped by a slab along the crown.
        final int ridgeY = y + steps;
        for (int rx = x0; rx <= x1; rx++) {
            // An odd span leaves a single ridge row; an even span leaves none, because z0 + steps
            // exceeds z1 - steps and the loop does not run.
            for (int rz = z0 + steps; rz <= z1 - steps; rz++) {
                final org.bukkit.block.Block block = world.getBlockAt(rx, ridgeY, rz);
                block.setType(roof.slab(), false);
                if (block.getBlockData() instanceof org.bukkit.block.data.type.Slab slab) {
                    // Bottom slabs keep the ridge flush with the top of the stairs below.
                    slab.setType(org.bukkit.block.data.type.Slab.Type.BOTTOM);
                    block.setBlockData(slab, false);
                }
            }
        }
    }

    /** Support posts at the four corners of a footprint. */
    private void pillars(int x, int y, int z, int width, int depth, int height,
                         Material material) {
        // dx takes only 0 and width - 1, and dz only 0 and depth - 1. A width or depth of 1 makes
        // the step zero and the loop never ends.
        for (int dx = 0; dx < width; dx += width - 1) {
            for (int dz = 0; dz < depth; dz += depth - 1) {
                for (int dy = 1; dy <= height; dy++) {
                    setFast(x + dx, y + dy, z + dz, material);
                }
            }
        }
    }

    /** A market stall: corner posts, a woollen canopy, a counter. */
    private void stall(int x, int y, int z) {
        final Material[] awnings = {
                Material.RED_WOOL, Material.YELLOW_WOOL, Material.LIME_WOOL,
                Material.LIGHT_BLUE_WOOL, Material.ORANGE_WOOL};
        // One awning colour per stall.
        final Material awning = awnings[random.nextInt(awnings.length)];
        for (int dx = 0; dx < 5; dx++) {
            for (int dz = 0; dz < 5; dz++) {
                setFast(x + dx, y, z + dz, Material.SPRUCE_PLANKS); // counter floor
                setFast(x + dx, y + 4, z + dz, awning);             // canopy
            }
        }
        // Posts at the four corners of the 5×5 plot, 3 high, under the canopy at y + 4.
        for (int dx = 0; dx < 5; dx += 4) {
            for (int dz = 0; dz < 5; dz += 4) {
                for (int dy = 1; dy <= 3; dy++) {
                    setFast(x + dx, y + dy, z + dz, Material.OAK_FENCE);
                }
            }
        }
        // Counter face.
        for (int dx = 1; dx < 4; dx++) {
            setFast(x + dx, y + 1, z, Material.SPRUCE_SLAB);
        }
    }

    /** A small varied cottage — size, palette and roof all rolled. */
    private void cottage(int x, int y, int z) {
        // Width and depth are each 7–10, height 5–7.
        final int width = 7 + random.nextInt(4);
        final int depth = 7 + random.nextInt(4);
        final int height = 5 + random.nextInt(3);
        final Material[][] walls = {
                {Material.OAK_PLANKS, Material.OAK_LOG},
                {Material.WHITE_TERRACOTTA, Material.DARK_OAK_LOG},
                {Material.SPRUCE_PLANKS, Material.SPRUCE_LOG},
                {Material.STONE_BRICKS, Material.DARK_OAK_LOG},
                {Material.WHITE_TERRACOTTA, Material.SPRUCE_LOG}};
        // Corner posts and the trim band share the pair's second material.
        final Material[] pair = walls[random.nextInt(walls.length)];
        // VILLAGE_ROOFS has repeated entries, which weights the draw.
        final Roof roof = VILLAGE_ROOFS[random.nextInt(VILLAGE_ROOFS.length)];
        building(x, y, z, width, height, depth, pair[0], pair[1], pair[1],
                Material.SPRUCE_PLANKS, roof);
        // Sometimes a pair of fence posts flanking the door.
        if (random.nextBoolean()) {
            setFast(x + width / 2 - 1, y + 1, z - 1, Material.OAK_FENCE);
            setFast(x + width / 2 + 1, y + 1, z - 1, Material.OAK_FENCE);
        }
    }

    /** A burial ground of scattered headstones with a small chapel in the middle. */
    private void graveyard(int x, int y, int z) {
        for (int i = 0; i < 18; i++) {
            // Headstones are spread over a 26×26 square. Each marks its plot with podzol.
            final int gx = x + random.nextInt(26) - 13;
            final int gz = z + random.nextInt(26) - 13;
            // The ground is not checked; a void column yields a y far below the world, which
            // setFast discards.
            final int gy = groundAt(gx, gz);
            setFast(gx, gy, gz, Material.PODZOL);
            setFast(gx, gy + 1, gz, Material.COBBLESTONE_WALL);
            setFast(gx, gy + 2, gz, Material.STONE_BRICK_SLAB);
        }
        // The chapel is a 9×9 building centred on (x, z), at the given y.
        building(x - 4, y, z - 4, 9, 5, 9, Material.MOSSY_COBBLESTONE,
                Material.MOSSY_STONE_BRICKS, Material.STONE_BRICKS, Material.POLISHED_ANDESITE);
        // Soul lanterns among the headstones.
        for (int i = 0; i < 10; i++) {
            final int fx = x + random.nextInt(20) - 10;
            final int fz = z + random.nextInt(20) - 10;
            setFast(fx, groundAt(fx, fz) + 1, fz, Material.SOUL_LANTERN);
        }
    }

    /** A stone fountain: basin, central column, jets. */
    private void fountain(int x, int y, int z) {
        // Rim at radius 5–6 around a radius-4 water disc. The water fills the basin at level y, so
        // the radius 5–6 ring stays.
        ring(x, y, z, 5, 6, Material.POLISHED_ANDESITE); // basin rim blocks
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (dx * dx + dz * dz <= 16) {
                    setFast(x + dx, y, z + dz, Material.WATER);
                }
            }
        }
        // Central column.
        for (int dy = 1; dy <= 3; dy++) {
            // Column radius: 2 - 1/3 = 2 at dy 1 and 2 - 2/3 = 2 at dy 2, by integer division. dy
            // 3 is forced to 1.
            disc(x, y + dy, z, dy == 3 ? 1 : 2 - dy / 3, Material.CHISELED_QUARTZ_BLOCK);
        }
        // The water block on top, with physics off, stays as a single block rather than a jet.
        setFast(x, y + 4, z, Material.WATER);
        // Four lantern posts on the rim.
        for (int dy = 1; dy <= 3; dy++) {
            // The four posts stand on the rim at the cardinal points.
            setFast(x + 5, y + dy, z, Material.POLISHED_ANDESITE);
            setFast(x - 5, y + dy, z, Material.POLISHED_ANDESITE);
            setFast(x, y + dy, z + 5, Material.POLISHED_ANDESITE);
            setFast(x, y + dy, z - 5, Material.POLISHED_ANDESITE);
        }
        setFast(x + 5, y + 4, z, Material.LANTERN);
        setFast(x - 5, y + 4, z, Material.LANTERN);
        setFast(x, y + 4, z + 5, Material.LANTERN);
        setFast(x, y + 4, z - 5, Material.LANTERN);
    }

    /** An oak post with a lantern on top. */
    private void lampPost(int x, int y, int z) {
        // Callers pass groundAt directly; this skips void columns.
        if (y == NO_GROUND) {
            return;
        }
        for (int dy = 1; dy <= 4; dy++) {
            setFast(x, y + dy, z, Material.OAK_FENCE);
        }
        setFast(x, y + 5, z, Material.LANTERN);
    }

    /** A timbered mine entrance: dark opening flanked by log props. */
    private void mineEntrance(int x, int y, int z) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                // The frame is the two side columns (|dx| = 3) and the lintel at dy = 4. The 5×4
                // inside is cleared.
                final boolean frame = Math.abs(dx) == 3 || dy == 4;
                setFast(x + dx, y + dy, z, frame ? Material.OAK_LOG : Material.AIR);
            }
        }
        // A short adit leading in with occasional support beams.
        for (int depth = 1; depth <= 14; depth++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = 0; dy <= 3; dy++) {
                    setFast(x + dx, y + dy, z - depth, Material.AIR);
                }
            }
            // Every fourth block along gets props at the tunnel walls and a lantern under the
            // ceiling.
            if (depth % 4 == 0) {
                for (int dy = 0; dy <= 3; dy++) {
                    setFast(x - 2, y + dy, z - depth, Material.OAK_LOG);
                    setFast(x + 2, y + dy, z - depth, Material.OAK_LOG);
                }
                setFast(x, y + 3, z - depth, Material.LANTERN);
            }
        }
    }

    /** A carved mine tunnel along a direction, with rails, props and lanterns. */
    private void tunnel(int x, int y, int z, int dirX, int dirZ, int length, int width, int height) {
        for (int step = 0; step < length; step++) {
            final int cx = x + dirX * step;
            final int cz = z + dirZ * step;
            // Tunnels dip gently downwards.
            final int cy = y - step / 6;
            // width / 2 on either side, so width 3 carves 3 blocks across and width 4 carves 5.
            for (int dx = -width / 2; dx <= width / 2; dx++) {
                for (int dy = 0; dy < height; dy++) {
                    for (int dz = -width / 2; dz <= width / 2; dz++) {
                        // For a z-direction tunnel the across-axis is x, and the inner dz loop
                        // repeats the same cell.
                        if (dirX != 0) {
                            setFast(cx, cy + dy, cz + dx, Material.AIR);
                        } else {
                            setFast(cx + dx, cy + dy, cz, Material.AIR);
                        }
                    }
                }
            }
            if (step % 6 == 0) {
                // A lantern every 6 steps, hanging from the top carved level.
                setFast(cx, cy + height - 1, cz, Material.LANTERN);
                // Fences mark the walls only for x-direction tunnels.
                if (dirX != 0) {
                    setFast(cx, cy, cz - width / 2, Material.OAK_FENCE);
                    setFast(cx, cy, cz + width / 2, Material.OAK_FENCE);
                }
            }
            if (step % 2 == 0) {
                // Rails sit one below the carved floor, on every other step.
                setFast(cx, cy - 1, cz, Material.RAIL);
            }
        }
    }

    /** A domed cavern carved out around a centre, with torches. */
    private void cavern(int x, int y, int z, int radius, int height) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius) {
                    continue;
                }
                // The dome height falls from height at the centre to height · 0.375 at the rim.
                // With height 7: 7 in the middle, 2 at the edge.
                final int localHeight = (int) (height * (1.0 - d / radius / 1.6));
                for (int dy = 0; dy < localHeight; dy++) {
                    setFast(x + dx, y + dy, z + dz, Material.AIR);
                }
                // Floor.
                setFast(x + dx, y - 1, z + dz, Material.STONE);
            }
        }
        for (int i = 0; i < 24; i++) {
            final int lx = x + random.nextInt(radius * 2) - radius;
            final int lz = z + random.nextInt(radius * 2) - radius;
            // Torches are placed at floor level at random spots in the bounding square, including
            // spots outside the disc.
            setFast(lx, y, lz, Material.TORCH);
        }
    }

    /** A ladder down a shaft, backed by a stone column. */
    private void ladder(int x, int y, int z, int depth) {
        for (int dy = 0; dy < depth; dy++) {
            // The stone backing sits on the ladder's east side (x + 1), matching the WEST facing
            // below.
            final org.bukkit.block.Block backing = world.getBlockAt(x + 1, y - dy, z);
            backing.setType(Material.STONE, false);
            final org.bukkit.block.Block ladderBlock = world.getBlockAt(x, y - dy, z);
            ladderBlock.setType(Material.LADDER, false);
            if (ladderBlock.getBlockData() instanceof org.bukkit.block.data.Directional dir) {
                // The ladder faces west, away from its backing block.
                dir.setFacing(BlockFace.WEST);
                ladderBlock.setBlockData(dir, false);
            }
        }
    }

    /** A small chunk of ore scattered around a centre. */
    private void oreVein(int x, int y, int z, Material ore, int size) {
        // Size is the number of placement attempts, not the number of blocks. Repeats on the same
        // cell count, so a vein can come out smaller.
        for (int i = 0; i < size; i++) {
            final int ox = x + random.nextInt(3) - 1;
            final int oy = y + random.nextInt(3) - 1;
            final int oz = z + random.nextInt(3) - 1;
            final org.bukkit.block.Block block = world.getBlockAt(ox, oy, oz);
            // Air is never turned into ore, so veins stay embedded and never float in carved
            // space.
            if (block.getType() != Material.AIR) {
                block.setType(ore, false);
            }
        }
    }

    /** A portal-frame ring with a coloured core, one per dungeon floor. */
    private void portalFrame(int x, int y, int z, int floor) {
        final Material frame = Material.POLISHED_DEEPSLATE;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 0; dy <= 5; dy++) {
                // The frame is a 5-wide, 6-high outline in the x–y plane at fixed z.
                final boolean edge = Math.abs(dx) == 2 || dy == 0 || dy == 5;
                setFast(x + dx, y + dy, z, edge ? frame : Material.AIR);
            }
        }
        // A stained-glass core, coloured per floor.
        final Material core = switch (floor) {
            case 1 -> Material.LIME_STAINED_GLASS;
            case 2 -> Material.LIGHT_BLUE_STAINED_GLASS;
            case 3 -> Material.YELLOW_STAINED_GLASS;
            case 4 -> Material.ORANGE_STAINED_GLASS;
            case 5 -> Material.RED_STAINED_GLASS;
            case 6 -> Material.PURPLE_STAINED_GLASS;
            default -> Material.BLACK_STAINED_GLASS;
        };
        // The coloured core fills the 3×4 opening that the frame loop left as air.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 1; dy <= 4; dy++) {
                setFast(x + dx, y + dy, z, core);
            }
        }
        // The light sits one above the top frame bar.
        setFast(x, y + 6, z, Material.SEA_LANTERN);
    }

    /** A hollow geode: a calcite shell lined with a gem layer. */
    private void geode(int x, int y, int z, int radius, Material gem) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    final double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (d > radius) {
                        continue;
                    }
                    // The outermost 1-block shell is calcite, the next 1-block shell is gem, and
                    // the rest is hollow. The sphere overwrites everything inside it.
                    final Material m = d > radius - 1
                            ? Material.CALCITE
                            : (d > radius - 2 ? gem : Material.AIR);
                    setFast(x + dx, y + dy, z + dz, m);
                }
            }
        }
    }

    /** A chorus plant stalk topped with a flower. */
    private void chorusPlant(int x, int y, int z) {
        // The stalk is 3–6 blocks tall, topped with the flower.
        final int height = 3 + random.nextInt(4);
        for (int dy = 0; dy < height; dy++) {
            setFast(x, y + dy, z, Material.CHORUS_PLANT);
        }
        setFast(x, y + height, z, Material.CHORUS_FLOWER);
    }

    /** A rounded blob of a single block type (glowstone clusters, floating islets). */
    private void blob(int x, int y, int z, int radius, Material material) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The vertical term is weighted by 1.7, so the blob is squashed to about 0.77
                    // of its radius top to bottom. Example: radius 2 reaches dy ±1 only.
                    if (Math.sqrt(dx * dx + dy * dy * 1.7 + dz * dz) <= radius) {
                        setFast(x + dx, y + dy, z + dz, material);
                    }
                }
            }
        }
    }

    /** A round pond dug a couple of blocks deep. */
    private void pond(int cx, int y, int cz, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius) {
                    continue;
                }
                // Each column is dug down from its own ground, following the terrain.
                final int gy = groundAt(cx + dx, cz + dz);
                if (gy == NO_GROUND) {
                    continue;
                }
                // The inner half is 3 deep and the outer part 2 deep, with the bottom level always
                // sand.
                final int depth = d < radius * 0.5 ? 3 : 2;
                for (int dy = 0; dy < depth; dy++) {
                    setFast(cx + dx, gy - dy, cz + dz,
                            dy == depth - 1 ? Material.SAND : Material.WATER);
                }
                // The outermost 1.5 blocks of radius become sand at the surface, replacing the
                // water there to form a shore.
                if (d > radius - 1.5) {
                    setFast(cx + dx, gy, cz + dz, Material.SAND);
                }
            }
        }
    }

    /** Rows of a mature crop, with a water row in every five. */
    private void cropField(int x, int y, int z, int width, int depth, Material crop) {
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                final int gx = x + dx, gz = z + dz;
                // There is no check for void. Columns with no ground get a y far below the world,
                // and setFast drops their blocks, apart from the crop block read directly at gy +
                // 1.
                final int gy = groundAt(gx, gz);
                // Water on every fifth column along x (dx = 2, 7, 12), as in cropRows.
                if (dx % 5 == 2) {
                    setFast(gx, gy, gz, Material.WATER);
                    continue;
                }
                setFast(gx, gy, gz, crop == Material.NETHER_WART
                        ? Material.SOUL_SAND : Material.FARMLAND);
                final org.bukkit.block.Block above = world.getBlockAt(gx, gy + 1, gz);
                above.setType(crop, false);
                if (above.getBlockData() instanceof org.bukkit.block.data.Ageable a) {
                    a.setAge(a.getMaximumAge());
                    above.setBlockData(a, false);
                }
            }
        }
    }

    /** A scattered patch of a block placed on the ground over an area. */
    private void patch(int x, int y, int z, int width, int depth, Material block) {
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                // 35% of cells are skipped, one draw per cell.
                if (random.nextDouble() < 0.35) {
                    continue;
                }
                final int gx = x + dx, gz = z + dz;
                if (!hasGround(gx, gz)) {
                    continue;
                }
                // The block sits one above the ground, replacing anything there.
                setFast(gx, groundAt(gx, gz) + 1, gz, block);
            }
        }
    }

    /** A fenced rectangle with a gate on the north side. */
    private void fenceRect(int x, int y, int z, int width, int depth) {
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                // Only the perimeter gets fence.
                final boolean edge = dx == 0 || dz == 0 || dx == width - 1 || dz == depth - 1;
                if (!edge) {
                    continue;
                }
                final int gx = x + dx, gz = z + dz;
                if (hasGround(gx, gz)) {
                    setFast(gx, groundAt(gx, gz) + 1, gz, Material.OAK_FENCE);
                }
            }
        }
        // The gate replaces the fence at the middle of the north side, one above the ground.
        setFast(x + width / 2, groundAt(x + width / 2, z) + 1, z, Material.OAK_FENCE_GATE);
    }

    /** A straight road out from a centre along a direction, kerbed with slabs. */
    private void road(int x, int y, int z, int dirX, int dirZ, int length, Material surface) {
        // Steps 0–5 are skipped so each road begins 6 blocks out from the centre.
        for (int step = 6; step < length; step++) {
            final int cx = x + dirX * step;
            final int cz = z + dirZ * step;
            for (int side = -2; side <= 2; side++) {
                // The road is 5 wide across its direction, with slab kerbs on the outer pair.
                final int rx = cx + (dirX == 0 ? side : 0);
                final int rz = cz + (dirZ == 0 ? side : 0);
                final int gy = groundAt(rx, rz);
                if (gy == NO_GROUND) {
                    continue;
                }
                setFast(rx, gy, rz, Math.abs(side) == 2 ? Material.STONE_BRICK_SLAB : surface);
                // Only one block of air is cleared above the road, enough for items lying on the
                // surface.
                setFast(rx, gy + 1, rz, Material.AIR);
            }
        }
    }

    /** A filled disc of a single block type. */
    private void disc(int x, int y, int z, int radius, Material material) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Inclusive integer disc. Radius 0 places just the centre block.
                if (dx * dx + dz * dz <= radius * radius) {
                    setFast(x + dx, y, z + dz, material);
                }
            }
        }
    }

    /** A ring between two radii. */
    private void ring(int x, int y, int z, int inner, int outer, Material material) {
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                final double d = Math.sqrt(dx * dx + dz * dz);
                // Both bounds are inclusive, so inner 5 and outer 6 covers distances 5.0 to 6.0.
                if (d < inner || d > outer) {
                    continue;
                }
                setFast(x + dx, y, z + dz, material);
            }
        }
    }

    /** Places a stairs block facing the given direction. */
    private void placeStairs(int x, int y, int z, BlockFace facing, Material material) {
        final org.bukkit.block.Block block = world.getBlockAt(x, y, z);
        block.setType(material, false);
        if (block.getBlockData() instanceof org.bukkit.block.data.type.Stairs stairs) {
            stairs.setFacing(facing);
            // Bottom half, so the stair's full block faces down. This is the same for roofs and
            // benches.
            stairs.setHalf(org.bukkit.block.data.Bisected.Half.BOTTOM);
            block.setBlockData(stairs, false);
        }
    }

    // ------------------------------------------------------------------
    // Trees
    // ------------------------------------------------------------------

    private enum TreeKind { OAK, BIRCH, SPRUCE, JUNGLE, DARK_OAK, ACACIA }

    /** Drops trees of one kind at random spots within the zone. */
    private void scatterTrees(Zone zone, int count, TreeKind kind) {
        for (int i = 0; i < count; i++) {
            final int tx = zone.x() + random.nextInt(zone.radius() * 2) - zone.radius();
            final int tz = zone.z() + random.nextInt(zone.radius() * 2) - zone.radius();
            // Keep trees off the centre and the rim.
            final double d = Math.sqrt(Math.pow(tx - zone.x(), 2) + Math.pow(tz - zone.z(), 2));
            // Trees keep at least 20 blocks from the centre and 6 from the rim.
            if (d > zone.radius() - 6 || d < 20) {
                continue;
            }
            if (!hasGround(tx, tz)) {
                continue;
            }
            // No grass check here, unlike forestRing, so these trees stand on whatever top block
            // there is.
            tree(tx, groundAt(tx, tz) + 1, tz, kind);
        }
    }

    /**
     * Plants mixed trees on open grass in a ring between {@code inner} and
     * {@code outer} blocks from the zone's centre.
     */
    private void forestRing(Zone zone, int inner, int outer, int count) {
        final TreeKind[] kinds = {TreeKind.OAK, TreeKind.OAK, TreeKind.BIRCH,
                TreeKind.DARK_OAK, TreeKind.SPRUCE};
        for (int i = 0; i < count; i++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            // The square root spreads the trees evenly over the ring's area.
            final double radius = inner + (outer - inner) * Math.sqrt(random.nextDouble());
            final int tx = zone.x() + (int) (Math.cos(angle) * radius);
            final int tz = zone.z() + (int) (Math.sin(angle) * radius);
            if (!hasGround(tx, tz)) {
                continue;
            }
            final int gy = groundAt(tx, tz);
            // groundAt skips leaves, so a column under a canopy reports the ground below it. If
            // that is grass, a second tree can grow into the first one's crown.
            if (world.getBlockAt(tx, gy, tz).getType() != Material.GRASS_BLOCK) {
                continue; // a path or field, not woodland
            }
            tree(tx, gy + 1, tz, kinds[random.nextInt(kinds.length)]);
        }
    }

    /** Plants {@code radius / 2} trees of one kind within {@code radius} of a point. */
    private void grove(int x, int y, int z, int radius, TreeKind kind) {
        // Tree count is half the radius. The disc and ground rejections below can reduce it
        // further.
        final int count = radius / 2;
        for (int i = 0; i < count; i++) {
            final int tx = x + random.nextInt(radius * 2) - radius;
            final int tz = z + random.nextInt(radius * 2) - radius;
            if ((tx - x) * (tx - x) + (tz - z) * (tz - z) > radius * radius) {
                continue;
            }
            if (!hasGround(tx, tz)) {
                continue;
            }
            tree(tx, groundAt(tx, tz) + 1, tz, kind);
        }
    }

    /**
     * A grown tree with a trunk and a leaf canopy: conical for spruces, a
     * two-by-two trunk with a wide crown for dark oaks, a rounded crown otherwise.
     */
    private void tree(int x, int y, int z, TreeKind kind) {
        // All three switches are over the enum, so a new TreeKind must be added to each.
        final Material log = switch (kind) {
            case OAK -> Material.OAK_LOG;
            case BIRCH -> Material.BIRCH_LOG;
            case SPRUCE -> Material.SPRUCE_LOG;
            case JUNGLE -> Material.JUNGLE_LOG;
            case DARK_OAK -> Material.DARK_OAK_LOG;
            case ACACIA -> Material.ACACIA_LOG;
        };
        final Material leaves = switch (kind) {
            case OAK -> Material.OAK_LEAVES;
            case BIRCH -> Material.BIRCH_LEAVES;
            case SPRUCE -> Material.SPRUCE_LEAVES;
            case JUNGLE -> Material.JUNGLE_LEAVES;
            case DARK_OAK -> Material.DARK_OAK_LEAVES;
            case ACACIA -> Material.ACACIA_LEAVES;
        };
        final int height = switch (kind) {
            // Trunk heights: spruce 8–13, jungle 9–15, dark oak 7–9, others 5–7.
            case SPRUCE -> 8 + random.nextInt(6);
            case JUNGLE -> 9 + random.nextInt(7);
            case DARK_OAK -> 7 + random.nextInt(3);
            default -> 5 + random.nextInt(3);
        };
        // Trunks overwrite whatever is in their way. Leaves go only into air, so they never
        // replace a trunk.
        for (int dy = 0; dy < height; dy++) {
            setFast(x, y + dy, z, log);
        }

        if (kind == TreeKind.SPRUCE) {
            for (int layer = 0; layer < height - 2; layer++) {
                final int ly = y + height - 1 - layer;
                // Layers count down from the trunk top. Radius is min(3, layer / 2): 0 for layers
                // 0–1, 1 for 2–3, 2 for 4–5, then 3.
                final int r = Math.min(3, layer / 2);
                // Layer 1 (radius 0) is skipped, which gives the tip its taper.
                if (r == 0 && layer % 2 == 1) {
                    continue; // conical taper
                }
                leafDisc(x, ly, z, r, leaves);
            }
            // One leaf block crowns the trunk.
            setFast(x, y + height, z, leaves);
            return;
        }
        if (kind == TreeKind.DARK_OAK) {
            // The 2×2 trunk extends +x/+z from the given point, so its centre is half a block off
            // the canopy's axis.
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    for (int dy = 0; dy < height; dy++) {
                        setFast(x + dx, y + dy, z + dz, log);
                    }
                }
            }
            for (int dy = 0; dy <= 1; dy++) {
                // Canopy: radius 4 at the trunk top and radius 2 one above.
                leafDisc(x, y + height - 1 + dy, z, dy == 0 ? 4 : 2, leaves);
            }
            return;
        }
        // Canopy around the top of the trunk.
        for (int dy = -2; dy <= 1; dy++) {
            // The canopy is radius 2 from two below the trunk top through the level just above it,
            // then radius 1 one above that.
            final int r = dy <= -1 ? 2 : dy == 0 ? 2 : 1;
            leafDisc(x, y + height + dy, z, r, leaves);
        }
    }

    /** A wobbly-edged disc of leaves around a tree centre, placed only into air. */
    private void leafDisc(int x, int y, int z, int radius, Material leaves) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The +1 slightly widens the disc. Radius 2 takes cells with dx² + dz² <= 5, which
                // covers (±1, ±2) too.
                if (dx * dx + dz * dz > radius * radius + 1) {
                    continue;
                }
                // Each of the four exact corners is dropped with even chance, so canopies look
                // ragged. This only matters when the loosened test includes them, that is for
                // radius 0 or 1.
                if (Math.abs(dx) == radius && Math.abs(dz) == radius && random.nextBoolean()) {
                    continue;
                }
                final org.bukkit.block.Block block = world.getBlockAt(x + dx, y, z + dz);
                // Only air is filled, so leaves never overwrite trunks, terrain or other trees'
                // leaves.
                if (block.getType() == Material.AIR) {
                    block.setType(leaves, false);
                }
            }
        }
    }

    /** A nether tree: a fungal stem topped with coloured wart-block canopy. */
    private void netherTree(int x, int y, int z, boolean crimson) {
        final Material stem = crimson ? Material.CRIMSON_STEM : Material.WARPED_STEM;
        final Material wart = crimson ? Material.NETHER_WART_BLOCK : Material.WARPED_WART_BLOCK;
        // Stems are 5–10 tall.
        final int height = 5 + random.nextInt(6);
        for (int dy = 0; dy < height; dy++) {
            setFast(x, y + dy, z, stem);
        }
        for (int dy = -1; dy <= 1; dy++) {
            // The canopy is radius 3 level with the trunk's top and radius 2 above and below it.
            leafDisc(x, y + height + dy, z, dy == 0 ? 3 : 2, wart);
        }
        if (random.nextBoolean()) {
            // A shroomlight appears on half the trees, one block east of the stem, two below its
            // top.
            setFast(x + 1, y + height - 2, z, Material.SHROOMLIGHT);
        }
    }

    /** A giant mushroom: a stem topped with a red or brown cap. */
    private void giantMushroom(int x, int y, int z, boolean red) {
        // Stems are 4–7 tall. The cap has a radius-3 layer under a radius-2 one.
        final int height = 4 + random.nextInt(4);
        for (int dy = 0; dy < height; dy++) {
            setFast(x, y + dy, z, Material.MUSHROOM_STEM);
        }
        final Material cap = red ? Material.RED_MUSHROOM_BLOCK : Material.BROWN_MUSHROOM_BLOCK;
        leafDisc(x, y + height, z, 3, cap);
        leafDisc(x, y + height + 1, z, 2, cap);
    }

    /** Sprinkles flowers and grass on open grass blocks. */
    private void scatterFlowers(Zone zone, int count) {
        // SHORT_GRASS appears three times, so it is three times as likely as any single flower.
        final Material[] flowers = {
                Material.POPPY, Material.DANDELION, Material.SHORT_GRASS, Material.SHORT_GRASS,
                Material.SHORT_GRASS, Material.AZURE_BLUET, Material.OXEYE_DAISY,
                Material.CORNFLOWER, Material.ALLIUM, Material.RED_TULIP, Material.ORANGE_TULIP,
                Material.WHITE_TULIP};
        for (int i = 0; i < count; i++) {
            final int fx = zone.x() + random.nextInt(zone.radius() * 2) - zone.radius();
            final int fz = zone.z() + random.nextInt(zone.radius() * 2) - zone.radius();
            // Each sample is its own column. A void column is skipped.
            final int fy = groundAt(fx, fz);
            if (fy == NO_GROUND) {
                continue;
            }
            final org.bukkit.block.Block ground = world.getBlockAt(fx, fy, fz);
            final org.bukkit.block.Block above = world.getBlockAt(fx, fy + 1, fz);
            // Only grass with air directly above, so paths, paving and anything already planted
            // are left alone.
            if (ground.getType() == Material.GRASS_BLOCK && above.getType() == Material.AIR) {
                above.setType(flowers[random.nextInt(flowers.length)], false);
            }
        }
    }

    /** Y of the topmost solid block at a column, or {@link #NO_GROUND}. */
    private int groundAt(int x, int z) {
        // The scan covers y from 200 down to 41. Ground above 200 or at or below 40 is not seen,
        // and such a column reads as NO_GROUND.
        for (int y = 200; y > 40; y--) {
            final Material type = world.getBlockAt(x, y, z).getType();
            // Water and any *_LEAVES block count as not ground, so ponds report their bed and
            // trees report the soil under them.
            if (type != Material.AIR && type != Material.WATER
                    && !type.name().endsWith("_LEAVES")) {
                return y;
            }
        }
        return NO_GROUND;
    }

    private boolean hasGround(int x, int z) {
        // A full scan per call. Callers that also need the height call groundAt again.
        return groundAt(x, z) != NO_GROUND;
    }

    private void setFast(int x, int y, int z, Material material) {
        // Writes outside the world's build range are dropped without error. Many callers rely on
        // this when a y is computed from NO_GROUND.
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
            return;
        }
        // Physics is off, so water and lava do not flow, crops and ladders stay without support,
        // and neighbouring blocks are not updated.
        world.getBlockAt(x, y, z).setType(material, false);
    }
}
