/*
 * Checks how island slots are handed out and kept: Alice and Bob join one server, then after a
 * restart a new player, Carol, gets the next free slot while Alice keeps slot 0 and its blocks.
 * The second test checks the grid arithmetic that turns slot numbers into origins and places back
 * into slot numbers.
 */
package net.braveno.skyblock.island;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Island slots: handed out once, resumed after a restart, and the grid that maps places to slots. */
class IslandAllocationTest {

    @TempDir
    Path folder;

    @Test
    void slotsAreNeverSharedAcrossRestarts() {
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            s.join("Alice");
            s.join("Bob");
            // The tick lets both joins allocate their islands before Alice leaves and the server
            // closes.
            s.run("wait 1", "quit Alice");
        }
        try (TestServer s = TestServer.start(folder)) {
            Player carol = s.join("Carol");
            Player alice = s.join("Alice");
            List<String> out = s.run("wait 1");
            // Slot 2 lies at x 1024, two 512-block steps along x from slot 0; Bob's slot 1 is not
            // handed out again.
            TestServer.line(out, "Built island #2 at 1024, 0");
            // Only Carol's island is built; Alice's slot 0 is reused without rebuilding.
            assertEquals(1, out.stream().filter(l -> l.contains("Built island")).count(), String.join("\n", out));
            assertEquals(2, s.plugin().players().get(carol).islandIndex());
            assertEquals(0, s.plugin().players().get(alice).islandIndex());
            // The kept island: blocks saved with the world, and Alice back on it.
            assertEquals(Material.GRASS_BLOCK, s.plugin().islands().world().getBlockAt(0, 100, 0).getType());
            s.run("Alice /island", "wait 1");
            // /island puts Alice exactly on the spawn point of her kept slot 0.
            assertEquals(s.plugin().islands().spawn(0), alice.getLocation());
        }
    }

    @Test
    void gridMapsPlacesToTheirSlot() {
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            IslandManager islands = s.plugin().islands();
            Location origin = islands.origin(130);
            assertEquals("1024.0 1024.0", origin.getX() + " " + origin.getZ());
            // A point 255 blocks out on x and back on z, at any height, still maps to slot 130,
            // while 257 along x already falls in slot 131.
            assertEquals(130, islands.indexAt(origin.clone().add(255, 50, -255)));
            assertEquals(131, islands.indexAt(origin.clone().add(257, 0, 0)));
            // A slot covers places less than 256 blocks from its origin on each axis; exactly 256
            // counts as outside.
            assertTrue(islands.isInside(origin.clone().add(255.9, 0, -255.9), 130));
            assertFalse(islands.isInside(origin.clone().add(256, 0, 0), 130));
            // A place in the main world belongs to no island slot, so indexAt answers -1.
            assertEquals(-1, islands.indexAt(new Location(s.plugin().worlds().world(), 0, 100, 0)));
        }
    }
}
