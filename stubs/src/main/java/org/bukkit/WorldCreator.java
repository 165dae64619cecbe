// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }

    /** The stand-in generates no terrain itself, so every world starts empty, as the plug-in's void
     *  generator asks; the generator, environment and structure setting change nothing. */
    public WorldCreator generator(ChunkGenerator generator) { return this; }
    public WorldCreator environment(World.Environment environment) { return this; }
    public WorldCreator generateStructures(boolean generate) { return this; }

    public World createWorld() { return Bukkit.createWorld(this); }
}
