/*
 * Drives the operator menu and admin commands on a scripted test server: run feeds player commands
 * and clicks as text, and the tests check the printed lines, the inventory and screen dumps, and
 * the state held in the profile and the stat engine. Clicks act on whatever screen the previous
 * command opened, so each group of steps first reopens /admin or picks a submenu. The first test
 * skips the world build; the second keeps it, since its render must find terrain at the zone's
 * centre.
 */
package net.braveno.skyblock.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.TestTools;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 34: the operator menu, its tools, item search, profile rename and zone renders. */
class AdminCommandsTest {

    /**
     * Each test gets its own empty folder as the server's root; plugin files such as renders are
     * written under plugins/SkyBlock inside it.
     */
    @TempDir
    Path folder;

    @Test
    void adminMenuGivesItemsSetsAndMinionsAndRunsPlayerTools() {
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            s.run("op Alice");
            Player alice = s.join("Alice");
            s.run("wait 1");
            // A live reference: the purse, skill and mana checks below read the same object that
            // the menu clicks change.
            PlayerData data = s.plugin().players().get(alice);

            // Weapons list the rarest first; a click gives one, a shift-click a stack.
            s.run("Alice /admin", "Alice click 10");
            // Slot 10 is the first weapon slot, so finding the Gust Wand there shows the
            // rarest-first order; the Wooden Sword follows in slot 11.
            assertEquals(10, TestTools.slot(s.run("Alice screen"), "Gust Wand"));
            TestServer.line(s.run("Alice click 11"), "Alice: Gave 1x Wooden Sword");
            // Given items fill in order: the single sword went to slot 5, the shift-clicked stack
            // of 64 wands to slot 6.
            List<String> inv = s.run("Alice click 10 shift_left", "Alice inv");
            TestServer.line(inv, "Alice slot 5: 1x WOODEN_SWORD \"Wooden Sword\"");
            TestServer.line(inv, "Alice slot 6: 64x BLAZE_ROD \"Gust Wand\"");
            // Armour: shift-click wears the whole set.
            s.run("Alice /admin", "Alice click 11");
            TestServer.line(s.run("Alice click 9 shift_left"), "Alice: Equipped Quarry.");
            inv = s.run("Alice inv");
            // LEATHER_ is only a prefix, so each check passes for any leather piece in that armour
            // slot.
            for (String piece : new String[]{"HEAD", "CHEST", "LEGS", "FEET"}) TestServer.line(inv, "Alice armor " + piece + ": 1x LEATHER_");
            // The defence read from the stat engine shows the worn pieces are counted, not only
            // placed.
            assertEquals(80, s.plugin().statEngine().stats(alice).get(Stat.DEFENSE));
            // Minions: a type, then its tier.
            s.run("Alice /admin", "Alice click 16");
            // Slots are found by name on the current screen, since each click here opens a new
            // screen.
            s.run("Alice click " + TestTools.slot(s.run("Alice screen"), "Cobblestone Minion"));
            s.run("Alice click " + TestTools.slot(s.run("Alice screen"), "Cobblestone Minion III"));
            TestServer.line(s.run("Alice inv"), "1x PLAYER_HEAD \"Cobblestone Minion III\"");

            s.run("Alice /admin");
            // A plain click adds 1,000,000 to the starting 100, giving 1,000,100; the shift-click
            // then adds 1,000,000,000, giving 1,001,000,100.
            TestServer.line(s.run("Alice click 29", "Alice screen"), "Purse: 1,000,100");
            s.run("Alice click 29 shift_left");
            assertEquals(1_001_000_100, data.purse());
            s.run("Alice click 30");
            assertEquals("60 25 50", data.skillLevel(Skill.MINING) + " " + data.skillLevel(Skill.RUNECRAFTING)
                    + " " + data.skillLevel(Skill.CATACOMBS));
            s.run("Alice click 30 shift_left");
            assertEquals(0, data.skillXp(Skill.MINING));
            TestServer.line(s.run("Alice click 31", "Alice screen"), "Gamemode: CREATIVE");
            assertEquals(GameMode.CREATIVE, alice.getGameMode());
            s.run("Alice click 31");
            assertEquals(GameMode.SURVIVAL, alice.getGameMode());
            s.run("Alice click 32");
            assertTrue(alice.getAllowFlight());
            // Health and mana are drained first so that the refill to 20 and 100 is visible.
            alice.setHealth(3);
            data.mana(0);
            s.run("Alice click 33");
            assertEquals(20, alice.getHealth());
            assertEquals(100, data.mana());
            inv = s.run("Alice click 34", "Alice inv");
            // The clear leaves exactly three lines: the message, the held slot, and one item still
            // in slot 8, compared whole here and by prefix below.
            assertEquals(List.of("Alice: Inventory cleared.", "Alice held 0", inv.get(2)), inv);
            assertTrue(inv.get(2).startsWith("Alice slot 8: 1x NETHER_STAR"), inv.get(2));
        }
    }

    @Test
    void onlyOperatorsSearchRenameAndRender() throws Exception {
        try (TestServer s = TestServer.start(folder)) {
            s.run("op Alice");
            Player alice = s.join("Alice");
            s.join("Bob");
            s.run("wait 7");
            // Bob is not an operator: both commands are refused with the same message, and no
            // screen opens.
            for (String command : new String[]{"/admin", "/sbadmin profile X"}) {
                TestServer.line(s.run("Bob " + command), "Bob: You do not have permission to use this command.");
            }
            TestServer.line(s.run("Bob screen"), "Bob screen none");

            // The query is upper case yet finds Rookie Hoe, so search ignores case; the title
            // keeps the query as typed.
            List<String> screen = s.run("Alice /admin ROOKIE", "Alice screen");
            TestServer.line(screen, "Alice screen \"Search — \"ROOKIE\"\"");
            TestServer.line(screen, "Matches: 3");
            s.run("Alice click " + TestTools.slot(screen, "Rookie Hoe"));
            TestServer.line(s.run("Alice inv"), "Alice slot 5: 1x WOODEN_HOE \"Rookie Hoe\"");
            TestServer.line(s.run("Alice /admin nothing-like-this", "Alice screen"), "\"Nothing found\"");

            s.run("Alice /sbadmin profile Banana");
            assertEquals("Banana", s.plugin().players().get(alice).profileName());

            TestServer.line(s.run("Alice /sbadmin render barn 2"), "Alice: Rendered The Barn to ");
            BufferedImage png = ImageIO.read(folder.resolve("plugins/SkyBlock/renders/the_barn.png").toFile());
            // The Barn: radius 60, padded by 20 on each side, two pixels per column.
            assertEquals(320, png.getWidth());
            assertEquals(320, png.getHeight());
            // Terrain at the centre, the dark void background at the corner.
            assertEquals(0x0B0D12, png.getRGB(0, 0) & 0xFFFFFF);
            assertNotEquals(0x0B0D12, png.getRGB(160, 160) & 0xFFFFFF);
        }
    }
}
