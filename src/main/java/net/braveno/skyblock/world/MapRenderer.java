/*
 * Turns the blocks around a zone's centre into a shaded top-down PNG saved under the plugin's data
 * folder. The constructor fills a material-to-colour palette once. Render then makes two passes
 * over a square of columns. The first finds each column's highest non-air block, its colour and
 * its height. The second paints each column as a scale-by-scale block whose brightness depends on
 * the slope to its north-west neighbour and on its height within the scanned range.
 */
package net.braveno.skyblock.world;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.braveno.skyblock.SkyblockPlugin;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Renders a zone into a top-down PNG: for every column in the zone, take its
 * topmost block, colour it from a block palette, and shade it by the height
 * difference to its NW neighbour and by its overall height, so the terrain
 * reads as relief rather than a flat flood.
 */
public final class MapRenderer {

    private final SkyblockPlugin plugin;
    /**
     * Filled only in the constructor and read in render. Values are 0xRRGGBB with no alpha, so
     * every entry is non-negative, which render relies on to tell real colours from the -1
     * empty-column mark.
     */
    private final Map<Material, Integer> palette = new HashMap<>();

    public MapRenderer(SkyblockPlugin plugin) {
        this.plugin = plugin;
        buildPalette();
    }

    /**
     * A name the running server doesn't recognise makes matchMaterial return null and is skipped,
     * so the palette holds only materials that exist here; a name given twice keeps its last
     * colour.
     */
    private void put(String material, int rgb) {
        Material m = Material.matchMaterial(material);
        if (m != null) palette.put(m, rgb);
    }

    private void buildPalette() {
        put("GRASS_BLOCK", 0x5D9A3E); put("DIRT", 0x8A6440); put("COARSE_DIRT", 0x7A5636); put("PODZOL", 0x5B3F1E);
        put("STONE", 0x8C8C8C); put("COBBLESTONE", 0x7E7E7E); put("MOSSY_COBBLESTONE", 0x6E7D5E);
        put("ANDESITE", 0x92918D); put("POLISHED_ANDESITE", 0xA0A09C); put("SMOOTH_STONE", 0xA3A3A3);
        put("STONE_BRICKS", 0x7B7B7B); put("CHISELED_STONE_BRICKS", 0x767676); put("CRACKED_STONE_BRICKS", 0x717171);
        put("DEEPSLATE", 0x4B4B50); put("DEEPSLATE_BRICKS", 0x3F3F45); put("DEEPSLATE_TILES", 0x37373C);
        put("POLISHED_DEEPSLATE", 0x484850); put("CRACKED_DEEPSLATE_BRICKS", 0x3A3A40);
        put("SAND", 0xDBD3A0); put("RED_SAND", 0xBE6B2E); put("SANDSTONE", 0xD9D0A5); put("GRAVEL", 0x8A8685);
        put("WATER", 0x3F6FBF); put("LAVA", 0xE2643A); put("ICE", 0x9EC5F0); put("PACKED_ICE", 0x8DB8EA); put("BLUE_ICE", 0x74A8E3);
        put("SNOW_BLOCK", 0xF0F5F5); put("OAK_LOG", 0x6B5433); put("BIRCH_LOG", 0xC9BE93);
        put("SPRUCE_LOG", 0x53381E); put("JUNGLE_LOG", 0x8A6A44); put("DARK_OAK_LOG", 0x3E2A15);
        put("ACACIA_LOG", 0x9A5B33);
        put("OAK_LEAVES", 0x4A8B2C); put("BIRCH_LEAVES", 0x74A34A); put("SPRUCE_LEAVES", 0x2F5C2A);
        put("JUNGLE_LEAVES", 0x3D8B24); put("DARK_OAK_LEAVES", 0x2E6B1E); put("ACACIA_LEAVES", 0x6E9B3A);
        put("OAK_PLANKS", 0xA0813F); put("SPRUCE_PLANKS", 0x6B4E2E); put("DARK_OAK_PLANKS", 0x42301A); put("OAK_SLAB", 0xA0813F);
        put("STRIPPED_SPRUCE_LOG", 0x8A6642);
        put("SPRUCE_FENCE", 0x6B4E2E); put("OAK_FENCE", 0x9A7B3D); put("OAK_FENCE_GATE", 0x9A7B3D);
        put("GLASS", 0xC8E3E8); put("GLASS_PANE", 0xC8E3E8); put("LANTERN", 0xF2C560); put("SOUL_LANTERN", 0x63D6C8);
        put("SEA_LANTERN", 0xD8E8DE); put("TORCH", 0xF7D77A); put("CAMPFIRE", 0xD4763A);
        put("END_STONE", 0xDDDCA6); put("END_STONE_BRICKS", 0xCFCE9B);
        put("OBSIDIAN", 0x14101F); put("BEDROCK", 0x555555);
        put("CHORUS_PLANT", 0x6B4A6B); put("CHORUS_FLOWER", 0x9A7B9A);
        put("NETHERRACK", 0x6B2A2A); put("CRIMSON_NYLIUM", 0x8A2B2B); put("WARPED_NYLIUM", 0x1B6B62);
        put("NETHER_BRICKS", 0x2E1519); put("RED_NETHER_BRICKS", 0x4A0C10); put("BASALT", 0x4A4952);
        put("CRIMSON_STEM", 0x6A2E3E); put("WARPED_STEM", 0x2A6A62); put("NETHER_WART_BLOCK", 0x731A1A);
        put("WARPED_WART_BLOCK", 0x167E75); put("SHROOMLIGHT", 0xF0A040); put("GLOWSTONE", 0xE8C56B);
        put("NETHER_BRICK_FENCE", 0x2E1519);
        put("MYCELIUM", 0x6F6265); put("MUSHROOM_STEM", 0xC9C1B4); put("RED_MUSHROOM_BLOCK", 0xC42B25);
        put("BROWN_MUSHROOM_BLOCK", 0x9A6B4A);
        put("CACTUS", 0x4C8B33); put("DEAD_BUSH", 0x8A6B3A); put("MOSS_BLOCK", 0x5A7A31); put("MOSS_CARPET", 0x5A7A31);
        put("GLOW_LICHEN", 0x7A9A6A); put("DRIPSTONE_BLOCK", 0x8A6E5E); put("CALCITE", 0xDFDFD6);
        put("AMETHYST_BLOCK", 0x9A66D0); put("EMERALD_BLOCK", 0x21C24A); put("DIAMOND_BLOCK", 0x5FDBD2);
        put("REDSTONE_BLOCK", 0xC61E1E); put("LAPIS_BLOCK", 0x2A50B0);
        put("GOLD_ORE", 0xB59A54); put("IRON_ORE", 0xA08A78); put("COAL_ORE", 0x5A5A5A);
        put("DIAMOND_ORE", 0x7FBFC0); put("LAPIS_ORE", 0x5B6F9E); put("EMERALD_ORE", 0x5A9A68);
        put("PRISMARINE", 0x67A69A);
        put("WHEAT", 0xC7B255); put("CARROTS", 0xE07A20); put("POTATOES", 0xC9B95E); put("BEETROOTS", 0xA23A2E);
        put("NETHER_WART", 0x8A1F26);
        put("FARMLAND", 0x6B4A2E); put("SOUL_SAND", 0x5A463A); put("MELON", 0x6DA02E); put("PUMPKIN", 0xD07A18);
        put("SUGAR_CANE", 0x9ACB70); put("HAY_BLOCK", 0xC9A72B);
        put("RED_TERRACOTTA", 0x8E3A24); put("WHITE_TERRACOTTA", 0xD1B1A1); put("TERRACOTTA", 0x9A6249);
        put("RED_WOOL", 0xA32B2B); put("GREEN_WOOL", 0x3A6B22); put("WHITE_WOOL", 0xE9ECEC);
        put("YELLOW_WOOL", 0xC2B41C); put("LIME_WOOL", 0x62A81E); put("LIGHT_BLUE_WOOL", 0x3AAFD9); put("ORANGE_WOOL", 0xC57717);
        put("CHISELED_QUARTZ_BLOCK", 0xE5E1D8);
        put("COBWEB", 0xD8DEE2); put("TURTLE_EGG", 0xDDD9AC); put("RAIL", 0x8A7A5E); put("LADDER", 0x8A6B3A);
        put("ANVIL", 0x4A4A4A); put("SPRUCE_SLAB", 0x6B4E2E);
        put("DEEPSLATE_BRICK_SLAB", 0x3F3F45); put("SPRUCE_STAIRS", 0x6B4E2E); put("STONE_BRICK_STAIRS", 0x7B7B7B);
        put("POPPY", 0xC03A2E); put("DANDELION", 0xE0D22E); put("SHORT_GRASS", 0x62A03A); put("AZURE_BLUET", 0xE3E3E3);
        put("OXEYE_DAISY", 0xE8E8D8); put("CORNFLOWER", 0x4A6ED0); put("ALLIUM", 0xB07AD0);
        put("RED_TULIP", 0xC03A2E); put("ORANGE_TULIP", 0xD07A20); put("WHITE_TULIP", 0xE8E8E8);
        put("LILY_PAD", 0x2E6B2A);
        put("LIME_STAINED_GLASS", 0x62A81E); put("LIGHT_BLUE_STAINED_GLASS", 0x3AAFD9);
        put("YELLOW_STAINED_GLASS", 0xC2B41C); put("ORANGE_STAINED_GLASS", 0xC57717); put("RED_STAINED_GLASS", 0xA32B2B);
        put("PURPLE_STAINED_GLASS", 0x7B2FBE); put("BLACK_STAINED_GLASS", 0x1D1D21); put("MAGENTA_WOOL", 0xBD44B3);
        put("END_PORTAL_FRAME", 0x3A6B5A);
        put("RED_BANNER", 0xA32B2B); put("BLUE_BANNER", 0x3A4BA8); put("PURPLE_BANNER", 0x7B2FBE); put("YELLOW_BANNER", 0xC2B41C);
        put("SNOW", 0xF0F5F5); put("STONE_BRICK_SLAB", 0x828282); put("RED_NETHER_BRICK_STAIRS", 0x4A0C10);
        put("RED_NETHER_BRICK_SLAB", 0x4A0C10);
        put("END_ROD", 0xE8E4DC); put("DRAGON_HEAD", 0x2B1B33);
        put("COBBLESTONE_WALL", 0x7E7E7E); put("MOSSY_STONE_BRICKS", 0x6E7D5E);
        put("ACACIA_STAIRS", 0xBA6337); put("ACACIA_SLAB", 0xBA6337); put("ACACIA_PLANKS", 0xBA6337);
        put("BRICK_STAIRS", 0x9A5645); put("BRICK_SLAB", 0x9A5645); put("BRICKS", 0x9A5645);
        put("DARK_OAK_STAIRS", 0x42301A); put("DARK_OAK_SLAB", 0x42301A); put("GRANITE_STAIRS", 0x9A6A56);
        put("GRANITE_SLAB", 0x9A6A56); put("GRANITE", 0x9A6A56); put("NETHER_BRICK_STAIRS", 0x2E1519);
        put("NETHER_BRICK_SLAB", 0x2E1519); put("DEEPSLATE_BRICK_STAIRS", 0x3F3F45); put("STONE_SLAB", 0xA3A3A3);
        put("OAK_SLAB", 0xA0813F); put("SMOOTH_STONE_SLAB", 0xA3A3A3); put("GOLD_BLOCK", 0xF6E14C); put("IRON_BLOCK", 0xD8D8D8);
        put("COAL_BLOCK", 0x191919); put("SMOOTH_QUARTZ", 0xE8E3DA); put("STRIPPED_DARK_OAK_LOG", 0x6A4B2A); put("DIRT_PATH", 0x977E4A);
        put("IRON_BARS", 0x8C8C8C); put("MOSSY_COBBLESTONE_WALL", 0x6E7D5E); put("SPRUCE_FENCE", 0x6B4E2E); put("BARREL", 0x86653A);
        put("SMITHING_TABLE", 0x3A3B47); put("GRINDSTONE", 0x8A8A8A); put("POTTED_POPPY", 0xC03A2E); put("MAGENTA_WOOL", 0xBD44B3);
        put("RED_BANNER", 0xA32B2B); put("BLUE_BANNER", 0x3A4BA8); put("PURPLE_BANNER", 0x7B2FBE); put("YELLOW_BANNER", 0xC2B41C);
        put("SNOW", 0xF0F5F5); put("STONE_BRICK_SLAB", 0x828282); put("RED_NETHER_BRICK_STAIRS", 0x4A0C10);
        put("RED_NETHER_BRICK_SLAB", 0x4A0C10); put("END_ROD", 0xE8E4DC); put("DRAGON_HEAD", 0x2B1B33);
        put("ACACIA_LOG", 0x9A5B33); put("GRAVEL", 0x8A8685);
    }

    /**
     * Renders the zone and writes the PNG. The map is drawn at one pixel per
     * column; {@code scale} blows that up for relief readability.
     */
    public File render(Zone zone, int scale) throws Exception {
        // The world lookup can return null before the public world has loaded, so render stops
        // with IllegalStateException instead of scanning.
        World world = plugin.worlds().world();
        if (world == null) throw new IllegalStateException("public world not loaded");
        // Pads the zone by 20 blocks on each side, and span is the square's side in columns: a
        // zone radius of 100 gives radius 120 and span 240, which at scale 2 is a 480 by 480
        // image. Scale must be at least 1, because BufferedImage rejects a zero width or height.
        int radius = zone.radius() + 20;
        int span = radius * 2;
        BufferedImage image = new BufferedImage(span * scale, span * scale, BufferedImage.TYPE_INT_RGB);

        // First pass: the top visible block and its rgb for every column.
        int[][] rgb = new int[span][span];
        // Heights are set only for non-empty columns. minY and maxY track the lowest and highest
        // top block seen, for the height-based brightness below.
        int[][] height = new int[span][span];
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int dx = 0; dx < span; dx++) {
            for (int dz = 0; dz < span; dz++) {
                // Index dx maps to world x = zone.x() - radius + dx, so the zone's centre sits at
                // index radius and the square covers radius columns before it and radius - 1 after
                // it.
                int x = zone.x() - radius + dx;
                int z = zone.z() - radius + dz;
                Block top = topVisible(world, x, z);
                // -1 marks a column with no block; palette and fallback colours are never
                // negative, so the second pass can test colour < 0.
                if (top == null) { rgb[dx][dz] = -1; continue; }
                rgb[dx][dz] = palette.getOrDefault(top.getType(), fallback(top.getType()));
                height[dx][dz] = top.getY();
                minY = Math.min(minY, top.getY());
                maxY = Math.max(maxY, top.getY());
            }
        }
        // At least 1, so flat terrain where maxY equals minY does not divide by zero. When every
        // column is empty the value is never used, since all pixels take the background colour.
        int heightRange = Math.max(1, maxY - minY);

        // Second pass: paint, shading each column by its NW neighbour's height.
        for (int dx = 0; dx < span; dx++) {
            for (int dz = 0; dz < span; dz++) {
                int colour = rgb[dx][dz];
                if (colour < 0) {
                    // Void: a near-black background.
                    colour = 0x0B0D12;
                } else {
                    double shade = 1.0;
                    // The slope term needs a non-empty NW neighbour, so the first row, the first
                    // column and edges beside void keep 1.0 here. Each block of rise adds 0.13,
                    // capped at ±0.34: a rise of 2 gives 1.26, a rise of 3 hits the cap at 1.34,
                    // and a drop of 3 gives 0.66.
                    if (dx > 0 && dz > 0 && rgb[dx - 1][dz - 1] >= 0) {
                        int delta = height[dx][dz] - height[dx - 1][dz - 1];
                        shade += Math.max(-0.34, Math.min(0.34, delta * 0.13));
                    }
                    // Then scaled from 0.82 at the lowest top block to 1.10 at the highest, so the
                    // combined factor spans about 0.54 to 1.47; a rise of 2 at mid height gives
                    // 1.26 × 0.96 ≈ 1.21.
                    shade *= 0.82 + 0.28 * (height[dx][dz] - minY) / heightRange;
                    colour = shadeColour(colour, shade);
                }
                for (int sx = 0; sx < scale; sx++)
                    for (int sz = 0; sz < scale; sz++)
                        image.setRGB(dx * scale + sx, dz * scale + sz, colour);
            }
        }

        // The name is the zone name in lower case under a renders folder in the data folder, so
        // rendering the same zone again writes to the same path.
        File out = new File(new File(plugin.getDataFolder(), "renders"), zone.name().toLowerCase(Locale.ROOT) + ".png");
        // The directory is created on first use; if it is absent and mkdirs fails, the render ends
        // before ImageIO.write runs.
        if (!out.getParentFile().exists() && !out.getParentFile().mkdirs())
            throw new IllegalStateException("could not create the renders directory");
        ImageIO.write(image, "png", out);
        return out;
    }

    /** Topmost non-air block at or below y=200, or null if the column is empty. */
    private Block topVisible(World world, int x, int z) {
        // Scans down from y = 200 to the world's minimum height, so blocks above 200 never appear
        // and an empty column costs one lookup per level. isAir treats every air variant as empty.
        for (int y = 200; y >= world.getMinHeight(); y--) {
            Block block = world.getBlockAt(x, y, z);
            if (!block.getType().isAir()) return block;
        }
        return null;
    }

    /** A stable fallback colour for a material not in the palette. */
    private int fallback(Material m) {
        // String.hashCode is defined by the language, so a material keeps the same colour. Each
        // channel takes a different base-90 digit of the hash: the remainder lies in -89..89 and
        // its absolute value in 0..89, so each channel lands in 90..179, a mid-tone that shading
        // can brighten or darken.
        int h = m.name().hashCode();
        int r = 90 + Math.abs(h % 90), g = 90 + Math.abs((h / 90) % 90), b = 90 + Math.abs((h / 8100) % 90);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each 8-bit channel separately, truncating and clamping to 0..255, since the factor
     * can exceed 1: 140 × 1.21 gives 169, while 179 × 1.47 would be 263 and clamps to 255.
     */
    private int shadeColour(int rgb, double factor) {
        int r = clamp((int) (((rgb >> 16) & 0xFF) * factor));
        int g = clamp((int) (((rgb >> 8) & 0xFF) * factor));
        int b = clamp((int) ((rgb & 0xFF) * factor));
        return (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

}
