/*
 * Checks teleport commands and argument handling on a test server. The first test keeps the built
 * world and compares each arrival's world and X/Z, plus the ground under the feet and the height
 * on the island. The second skips the build, sends empty, unknown, self-targeted and surplus
 * arguments, and asserts a usage or error reply only: no movement, nothing printed for Bob, the
 * profile name unchanged, and no SEVERE or internal-error line in the server log.
 */
package net.braveno.skyblock.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8 (/hub, /warp, /island) and commands given an empty or unknown argument. */
class WarpCommandsTest {

    @TempDir
    Path folder;

    /**
     * World name with X and Z only; height is left out and checked on its own where it matters.
     */
    private static String where(Player p) {
        Location l = p.getLocation();
        return l.getWorld().getName() + " " + l.getX() + " " + l.getZ();
    }

    @Test
    void warpsLandOnZoneGroundAndIslandReturnsHome() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            s.run("wait 7");
            TestServer.line(s.run("Alice /hub"), "Alice: Warping you to Hub...");
            // The .5 coordinates are block centres.
            assertEquals("sb_world 0.5 20.5", where(alice));
            // A solid block below and air at the feet mean the player stands on the zone ground,
            // not inside it or above it.
            assertTrue(alice.getLocation().clone().subtract(0, 1, 0).getBlock().getType().isSolid());
            assertTrue(alice.getLocation().getBlock().getType().isAir());

            TestServer.line(s.run("Alice /warp the farming islands"), "Alice: Warping you to The Farming Islands...");
            assertEquals("sb_world 6000.5 4030.5", where(alice));

            TestServer.line(s.run("Alice /island", "wait 1"), "Alice: Warping you to Your Island...");
            assertEquals("sb_islands 0.5 0.5", where(alice));
            assertEquals(101, alice.getLocation().getY());
        }
    }

    @Test
    void emptyOrUnknownArgumentsAnswerWithoutActing() {
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            s.run("op Alice");
            Player alice = s.join("Alice");
            s.join("Bob");
            s.run("wait 1");
            // Recorded before the failed warps, so each one can be shown to leave her where she
            // was.
            String home = where(alice);
            for (String warp : new String[]{"/warp nowhere", "/warp"}) {
                TestServer.line(s.run("Alice " + warp), "Alice: Unknown warp. Warps: hub, barn, desert, gold, deep,");
                assertEquals(home, where(alice));
            }
            // An unknown name, no name, and her own name all give the same usage line.
            for (String trade : new String[]{"/trade nobody", "/trade", "/trade Alice"}) {
                List<String> out = s.run("Alice " + trade);
                TestServer.line(out, "Alice: Usage: /trade <online player other than you>");
                // No line for Bob means no trade request reached him.
                assertTrue(out.stream().noneMatch(l -> l.startsWith("Bob")), String.join("\n", out));
            }
            String usage = "Alice: Usage: /sbadmin profile <name> | /sbadmin render <zone> [scale]";
            for (String bad : new String[]{"/sbadmin", "/sbadmin profile", "/sbadmin render hub 2 3"}) {
                TestServer.line(s.run("Alice " + bad), usage);
            }
            assertEquals("Apple", s.plugin().players().get(alice).profileName());
            TestServer.line(s.run("Alice /sbadmin render nowhere"), "Alice: Unknown zone: nowhere");
            // A non-numeric scale returns the parse error's message to the player; the check below
            // shows the command did not fail with a logged error.
            TestServer.line(s.run("Alice /sbadmin render hub big"), "Alice: Render failed: For input string: \"big\"");
            List<String> out = s.server.output();
            assertTrue(out.stream().noneMatch(l -> l.contains("SEVERE") || l.contains("internal error")), String.join("\n", out));
        }
    }
}
