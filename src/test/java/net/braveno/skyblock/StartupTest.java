package net.braveno.skyblock;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {

    @TempDir
    Path folder;

    @Test
    void enablesWithWorldsAndCounts() {
        try (TestServer s = TestServer.start(folder)) {
            TestServer.line(s.server.output(), "SkyBlock enabled in");
            for (String world : new String[]{"sb_islands", "sb_world", "sb_dungeons"}) {
                assertNotNull(Bukkit.getWorld(world), world);
            }
            TestServer.line(s.run("join Alice", "Alice /sb"), "Alice: ");
        }
    }
}
