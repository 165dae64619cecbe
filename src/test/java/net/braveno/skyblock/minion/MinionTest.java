/*
 * Each test starts a fresh server with Alice joined and holding hotbar slot 4, where put() places
 * minion items. Minions are placed with the "use" command, and time passing is simulated by moving
 * a minion's lastActionAt back, so the next tick or the next join catches up on the missed cycles.
 * Tests then check storage, purse, collections, the save file and the menu slots. Where
 * persistence matters a test closes the server and starts a new one on the same folder,
 * reassigning s.
 */
package net.braveno.skyblock.minion;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.ItemRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 27-29: placing minions, production over time with its upgrades, the minion and overview menus. */
class MinionTest {

    /** A Cobblestone Minion I cycle: twice its 10 s between actions. */
    private static final long CYCLE = 20_000;
    /**
     * Built the way an offline-mode server derives a UUID from a name, so the id matches Alice
     * across restarts and lets her data and save file be found while she is offline.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path folder;
    /**
     * Reassigned when a test restarts the server, so stop() always closes the one that is current.
     */
    TestServer s;

    @BeforeEach
    void start() {
        s = TestServer.start(folder);
        s.run("join Alice", "wait 1", "Alice hold 4");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private MinionManager minions() {
        return s.plugin().minions();
    }

    private PlayerData alice() {
        return s.plugin().players().get(ALICE);
    }

    private Path saveFile() {
        return folder.resolve("plugins/SkyBlock/minions/" + ALICE + ".json");
    }

    private void put(int slot, String id, int amount) {
        // Needs Alice online, since it writes straight into her live inventory.
        Bukkit.getPlayerExact("Alice").getInventory().setItem(slot, s.plugin().items().build(id, amount));
    }

    /** Console id of the first entity whose `entities` line contains the text. */
    private String id(String text) {
        return line(s.run("entities"), text).split(" ")[1];
    }

    /**
     * Adds up the amounts of every stored stack with the given registry id across all of Alice's
     * minions; plain material stacks with no id are not counted.
     */
    private int count(String id) {
        int n = 0;
        for (Minion m : minions().minionsOf(ALICE)) {
            for (ItemStack st : m.storage()) if (id.equals(ItemRegistry.idOf(st))) n += st.getAmount();
        }
        return n;
    }

    @Test
    void placesMinionOnOwnIsland() throws Exception {
        line(s.run("Alice use 2 100 2"), "Alice: You placed a Cobblestone Minion I! (1/5)");
        // The stand sits at the block centre, 2.5 and 2.5, and 0.6 above the clicked block, while
        // the save file records y 101.
        line(s.run("entities sb_islands"), "ARMOR_STAND \"Cobblestone Minion I\" sb_islands 2.5 100.6 2.5");
        assertFalse(String.join("\n", s.run("Alice inv")).contains("Cobblestone Minion I"), "minion item used up");
        String saved = Files.readString(saveFile());
        assertTrue(saved.contains("\"type\": \"COBBLESTONE\"") && saved.contains("\"y\": 101"), saved);
    }

    @Test
    void placementRefusesOtherIslandTakenBlockAndLimit() {
        s.run("join Bob", "wait 1");
        put(4, "COBBLESTONE_GENERATOR_1", 7);
        // Bob's island is the next grid slot, 512 blocks along x.
        line(s.run("Alice use 512 100 0"), "You can only place minions on your own island!");
        s.run("Alice use 0 100 2");
        line(s.run("Alice use 0 100 2"), "There is already a minion here!");
        // The loop places minions two to five, so the counter runs from (2/5) to (5/5).
        for (int x = 1; x <= 4; x++) line(s.run("Alice use " + x + " 100 2"), "(" + (x + 1) + "/5)");
        line(s.run("Alice use 0 100 -2"), "You have reached your minion limit of 5!");
        assertEquals(2, Bukkit.getPlayerExact("Alice").getInventory().getItem(4).getAmount(), "refusals keep the item");
        assertEquals(5, minions().minionsOf(ALICE).size());
        // Someone else's minion opens no menu.
        line(s.run("Bob interact " + id("Cobblestone Minion I")), "Bob: This isn't your minion!");
        line(s.run("Bob screen"), "Bob screen none");
    }

    @Test
    void producesOverTimeAndCatchesUpAfterRestart() {
        s.run("Alice use 2 100 2");
        Minion m = minions().minionsOf(ALICE).get(0);
        // One cycle plus 500 ms back makes exactly one action due at the next tick.
        m.lastActionAt(System.currentTimeMillis() - CYCLE - 500);
        s.run("wait 1");
        assertEquals(1, count("COBBLESTONE"), "one cycle due, one item");
        s.run("wait 1");
        assertEquals(1, count("COBBLESTONE"), "the next cycle is not due yet");
        // Ten and a half cycles pass while the server is down; the player's join catches them up.
        minions().minionsOf(ALICE).get(0).lastActionAt(System.currentTimeMillis() - 10 * CYCLE - CYCLE / 2);
        s.close();
        s = TestServer.start(folder);
        // The menu reads her minion list in the join's tick, before the join task loads it.
        s.run("join Alice", "Alice /sb", "wait 1");
        assertEquals(11, count("COBBLESTONE"));
        line(s.run("entities sb_islands"), "ARMOR_STAND \"Cobblestone Minion I\" sb_islands 2.5 100.6 2.5");
        s.run("Alice interact " + id("Cobblestone Minion I"));
        // Storage slot 20 in the minion menu shows all 11 in one stack.
        line(s.run("Alice screen"), "[20] 11x COBBLESTONE \"Cobblestone\"");
    }

    @Test
    void catchUpStopsWhenFullUnlessShippingSellsAndAppliesFuelAndCompactor() {
        put(4, "COBBLESTONE_GENERATOR_1", 4);
        // Placed at x 0 to 3, so the list order below follows placement order.
        for (int x = 0; x < 4; x++) s.run("Alice use " + x + " 100 2");
        List<Minion> list = minions().minionsOf(ALICE);
        Minion plain = list.get(0), fuelled = list.get(1), compacting = list.get(2), shipping = list.get(3);
        fuelled.fuel(s.plugin().items().build("ENCHANTED_BREAD"), 0);
        compacting.upgrades()[0] = s.plugin().items().build("MINION_COMPACTOR");
        shipping.automatedShipping(s.plugin().items().build("AUTOMATED_SHIPPING"));
        // Read before the catch-up, so the shipping income can be measured by itself.
        double purse = alice().purse();
        // She quits so that her next join runs the catch-up for all four minions at once.
        s.run("quit Alice");
        long now = System.currentTimeMillis();
        // 250.5 cycles is more than the 192 items one minion can hold.
        plain.lastActionAt(now - 250 * CYCLE - CYCLE / 2);
        // +5% speed: 1,005 s gives 52 cycles where 50 would run without fuel.
        fuelled.lastActionAt(now - 1_005_000);
        // 170.5 cycles give 170 raw items: 160 are compacted and 10 stay raw.
        compacting.lastActionAt(now - 170 * CYCLE - CYCLE / 2);
        shipping.lastActionAt(now - 250 * CYCLE - CYCLE / 2);
        List<String> out = s.run("join Alice", "wait 1");

        // The plain minion stops at 192 even though 250 cycles passed, and the join reports it
        // full.
        assertEquals(192, plain.storedCount(), "a full minion idles");
        line(out, "Alice: Your Cobblestone Minion I is full! Collect its items to keep it running.");
        assertEquals(52, fuelled.storedCount());
        // 160 raw become one enchanted; the 10 after stay raw.
        assertEquals(List.of("ENCHANTED_COBBLESTONE:1", "COBBLESTONE:10"),
                compacting.storage().stream().map(i -> ItemRegistry.idOf(i) + ":" + i.getAmount()).toList());
        // Full at 192 after 192 cycles: those are sold at 1 coin each, the other 58 stay stored.
        assertEquals(58, shipping.storedCount());
        assertEquals(purse + 192, alice().purse(), 1e-9);
    }

    @Test
    void minionMenuCollectsUpgradesInsertsAndPickupReturnsEverythingAfterRestart() throws Exception {
        s.run("Alice use 2 100 2");
        Minion m = minions().minionsOf(ALICE).get(0);
        // 64 registered cobblestone fill the first storage slot, at 20, and the plain drop below
        // lands in slot 21.
        m.store(s.plugin().items().build("COBBLESTONE", 64));
        // A drop with no registered item is stored as the plain material.
        m.store(new ItemStack(Material.COBBLESTONE, 36));
        put(4, "MINION_COMPACTOR", 1);
        put(5, "ENCHANTED_BREAD", 2);
        put(6, "STONE_MINION_SKIN", 1);
        put(7, "AUTOMATED_SHIPPING", 1);
        String stand = id("Cobblestone Minion I");
        s.run("Alice interact " + stand);
        List<String> screen = s.run("Alice screen");
        line(screen, "Alice screen \"Cobblestone Minion I\" (54 slots)");
        line(screen, "[21] 36x COBBLESTONE");
        List<String> out;

        // Clicking slot 20 collects only that 64-item stack, which is enough for Cobblestone I.
        line(s.run("Alice click 20"), "COLLECTION LEVEL UP Cobblestone I");
        assertEquals(64, alice().collection("Cobblestone"), "one stack collected");
        // Slot 48 collects everything left, the 36 plain items, bringing the collection to 100 and
        // Cobblestone II, which unlocks the compactor recipe.
        out = s.run("Alice click 48");
        line(out, "Collected 36 items from your Cobblestone Minion I.");
        line(out, "COLLECTION LEVEL UP Cobblestone II");
        assertEquals(100, alice().collection("Cobblestone"), "collect all credits the same collection");
        assertTrue(alice().hasRecipe("MINION_COMPACTOR"));
        assertEquals(0, m.storedCount());

        // Upgrading needs 128 cobblestone in her inventory; she holds the 100 collected, so the 28
        // given next make up the count.
        line(s.run("Alice click 50"), "You need 128x Cobblestone to upgrade this minion!");
        assertEquals(100, alice().collection("Cobblestone"));
        s.run("Alice give COBBLESTONE 28");
        out = s.run("Alice click 50");
        line(out, "UNIQUE MINION CRAFT!");
        line(out, "Upgraded to Cobblestone Minion II!");
        // After the upgrade no named cobblestone stack remains in her inventory.
        assertFalse(String.join("\n", s.run("Alice inv")).contains("COBBLESTONE \""), "128 cobblestone used");
        line(s.run("entities sb_islands"), "\"Cobblestone Minion II\"");

        s.run("Alice hold 1");
        // Hotbar slot 1 holds no fuel, so fuel slot 19 refuses and stays empty.
        line(s.run("Alice click 19"), "Hold a minion fuel item to insert it.");
        s.run("Alice hold 5");
        line(s.run("Alice click 19"), "Inserted fuel: Enchanted Bread");
        line(s.run("Alice click 19"), "You can't take fuel back out!");
        // The skin goes into slot 10, automated shipping into 28 and the compactor into upgrade
        // slot 37, each taken from the hand.
        s.run("Alice hold 6", "Alice click 10");
        assertTrue(Files.readString(saveFile()).contains("\"skin\""), "the inserted skin is saved at once");
        s.run("Alice hold 7", "Alice click 28", "Alice hold 4", "Alice click 37");
        screen = s.run("Alice screen");
        line(screen, "Fuel: +5% speed");
        line(screen, "[10] 1x PLAYER_HEAD \"Stone Minion Skin\"");
        line(screen, "[28] 1x HOPPER \"Automated Shipping\"");
        line(screen, "[37] 1x DROPPER \"Minion Compactor\"");

        // Skin, shipping, fuel and upgrade survive a restart, and pickup hands them back.
        s.close();
        s = TestServer.start(folder);
        s.run("join Alice", "wait 1");
        s.run("Alice interact " + id("Cobblestone Minion II"));
        // Slot 53 picks the minion up, handing back the minion item together with everything
        // inserted.
        out = s.run("Alice click 53", "Alice inv");
        line(out, "You picked up a Cobblestone Minion II!");
        // The fuel comes back onto the Enchanted Bread she kept.
        for (String item : new String[]{"\"Cobblestone Minion II\"", "2x BREAD \"Enchanted Bread\"",
                "\"Stone Minion Skin\"", "\"Automated Shipping\"", "\"Minion Compactor\""}) line(out, item);
        assertFalse(String.join("\n", s.run("entities sb_islands")).contains("Minion"), "body removed");
        assertTrue(minions().minionsOf(ALICE).isEmpty());
        // m is the object from before the restart, but its location still names the spot, which
        // now maps to no minion.
        assertNull(minions().at(m.location()));
    }

    @Test
    void overviewListsCollectsAllAndTeleports() {
        put(4, "COBBLESTONE_GENERATOR_1", 2);
        s.run("Alice use 2 100 2", "Alice use 3 100 2");
        // Ten each, so each entry shows 10 of 192 and collect-all totals 20.
        for (Minion m : minions().minionsOf(ALICE)) m.store(s.plugin().items().build("COBBLESTONE", 10));
        // Slot 39 of the SkyBlock menu opens the "Your Minions" overview, where the minions appear
        // from slot 10 in placement order.
        s.run("Alice /sb", "Alice click 39");
        List<String> screen = s.run("Alice screen");
        line(screen, "Alice screen \"Your Minions\" (54 slots)");
        line(screen, "[11] 1x PLAYER_HEAD \"Cobblestone Minion I\"");
        line(screen, "Storage: 10/192");
        line(screen, "Placed: 2/5");
        // Slot 49 collects from every minion at once.
        s.run("Alice click 49");
        assertEquals(20, alice().collection("Cobblestone"));
        line(s.run("Alice inv"), "20x COBBLESTONE \"Cobblestone\"");
        // A right click on an entry teleports instead of opening it; slot 11 is the second minion,
        // at x 3, and she lands at 3.5, 102.0, 2.5.
        line(s.run("Alice click 11 right"), "Teleported to your Cobblestone Minion I");
        line(s.run("entities sb_islands"), "PLAYER \"\" sb_islands 3.5 102.0 2.5");
        // A left click on slot 10 opens the first minion's own menu.
        s.run("Alice /sb", "Alice click 39", "Alice click 10");
        line(s.run("Alice screen"), "Alice screen \"Cobblestone Minion I\" (54 slots)");
    }
}
