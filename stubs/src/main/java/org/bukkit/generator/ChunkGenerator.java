// Stand-in for the Paper server API.
package org.bukkit.generator;

/** The stand-in generates no terrain of its own, so a world holds only the blocks placed in it. */
public abstract class ChunkGenerator {
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return null; }
    public boolean shouldGenerateNoise() { return false; }
    public boolean shouldGenerateSurface() { return false; }
    public boolean shouldGenerateBedrock() { return false; }
    public boolean shouldGenerateCaves() { return false; }
    public boolean shouldGenerateDecorations() { return false; }
    public boolean shouldGenerateMobs() { return false; }
    public boolean shouldGenerateStructures() { return false; }
}
