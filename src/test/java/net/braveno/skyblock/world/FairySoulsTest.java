/*
 * Starts a TestServer on a temporary folder and checks that fairy souls are spread over the zones
 * just above the ground, that a player in reach collects a soul once while one farther off does
 * not, and that collected souls raise stats in steps of five. The second test skips the world
 * build, calls collectFairySoul directly and reads the stats back from statEngine().recompute. The
 * soul's position in the souls() list is the id that PlayerData stores.
 */
package net.braveno.skyblock.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;
import net.braveno.skyblock.combat.StatProfile;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 32: souls placed on the zones, collected by walking near one, bonus stats per 5. */
class FairySoulsTest {

    @TempDir
    Path folder;

    @Test
    void soulsArePlacedOnZoneGroundAndCollectedNearby() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            // The placement message appears only after the wait, so the soul list is read after
            // it.
            TestServer.line(s.run("wait 7"), "Placed 217 fairy souls across the public islands.");
            List<FairySouls.Soul> souls = s.plugin().fairySouls().souls();
            assertEquals(79, souls.stream().filter(soul -> soul.zone().equals("Hub")).count());
            for (FairySouls.Soul soul : souls) {
                Location l = soul.location();
                // Each soul's recorded zone must match, by display name, the zone found at its own
                // location.
                assertEquals(soul.zone(), s.plugin().worlds().zoneAt(l).display());
                // Just above the column's surface.
                assertEquals(l.getY() - 1.5, l.getWorld().getHighestBlockYAt(l), soul.toString());
            }

            Location at = souls.get(7).location();
            // Standing 1.5 blocks off the soul is within reach.
            s.run("Alice tp " + (at.getX() + 1.5) + " " + at.getY() + " " + at.getZ() + " sb_world");
            // The message gives the running count out of the 217 placed.
            TestServer.line(s.run("wait 1"), "Alice: SOUL! You found a Fairy Soul! (1/217)");
            PlayerData data = s.plugin().players().get(alice);
            // The stored id is the soul's index in the list, 7.
            assertEquals(List.of(7), List.copyOf(data.fairySouls()));
            // Already collected: staying there finds nothing more.
            assertTrue(s.run("wait 2").stream().noneMatch(l -> l.contains("SOUL!")));
            at = souls.get(8).location();
            // Reach is shown to lie between the 1.5 blocks that worked above and these 2.5 blocks.
            s.run("Alice tp " + (at.getX() + 2.5) + " " + at.getY() + " " + at.getZ());
            assertTrue(s.run("wait 2").stream().noneMatch(l -> l.contains("SOUL!")), "out of reach");
        }
    }

    @Test
    void everyFiveSoulsAddBonusStats() {
        // Stats need no placed souls, so the world build is skipped and ids are collected
        // directly.
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            s.run("wait 1");
            PlayerData data = s.plugin().players().get(alice);
            // Ids 0 to 3 make four souls, short of the first step of five, so health stays at the
            // base 100.
            for (int id = 0; id < 4; id++) data.collectFairySoul(id);
            StatProfile four = s.plugin().statEngine().recompute(alice);
            assertEquals(100, four.get(Stat.HEALTH));
            data.collectFairySoul(3);
            data.collectFairySoul(4);
            StatProfile five = s.plugin().statEngine().recompute(alice);
            // One step of five adds 3 health, 1 defense, 1 strength, 2 intelligence and 0.4 speed
            // to the base values.
            assertEquals(103, five.get(Stat.HEALTH));
            assertEquals(1, five.get(Stat.DEFENSE));
            assertEquals(1, five.get(Stat.STRENGTH));
            assertEquals(102, five.get(Stat.INTELLIGENCE));
            assertEquals(100.4, five.get(Stat.SPEED), 1e-9);
            for (int id = 5; id < 14; id++) data.collectFairySoul(id);
            // Ids 0 to 13 make 14 distinct souls, two full steps, so health is 100 + 2 × 3 = 106;
            // had the repeated id 3 counted, 15 souls would give three steps and 109.
            assertEquals(106, s.plugin().statEngine().recompute(alice).get(Stat.HEALTH));
            // The action bar shows both steps: 106 health and 2 defense.
            TestServer.line(s.run("wait 1"), "Alice [actionbar] 106/106❤     2❈ Defense");
        }
    }
}
