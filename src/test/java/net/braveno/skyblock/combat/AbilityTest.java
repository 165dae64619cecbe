/*
 * Checks right-click abilities on held items. The tests cover the mana cost, a cooldown that
 * refuses clicks without printing anything, refusal when mana is short, and where Short Teleport
 * lands, including stopping before a wall and not moving when the landing spot is solid.
 */
package net.braveno.skyblock.combat;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbilityTest {

    @TempDir
    Path folder;

    @Test
    void rightClickSpendsManaWithACooldown() throws Exception {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            // Slot 0 is the held slot. The wait lets the stats pick up the wand, which raises
            // maximum mana from 100 to 120.
            alice.getInventory().setItem(0, s.plugin().items().build("GUST_WAND"));
            s.run("wait 1");
            assertEquals(120, s.plugin().statEngine().stats(alice).maxMana(), 1e-9);

            data.mana(100);
            line(s.run("Alice use"), "Alice: Used Speed Surge! (-30 Mana)");
            assertEquals(70, data.mana(), 1e-9);
            assertTrue(s.run("Alice use").isEmpty(), "a second click inside the cooldown does nothing");
            assertEquals(70, data.mana(), 1e-9);

            // The cooldown is measured in real time and lasts less than 600 ms.
            Thread.sleep(600);
            data.mana(29);
            // 29 is one short of the 30 cost, so the use is refused and no mana is taken.
            line(s.run("Alice use"), "Alice: You do not have enough mana to do this!");
            assertEquals(29, data.mana(), 1e-9);
            // A refused use starts no cooldown.
            data.mana(30);
            line(s.run("Alice use"), "Alice: Used Speed Surge! (-30 Mana)");
            assertEquals(0, data.mana(), 1e-9);
        }
    }

    @Test
    void teleportLandsOnTheFeetOrStaysWhenTheLandingIsSolid() throws Exception {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            alice.getInventory().setItem(0, s.plugin().items().build("BLINK_BLADE"));

            // Facing south (+z) in the open: 8 blocks ahead, at the same height.
            s.run("Alice tp 200.5 150 200.5");
            data.mana(100);
            line(s.run("Alice use"), "Alice: Used Short Teleport! (-50 Mana)");
            assertEquals(50, data.mana(), 1e-9);
            assertEquals(150, alice.getLocation().getY(), 1e-9);
            // From z 200.5, facing +z, 8 blocks ahead lands at 208.5.
            assertEquals(208.5, alice.getLocation().getZ(), 1e-9);

            // A wall at eye height 3.5 blocks ahead: stop short of it, feet still at 150.
            s.run("setblock sb_islands 200 151 212 STONE");
            // forget() clears the cooldown so the next use is not swallowed.
            s.plugin().abilities().forget(alice.getUniqueId());
            s.run("Alice use");
            assertEquals(150, alice.getLocation().getY(), 1e-9);
            double z = alice.getLocation().getZ();
            // The wall block at z 212 starts at the face z = 212, so she stops just short of it.
            assertTrue(z > 211.3 && z < 211.5, "z " + z);

            // Landing with the feet in a block: no move, the mana is still spent.
            s.run("Alice tp 210.5 150 200.5", "setblock sb_islands 210 150 208 STONE");
            s.plugin().abilities().forget(alice.getUniqueId());
            data.mana(100);
            line(s.run("Alice use"), "Alice: Used Short Teleport!");
            assertEquals(200.5, alice.getLocation().getZ(), 1e-9);
            assertEquals(50, data.mana(), 1e-9);
        }
    }
}
