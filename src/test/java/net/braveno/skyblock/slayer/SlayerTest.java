package net.braveno.skyblock.slayer;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.mob.CustomMob;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 30: a Zombie slayer quest started from the SkyBlock menu, its progress, boss, payout and cancel. */
class SlayerTest {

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
        // Fetched after the tick so Alice's data is loaded.
        data = s.plugin().players().get(alice);
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private List<String> openTier1() {
        // Click path: slot 42 opens the slayer menu, 10 picks Zombie and 11 starts tier I.
        return s.run("Alice /sb", "Alice click 42", "Alice click 10", "Alice click 11");
    }

    /** A weak custom mob of the given type worth 100 combat XP, beside Alice, killed by her hits. */
    private List<String> killMob(EntityType type) {
        // Spawned 2 blocks along x from Alice, close enough for her hits.
        CustomMob.spawn(s.plugin(), alice.getLocation().add(2, 0, 0), type, type.name(), "&cPrey", 1, 10, 1, 100);
        return kill("Prey");
    }

    private List<String> kill(String name) {
        // The second field of the matching entities line is the id passed to the kill command.
        return s.kill("Alice", line(s.run("entities"), name).split(" ")[1]);
    }

    private long bosses() {
        // Counts entity lines naming the boss, so the result is how many bosses are alive.
        return s.run("entities").stream().filter(l -> l.contains("Revenant Horror")).count();
    }

    @Test
    void questFillsSpawnsBossAndPaysOnce() {
        data.addCoins(2_000);
        List<String> out = openTier1();
        line(out, "SLAYER QUEST STARTED!");
        assertEquals(100, data.purse(), 1e-9, "the tier I cost of 2,000 is taken");
        // Starting the quest closes the menu.
        line(s.run("Alice screen"), "Alice screen none");

        line(killMob(EntityType.ZOMBIE), "Alice [actionbar] Slayer Quest - Zombie - 100/250");
        killMob(EntityType.ZOMBIE);
        // The third kill brings the quest to 300, past 250, and the boss spawns.
        out = killMob(EntityType.ZOMBIE);
        line(out, "Alice [bossbar] Revenant Horror I 100%");
        line(out, "Alice [title] Revenant Horror | Tier I has spawned!");

        double before = data.purse();
        // Health is read before the payout so the slayer level's bonus shows as a difference.
        double health = s.plugin().statEngine().recompute(alice).get(Stat.HEALTH);
        out = kill("Revenant Horror I");
        line(out, "SLAYER QUEST COMPLETE!");
        line(out, "+5 Zombie Slayer XP");
        line(out, "+ 2x Revenant Flesh");
        line(out, "+ 3,000 coins");
        line(out, "SLAYER LEVEL UP Zombie 0 ➜ 1");
        line(out, "Alice [bossbar] removed");
        // 1.5 times the cost, plus the 10 coins any kill of a 500-health mob gives.
        assertEquals(before + 3_010, data.purse(), 1e-9);
        // 5 Zombie Slayer XP is enough for level 1, matching the level-up line above.
        assertEquals(5, data.slayerXp("ZOMBIE"));
        // Zombie Slayer I adds its 2 Health.
        assertEquals(health + 2, s.plugin().statEngine().recompute(alice).get(Stat.HEALTH));
        // Every type's token is an item the plug-in knows, so each boss pays it.
        for (SlayerType type : SlayerType.values()) assertNotNull(s.plugin().items().byName(type.tokenDrop()), type.name());
        line(s.run("Alice inv"), "2x ROTTEN_FLESH \"Revenant Flesh\"");
        // A paid-out quest is cleared, so no second payout can follow.
        assertNull(s.plugin().slayers().questOf(alice));
        assertEquals(0, bosses(), "no second boss");
        // Slot 31 of the slayer menu shows the empty quest state.
        line(s.run("Alice /sb", "Alice click 42", "Alice screen"), "[31] 1x GRAY_DYE \"No Active Quest\"");
    }

    @Test
    void startChecksCostTierAndActiveQuestProgressCountsOnlyTheTypeAndCancelRemovesBoss() {
        // With only the starting 100 coins the start is refused and nothing is taken.
        line(openTier1(), "You need 2,000 coins to start this quest!");
        assertEquals(100, data.purse(), 1e-9);
        line(s.run("Alice screen"), "Alice screen \"Zombie Slayer\"");
        // Tier II stays locked at Zombie Slayer level 0.
        line(s.run("Alice click 12"), "You haven't unlocked this tier yet!");
        assertNull(s.plugin().slayers().questOf(alice));

        data.addCoins(4_000);
        s.run("Alice click 11");
        line(openTier1(), "You already have an active Slayer quest!");
        assertEquals(2_100, data.purse(), 1e-9, "charged once");

        SlayerManager.Quest quest = s.plugin().slayers().questOf(alice);
        killMob(EntityType.SPIDER);
        // A spider kill gives the zombie quest no progress.
        assertEquals(0, quest.combatXp(), "other mob types do not count");
        for (int i = 0; i < 3; i++) killMob(EntityType.ZOMBIE);
        assertTrue(quest.bossSpawned());
        killMob(EntityType.ZOMBIE);
        // Three zombie kills reach 300 and spawn the boss; the fourth, with the boss alive, adds
        // nothing.
        assertEquals(300, quest.combatXp(), "kills while the boss lives add nothing");
        assertEquals(1, bosses());

        s.run("Alice /sb", "Alice click 42");
        line(s.run("Alice screen"), "Status: Boss spawned — kill it!");
        // Slot 31 cancels the active quest, and the boss is removed with it.
        List<String> out = s.run("Alice click 31");
        line(out, "Slayer quest cancelled.");
        line(out, "Alice [bossbar] removed");
        assertEquals(0, bosses(), "the boss leaves with the quest");
        assertNull(s.plugin().slayers().questOf(alice));
        // A cancelled quest awards no slayer XP.
        assertEquals(0, data.slayerXp("ZOMBIE"));
    }
}
