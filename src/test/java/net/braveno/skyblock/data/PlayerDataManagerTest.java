/*
 * Checks when player profiles are written to disk and how a damaged profile file loads. Files live
 * in players/<uuid>.json under the plugin folder, and the helpers compute the same name-based UUID
 * and read the file back as text. The first test follows one profile through quit, the two-minute
 * autosave and explicit saveAll calls, relying on the dirty flag. The second plants a broken file
 * before start and checks that the join goes on with a fresh profile.
 */
package net.braveno.skyblock.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** When profiles are written (quit, autosave, only when changed) and how a broken one loads. */
class PlayerDataManagerTest {

    @TempDir
    Path folder;

    private Path players;

    @BeforeEach
    void setUp() throws Exception {
        TestTools.skipWorldBuild(folder);
        // Created before the server starts, so a test can plant a file there beforehand.
        players = Files.createDirectories(folder.resolve("plugins/SkyBlock/players"));
    }

    private static UUID uuid(String name) {
        // The offline-mode UUID for a name, which the tests expect as the profile file's name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private String saved(String name) throws Exception {
        Path file = players.resolve(uuid(name) + ".json");
        // A missing file reads as empty, so a profile never written fails any contains check and
        // equals "".
        return Files.exists(file) ? Files.readString(file) : "";
    }

    @Test
    void quitAndAutosaveWriteChangedProfilesOnly() throws Exception {
        try (TestServer s = TestServer.start(folder)) {
            s.join("Alice");
            Player bob = s.join("Bob");
            s.run("wait 1", "quit Alice");
            assertTrue(saved("Alice").contains("\"islandIndex\": 0"), saved("Alice"));
            // Bob is online and has not been saved yet, so no file exists for him.
            assertEquals("", saved("Bob"));

            PlayerDataManager manager = s.plugin().players();
            PlayerData data = manager.get(bob);
            data.setPurse(777);
            // The autosave timer runs every two minutes, writing what changed since.
            s.run("wait 120");
            // The write itself runs on a pool thread.
            for (int i = 0; i < 100 && !saved("Bob").contains("777"); i++) Thread.sleep(20);
            assertTrue(saved("Bob").contains("777"), saved("Bob"));
            assertFalse(data.dirty());
            // A refused payment changes nothing and is not saved again; a paid one is.
            assertFalse(data.takeCoins(1000));
            // saveAll returns how many profiles it wrote: none after the refused payment, one
            // after the paid one.
            assertEquals(0, manager.saveAll());
            assertTrue(data.takeCoins(77));
            assertEquals(1, manager.saveAll());
            // 777 less the 77 paid leaves 700.
            assertTrue(saved("Bob").contains("\"purse\": 700.0"), saved("Bob"));
        }
    }

    @Test
    void unreadableProfileStartsFreshWithoutStoppingTheJoin() throws Exception {
        Files.writeString(players.resolve(uuid("Alice") + ".json"), "{\"purse\": 5, oops");
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            List<String> out = s.run("wait 1");
            TestServer.line(s.server.output(), "[WARNING] Corrupt profile for " + alice.getUniqueId());
            TestServer.line(out, "Alice: Welcome to SkyBlock!");
            // 100 is a fresh profile's purse, not the 5 from the broken file.
            assertEquals(100, s.plugin().players().get(alice).purse());
            s.run("quit Alice");
            assertTrue(saved("Alice").contains("\"purse\": 100.0"), saved("Alice"));
            // The broken file is kept beside it, so what it held is not lost.
            assertEquals("{\"purse\": 5, oops", Files.readString(players.resolve(uuid("Alice") + ".json.corrupt")));
        }
    }
}
