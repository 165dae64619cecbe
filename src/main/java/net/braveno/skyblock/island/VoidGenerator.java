package net.braveno.skyblock.island;

import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

/**
 * Generates empty chunks: no terrain, bedrock, caves, decorations, structures or mobs. Every block
 * in the plugin's worlds is placed later by the plugin itself.
 */
public final class VoidGenerator extends ChunkGenerator {

    private final Biome biome;

    public VoidGenerator() {
        this(null);
    }

    /** @param biome reported everywhere in the world, or null to leave the world's default */
    public VoidGenerator(Biome biome) {
        this.biome = biome;
    }

    @Override
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
        if (biome == null) return null;
        return new BiomeProvider() {
            @Override
            public Biome getBiome(WorldInfo info, int x, int y, int z) {
                return biome;
            }

            @Override
            public List<Biome> getBiomes(WorldInfo info) {
                return List.of(biome);
            }
        };
    }

    @Override
    public boolean shouldGenerateNoise() { return false; }

    @Override
    public boolean shouldGenerateSurface() { return false; }

    @Override
    public boolean shouldGenerateBedrock() { return false; }

    @Override
    public boolean shouldGenerateCaves() { return false; }

    @Override
    public boolean shouldGenerateDecorations() { return false; }

    @Override
    public boolean shouldGenerateMobs() { return false; }

    @Override
    public boolean shouldGenerateStructures() { return false; }
}
