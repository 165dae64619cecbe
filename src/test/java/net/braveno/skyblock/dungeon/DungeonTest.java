package net.braveno.skyblock.dungeon;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 31: a Catacombs run from /dungeon, through its rooms and boss, back to the Dungeon Hub. */
class DungeonTest {

    @TempDir
    Path folder;
    TestServer s;
    Player alice;
    PlayerData data;

    @BeforeEach
    void start() {
        s = TestServer.start(folder);
        alice = s.join("Alice");
        s.run("wait 1");
        data = s.plugin().players().get(alice);
    }

    @AfterEach
    void stop() {
        s.close();
    }

    /** The Entrance as a Berserk; the boss appears 40 ticks after the build. */
    private List<String> enter() {
        return s.run("Alice /dungeon", "Alice click 10", "Alice click 12", "wait 3");
    }

    private List<String> mobs() {
        return s.run("entities sb_dungeons").stream().filter(l -> l.contains("Lost Adventurer")).toList();
    }

    private List<String> kill(String entityLine) {
        return s.kill("Alice", entityLine.split(" ")[1]);
    }

    /** Someone standing at the location has air at feet and head and solid ground below. */
    private static boolean standsIn(Location l) {
        World w = l.getWorld();
        int x = l.getBlockX(), y = l.getBlockY(), z = l.getBlockZ();
        return w.getBlockAt(x, y, z).getType().isAir() && w.getBlockAt(x, y + 1, z).getType().isAir()
                && w.getBlockAt(x, y - 1, z).getType().isSolid();
    }

    private Location at(String entityLine) {
        String[] f = entityLine.substring(entityLine.lastIndexOf('"') + 2).split(" ");
        return new Location(Bukkit.getWorld(f[0]), Double.parseDouble(f[1]),
                Double.parseDouble(f[2]), Double.parseDouble(f[3]));
    }

    /** The speed part of the score for the time the run has taken (full while under 6 s). */
    private static int speed(DungeonManager.Run run) {
        return (int) Math.max(0, 100 - run.elapsedSeconds() / 6);
    }

    @Test
    void runFromMenuThroughRoomsAndBossBackToHub() {
        line(s.run("Alice /dungeon", "Alice screen"), "Alice screen \"The Catacombs\"");
        line(s.run("Alice click 10", "Alice screen"), "Alice screen \"Select Your Class\"");
        List<String> out = s.run("Alice click 12", "wait 3");
        line(out, "THE CATACOMBS - Entrance");
        line(out, "Alice [bossbar] None 100%");
        DungeonManager.Run run = s.plugin().dungeons().runOf(alice);
        assertEquals("sb_dungeons", alice.getWorld().getName());
        assertTrue(standsIn(alice.getLocation()), "arrives inside the entrance room");
        String boss = line(s.run("entities sb_dungeons"), "[Lv100] None");
        // Air leads from the entrance along the corridor axis through every room to the boss.
        for (int z = 1; z < at(boss).getBlockZ(); z++) {
            assertTrue(alice.getWorld().getBlockAt(0, 65, z).getType().isAir(), "path blocked at z " + z);
        }
        assertTrue(standsIn(at(boss)), "boss inside the arena");
        assertEquals(3 + 4 + 5 + 6, mobs().size());
        for (String mob : mobs()) assertTrue(standsIn(at(mob)), "inside a room: " + mob);

        // Containment passes run while Alice stays far from the rooms and the boss: all stay.
        s.run("wait 5");
        assertEquals(18, mobs().size());
        out = kill(line(s.run("entities sb_dungeons"), "[Lv100] None"));
        line(out, "DUNGEON CLEARED!");
        int score = 200 + speed(run);
        line(out, "Score: " + score + " Grade: " + (score >= 300 ? "S+" : "S"));
        line(out, "+ " + (50 + 2 * score) + " Catacombs XP");
        line(out, "+ 400 coins");
        line(out, "Alice [bossbar] removed");
        assertEquals(50 + 2 * score, data.skillXp(Skill.CATACOMBS));
        // Catacombs V is reached and pays its 1,000 coins, beside the clear's 400 and the boss kill's 80.
        assertEquals(5, data.skillLevel(Skill.CATACOMBS));
        assertEquals(100 + 80 + 400 + 1000, data.purse(), 1e-9);
        assertTrue(run.finished());

        line(s.run("wait 5"), "Alice: You left the dungeon.");
        assertEquals("sb_world", alice.getWorld().getName());
        assertFalse(s.plugin().dungeons().inDungeon(alice));
    }

    @Test
    void scoreCountsRoomsDeathsAndKillsAndGradesIt() {
        line(s.run("Alice /dungeon", "Alice click 12"), "You need Catacombs level 3 for this floor.");
        enter();
        line(enter(), "You're already in a dungeon!");
        DungeonManager.Run run = s.plugin().dungeons().runOf(alice);
        for (String mob : mobs().subList(0, 4)) kill(mob);
        s.run("Alice die", "Alice respawn", "Alice die", "Alice respawn");
        // A run member respawns at the run's entrance and the run goes on.
        assertEquals(run.origin().clone().add(0.5, 1, 6.5), alice.getLocation());
        assertEquals(4, run.mobsKilled());
        assertEquals(2, run.deaths());
        // One room of four cleared by four kills (25), two deaths (60), one point per four kills.
        assertEquals(25 + 60 + speed(run) + 1, run.score());
        assertEquals("&c&lC", run.grade());
        // A player who warped away ends the run with /dungeon leave.
        line(s.run("Alice /hub", "Alice /dungeon leave"), "Alice: You left the dungeon.");
        assertFalse(s.plugin().dungeons().inDungeon(alice));

        // Deaths take the skill part no lower than 0; kills add at most 30.
        DungeonManager dungeons = s.plugin().dungeons();
        assertTrue(dungeons.start(alice, DungeonFloor.F1, DungeonClass.TANK));
        for (int i = 0; i < 6; i++) dungeons.onPlayerDeath(alice);
        for (int i = 0; i < 200; i++) dungeons.onMobKilled(alice);
        run = dungeons.runOf(alice);
        assertEquals(100 + 0 + speed(run) + 30, run.score());
        assertEquals("&e&lB", run.grade());
    }
}
