/*
 * Exercises custom mob upkeep on a test server: zone mobs appear in a ring around a player
 * standing in a spawn zone and are removed once nobody is near. The second test places zombies at
 * set homes, moves them and checks that the periodic pass sends them home when they stray past the
 * leash, fall far or enter the Hub's safe circle. The same pass keeps dungeon mobs and removes a
 * mob with no player within 80 blocks.
 */
package net.braveno.skyblock.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.TestServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobSpawnTest {

    @TempDir
    Path folder;

    /**
     * Only living entities that CustomMob marks as custom are returned, so players and other mobs
     * are left out.
     */
    private static List<LivingEntity> custom(String world) {
        return Bukkit.getWorld(world).getLivingEntities().stream().filter(CustomMob::isCustom).toList();
    }

    @Test
    void zoneMobsSpawnAroundPlayersAndGoWhenTheyLeave() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            s.run("wait 7");
            // The island world has no spawn zone, so several seconds near Alice spawn nothing
            // there.
            assertTrue(custom("sb_islands").isEmpty(), "no zone, no spawns");
            s.run("Alice /warp spider", "wait 5");
            Location at = alice.getLocation();
            List<LivingEntity> mobs = custom("sb_world");
            assertFalse(mobs.isEmpty());
            for (LivingEntity mob : mobs) {
                Location l = mob.getLocation();
                // The distance is horizontal only; height is left out.
                double d = Math.hypot(l.getX() - at.getX(), l.getZ() - at.getZ());
                // Every spawn falls in a ring between 10.5 and 31.5 blocks from Alice.
                assertTrue(d >= 10.5 && d <= 31.5, "distance " + d);
                // Each mob stands on a solid block with air where it stands.
                assertTrue(l.clone().subtract(0, 1, 0).getBlock().getType().isSolid());
                assertTrue(l.getBlock().getType().isAir());
                assertTrue(List.of("DASHER_SPIDER", "WEAVER_SPIDER", "SPLITTER_SPIDER", "VORACIOUS_SPIDER")
                        .contains(CustomMob.idOf(mob)), CustomMob.idOf(mob));
            }
            s.run("Alice /island", "wait 3");
            // mobs is the earlier snapshot, so this checks that those same entities were removed
            // after she left.
            assertTrue(mobs.stream().noneMatch(LivingEntity::isValid), "despawned once nobody is near");
        }
    }

    private static LivingEntity spawn(SkyblockPlugin plugin, String world, double x, double y, double z) {
        // Every mob in this test is the same zombie; only the world and the home position change.
        return CustomMob.spawn(plugin, new Location(Bukkit.getWorld(world), x, y, z), EntityType.ZOMBIE,
                "ZOMBIE", "&cZombie", 1, 100, 20, 4);
    }

    private static void assertAt(Location expected, LivingEntity mob) {
        assertEquals(0, expected.distanceSquared(mob.getLocation()), 1e-9, mob.getLocation().toString());
    }

    @Test
    void leashFallSafeCircleAndDungeonMobs() {
        try (TestServer s = TestServer.start(folder)) {
            s.join("Alice");
            // Alice stands at 60.5, 60.5 in sb_world, within 80 blocks of every home here except
            // the idle one.
            s.run("wait 1", "Alice tp 60.5 101 60.5 sb_world");
            SkyblockPlugin plugin = s.plugin();
            // Homes outside the Hub's safe circle (radius 72 round 0, 0), all within 80 of Alice.
            LivingEntity strayed = spawn(plugin, "sb_world", 60.5, 101, 40.5);
            // Home 90.1 from the centre and 28.3 from Alice.
            LivingEntity fallen = spawn(plugin, "sb_world", 40.5, 101, 80.5);
            // Home 80.5 from the centre, just outside the safe circle.
            LivingEntity intruder = spawn(plugin, "sb_world", 0.5, 101, 80.5);
            LivingEntity dungeon = spawn(plugin, "sb_dungeons", 500.5, 101, 500.5);
            // Home about 152 from Alice, so no player is within 80 blocks.
            LivingEntity idle = spawn(plugin, "sb_world", 0.5, 101, 200.5);
            Location home = strayed.getLocation(), home2 = fallen.getLocation(), home3 = intruder.getLocation();
            // 29 blocks along x is past the leash; the 27 used later is within it.
            strayed.teleport(home.clone().add(29, 0, 0));
            fallen.teleport(home2.clone().add(0, -26, 0));
            // Ten blocks towards the centre puts it at z 70.5, inside the 72-block safe circle.
            intruder.teleport(home3.clone().add(0, 0, -10));
            s.run("wait 3");
            assertAt(home, strayed);
            assertAt(home2, fallen);
            assertAt(home3, intruder);
            // The dungeon mob has no player near it either, yet it is kept.
            assertTrue(dungeon.isValid(), "dungeon mobs stay until killed");
            assertFalse(idle.isValid(), "no player within 80 blocks");

            // Within the leash, out of the safe circle and near a player, a mob stays where it went.
            strayed.teleport(home.clone().add(27, 0, 0));
            s.run("wait 3");
            // At 87.5, 40.5 it is 96.4 from the centre and 33.6 from Alice, so no rule moves it.
            assertAt(home.clone().add(27, 0, 0), strayed);
            assertTrue(strayed.isValid());
        }
    }
}
