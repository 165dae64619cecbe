/*
 * Checks the player lifecycle end to end on a fresh server started in a temporary folder. Each
 * test joins players, runs console lines, and then checks both the printed lines and the
 * PlayerData kept by the plugin. The tests cover the first-join kit, island and purse; the
 * later-join greeting and mail delivery; the action-bar HUD with mana regeneration and walk speed;
 * the coin loss on death, respawning on the island, and cancelled hunger changes.
 */
package net.braveno.skyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.data.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5-7: first and later join, the stats HUD with mana and walk speed, death and hunger. */
class PlayerBasicsTest {

    /**
     * JUnit supplies a new empty folder for each test, so profiles and world markers never carry
     * over from one test to another.
     */
    @TempDir
    Path folder;

    @Test
    void firstJoinGetsIslandKitAndCoinsLaterJoinGetsMail() {
        try (TestServer s = TestServer.start(folder)) {
            // Bob joins first and takes island #0, which makes Alice's island #1; its build line
            // names the origin 512, 0.
            s.join("Bob");
            Player alice = s.join("Alice");
            // The wait lets the join set-up, which runs on a later tick, finish before the
            // inventory is printed.
            List<String> out = s.run("wait 1", "Alice inv");
            TestServer.line(out, "Built island #1 at 512, 0");
            TestServer.line(out, "Alice: Welcome to SkyBlock!");
            assertEquals(s.plugin().islands().spawn(1), alice.getLocation());
            assertEquals(Material.GRASS_BLOCK, s.plugin().islands().world().getBlockAt(512, 100, 0).getType());
            // line() matches with contains, so the slot-8 text, which has no closing quote,
            // matches any name that starts with "SkyBlock Menu".
            for (String slot : new String[]{"0: 1x WOODEN_SWORD", "1: 1x WOODEN_PICKAXE \"Rookie Pickaxe\"",
                    "2: 1x WOODEN_AXE \"Rookie Axe\"", "3: 1x WOODEN_HOE \"Rookie Hoe\"",
                    "4: 1x PLAYER_HEAD \"Cobblestone Minion I\"", "8: 1x NETHER_STAR \"SkyBlock Menu"}) {
                TestServer.line(out, "Alice slot " + slot);
            }
            PlayerData data = s.plugin().players().get(alice);
            assertEquals(100, data.purse());

            // An item kept in slot 8 is not replaced by the menu star at the next join.
            alice.getInventory().setItem(8, new ItemStack(Material.DIRT));
            // Alice quits before the mail is added, so the mail reaches her saved profile through
            // the UUID lookup instead of going to an online player.
            s.run("quit Alice");
            // Mail that arrives while Alice is away, as the auction house sends it.
            s.plugin().players().get(alice.getUniqueId()).mail(new ItemStack(Material.DIAMOND, 3).serializeAsBytes());
            alice = s.join("Alice");
            out = s.run("wait 1", "Alice inv");
            TestServer.line(out, "Alice: Welcome back to SkyBlock!");
            TestServer.line(out, "Alice: Delivered 1 item(s) that arrived while you were away.");
            // Slots 0 to 4 hold the kit, so the mailed diamonds land in slot 5, the first free
            // slot.
            TestServer.line(out, "Alice slot 5: 3x DIAMOND");
            TestServer.line(out, "Alice slot 8: 1x DIRT");
            // The kit, the mail and slot 8: no second kit and no second island.
            assertEquals(7, out.stream().filter(l -> l.startsWith("Alice slot ")).count(), String.join("\n", out));
            assertTrue(out.stream().noneMatch(l -> l.contains("Built island")), String.join("\n", out));
            data = s.plugin().players().get(alice);
            assertEquals(100, data.purse());
            assertTrue(data.mailbox().isEmpty());
            assertTrue(data.dirty(), "the emptied mailbox is saved");
        }
    }

    @Test
    void hudShowsStatsManaRegeneratesAndSpeedFollowsStats() {
        // The marker makes the plugin skip the public world build, which these checks do not need.
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            TestServer.line(s.run("wait 2"), "Alice [actionbar] 100/100❤     0❈ Defense     100/100✎ Mana");
            PlayerData data = s.plugin().players().get(alice);
            // 0.2 is the walk speed at base speed, before any bonus.
            assertEquals(0.2f, alice.getWalkSpeed());

            // Feather Charm: +10 Health, +5 Speed.
            data.accessories().add("FEATHER_CHARM");
            data.mana(0);
            // Mana starts at 0 with a maximum of 100, so each half-second step adds 1: 0 to 1 to 2
            // within one wait.
            List<String> out = s.run("wait 1");
            // Regeneration: 1% of the maximum every half second.
            TestServer.line(out, "Alice [actionbar] 110/110❤     0❈ Defense     1/100✎ Mana");
            TestServer.line(out, "Alice [actionbar] 110/110❤     0❈ Defense     2/100✎ Mana");
            assertEquals(2, data.mana(), 1e-9);
            // The charm's +5 Speed gives 0.2 × 105/100 = 0.21.
            assertEquals(0.21f, alice.getWalkSpeed(), 1e-6);
            data.mana(99.5);
            s.run("wait 1");
            // 99.5 plus the 1 regenerated would be 100.5, so this checks that mana is capped at
            // the maximum of 100.
            assertEquals(100, data.mana(), 1e-9);
        }
    }

    @Test
    void deathHalvesPurseRespawnsOnIslandAndHungerNeverDrops() {
        TestTools.skipWorldBuild(folder);
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            s.run("wait 1", "Alice /hub");
            PlayerData data = s.plugin().players().get(alice);
            data.addCoins(150);
            // The starting 100 plus 150 makes 250, and half of that, 125, is lost on death.
            TestServer.line(s.run("Alice die"), "Alice: ☠ Alice died and lost 125 coins.");
            assertEquals(125, data.purse());
            TestServer.line(s.run("Alice respawn", "wait 1", "Alice inv"), "Alice slot 0: 1x WOODEN_SWORD");
            // She died at the hub, yet she respawns at her own island's spawn, #0 because she is
            // the only player.
            assertEquals(s.plugin().islands().spawn(0), alice.getLocation());

            data.setPurse(0);
            // With an empty purse nothing is lost, so the death message has no coin clause.
            TestServer.line(s.run("Alice die"), "Alice: ☠ Alice died.");
            s.run("Alice respawn");

            // The stand-in fires a food change every 80 ticks; the plug-in cancels each one.
            List<FoodLevelChangeEvent> seen = new ArrayList<>();
            // A HIGH listener is called after the NORMAL and lower ones, so it sees whether the
            // event was already cancelled and its food level.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler(priority = EventPriority.HIGH)
                public void on(FoodLevelChangeEvent e) { seen.add(e); }
            }, s.plugin());
            s.run("wait 10");
            // This keeps allMatch below from passing on an empty list.
            assertFalse(seen.isEmpty());
            assertTrue(seen.stream().allMatch(e -> e.isCancelled() && e.getFoodLevel() == 20));
        }
    }
}
