/*
 * Covers start-up and persistence: enabling with its content counts, worlds and timers; building
 * the public world once and keeping it across a restart; saving on shutdown; and a full profile
 * surviving a restart. Each test starts a server in a fresh temporary folder. Where a restart is
 * tested, two servers are started one after the other on the same folder, and the files the plugin
 * writes under plugins/SkyBlock are checked.
 */
package net.braveno.skyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.world.FairySouls;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-4: start-up, the public world build, shutdown save and profiles across a restart. */
class StartupTest {

    @TempDir
    Path folder;

    /**
     * Resolves a file in the plugin's data folder under this test's server folder.
     */
    private Path data(String file) {
        return folder.resolve("plugins/SkyBlock").resolve(file);
    }

    @Test
    void enablesWithWorldsCommandsAndTimers() {
        try (TestServer s = TestServer.start(folder)) {
            String enabled = TestServer.line(s.server.output(), "SkyBlock enabled in");
            // line() only finds the enabled line; the regex then checks the whole line. The
            // start-up time varies and matches \d+, while each count must be exact.
            assertTrue(enabled.matches(".*enabled in \\d+ms — 38 items, 4 minion types, 5 collections, "
                    + "11 recipes, 14 islands\\."), enabled);
            for (String world : new String[]{"sb_islands", "sb_world", "sb_dungeons"}) {
                assertNotNull(Bukkit.getWorld(world), world);
            }
            s.join("Alice");
            // The join listener runs its island set-up on the next tick; the stat timer sends the HUD.
            List<String> out = s.run("wait 2", "Alice /sb", "Alice screen");
            TestServer.line(out, "Alice: Your island has been created!");
            TestServer.line(out, "Alice [actionbar] ");
            TestServer.line(out, "Alice screen \"SkyBlock Menu\"");
        }
    }

    @Test
    void publicWorldIsBuiltOnceAndKeptAfterRestart() {
        Material hubTop;
        int hubY;
        List<String> souls;
        try (TestServer s = TestServer.start(folder)) {
            TestServer.line(s.server.output(), "Building 14 public islands over");
            // The marker is written only once the build has finished, not when it starts.
            assertFalse(Files.exists(data(".worldbuilt")));
            // The wait has to outlast the build, which TestTools puts at about 117 ticks.
            List<String> out = s.run("wait 7");
            TestServer.line(out, "built The Farming Islands");
            TestServer.line(out, "All islands built in");
            assertTrue(Files.exists(data(".worldbuilt")));
            World world = s.plugin().worlds().world();
            hubY = world.getHighestBlockYAt(0, 0);
            hubTop = world.getBlockAt(0, hubY, 0).getType();
            assertTrue(hubTop.isSolid(), "hub centre " + hubTop + " at y " + hubY);
            // The streets stop short of the well: its slab roof tops the centre, on four posts.
            assertEquals(Material.DARK_OAK_SLAB, hubTop);
            assertEquals(Material.OAK_FENCE, world.getBlockAt(3, hubY - 2, -3).getType());
            assertEquals(Material.DARK_OAK_SLAB, world.getBlockAt(0, hubY, -3).getType());
            // Each Deep Caverns ladder reaches down to the next level: the first ends at y 82.
            for (int y = 82; y <= 92; y++) assertEquals(Material.LADDER, world.getBlockAt(8012, y, 0).getType(), "y " + y);
            // The soul strings are kept so the second start can compare positions and ids.
            souls = s.plugin().fairySouls().souls().stream().map(FairySouls.Soul::toString).toList();
        }
        // A second start on the same folder finds the marker from the first run.
        try (TestServer s = TestServer.start(folder)) {
            List<String> out = s.server.output();
            TestServer.line(out, "Public islands already built; skipping generation.");
            assertTrue(out.stream().noneMatch(l -> l.contains("Building 14")), String.join("\n", out));
            World world = s.plugin().worlds().world();
            assertEquals(hubY, world.getHighestBlockYAt(0, 0));
            assertEquals(hubTop, world.getBlockAt(0, hubY, 0).getType());
            // Souls are placed at once on the kept terrain, at the same places and ids as before.
            assertEquals(souls, s.plugin().fairySouls().souls().stream().map(FairySouls.Soul::toString).toList());
        }
    }

    @Test
    void shutdownSavesMinionsMarketsAndProfiles() throws Exception {
        // The server is closed by hand partway through, so the files it writes on shutdown can be
        // read afterwards.
        TestServer s = TestServer.start(folder);
        Player alice = s.join("Alice");
        // Slot 4 holds the kit's Cobblestone Minion I, and using it places one minion.
        s.run("wait 1", "Alice hold 4", "Alice use 2 100 2");
        Path minions = data("minions/" + alice.getUniqueId() + ".json");
        assertEquals(1, s.plugin().minions().all().get(alice.getUniqueId()).size());
        // Deleting the minion file means that only the shutdown save can bring it back.
        Files.deleteIfExists(minions);
        assertFalse(Files.exists(data("bazaar.json")) || Files.exists(data("auctions.json")));

        s.close();
        TestServer.line(s.server.output(), "Saved 1 profiles on shutdown.");
        assertTrue(Files.readString(minions).contains("COBBLESTONE"));
        assertTrue(Files.exists(data("bazaar.json")));
        assertTrue(Files.exists(data("auctions.json")));
    }

    @Test
    void profileSurvivesRestart() {
        UUID id;
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            id = alice.getUniqueId();
            s.run("wait 1");
            PlayerData d = s.plugin().players().get(alice);
            d.profileName("Banana");
            d.addCoins(23.5);
            d.setBank(1000);
            d.addSkillXp(Skill.MINING, 500);
            d.addCollection("COBBLESTONE", 42);
            d.addSlayerXp("ZOMBIE", 7);
            d.addKill("ZOMBIE");
            d.pets().add("BEETLE_PET");
            d.activePet("BEETLE_PET");
            d.accessories().add("FEATHER_CHARM");
            d.collectFairySoul(3);
            d.storagePages().put(2, new byte[]{3});
            d.wardrobe().put("1", new byte[]{4});
            d.mail(new ItemStack(Material.DIAMOND, 3).serializeAsBytes());
        }
        try (TestServer s = TestServer.start(folder)) {
            PlayerData d = s.plugin().players().get(id);
            // The purse is the starting 100 plus 23.5, which gives 123.5. Alice is the only
            // player, so her island index is 0. The one addKill gives ZOMBIE=1, and the single
            // collected soul gives the list [3] and the count 1.
            assertEquals("Banana 123.5 1000.0 0 500 {COBBLESTONE=42} 7 {ZOMBIE=1} [BEETLE_PET] BEETLE_PET [FEATHER_CHARM] [3] 1",
                    String.join(" ", d.profileName(), "" + d.purse(), "" + d.bank(), "" + d.islandIndex(),
                            "" + d.skillXp(Skill.MINING), "" + d.allCollections(), "" + d.slayerXp("ZOMBIE"),
                            "" + d.bestiary(), "" + d.pets(), d.activePet(), "" + d.accessories(), "" + d.fairySouls(),
                            "" + d.fairySoulsCollected()));
            // This recipe is never added directly in the first run, yet it must still be present
            // after loading.
            assertTrue(d.hasRecipe("COBBLESTONE_GENERATOR_1"));
            assertTrue(Arrays.equals(new byte[]{3}, d.storagePages().get(2)));
            assertTrue(Arrays.equals(new byte[]{4}, d.wardrobe().get("1")));
            assertEquals(new ItemStack(Material.DIAMOND, 3), ItemStack.deserializeBytes(d.mailbox().get(0)));
            // Loading alone must not mark the profile as needing to be saved.
            assertFalse(d.dirty(), "a freshly loaded profile is not rewritten");
        }
    }
}
