/*
 * Drives the reforge anvil through a scripted test server: Alice, holding a Wooden Sword in hotbar
 * slot 0, opens it with /reforge and clicks slot 22 to reforge, 23 to recombobulate and 21 to
 * remove the reforge. After each step the tests read her purse, inventory text, menu lore and
 * stats. The first test follows a successful sequence and the order matters, since the
 * recombobulation changes the next reforge's cost. The second checks that each refusal leaves the
 * purse and the item unchanged.
 */
package net.braveno.skyblock.gui.menus;

import static net.braveno.skyblock.TestServer.line;
import static net.braveno.skyblock.gui.menus.MenuSupport.slot;
import static net.braveno.skyblock.gui.menus.MenuSupport.start;
import static net.braveno.skyblock.gui.menus.MenuSupport.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reforge anvil (job 33): reforge, remove, recombobulate, and what each refuses. */
class ReforgeMenuTest {

    @TempDir
    Path folder;

    /**
     * Relies on the server from start(folder) already having Alice online, since the lookup goes
     * through her live player.
     */
    private static PlayerData alice(TestServer s) {
        return s.plugin().players().get(Bukkit.getPlayerExact("Alice"));
    }

    @Test
    void reforgeRecombobulateAndRemoveOnTheHeldSword() throws Exception {
        try (TestServer s = start(folder)) {
            PlayerData data = alice(s);
            // Added to the 100 coins she starts with, this covers the 250 reforge and the
            // 1,500,000 recombobulator with coins to spare.
            data.addCoins(1_600_000);
            // Baselines are read before any change, so later checks compare against them rather
            // than against fixed totals.
            double strength = stat(s, Stat.STRENGTH), critDamage = stat(s, Stat.CRITICAL_DAMAGE);
            List<String> anvil = s.run("Alice /reforge", "Alice screen");
            line(anvil, "Alice screen \"Reforge Anvil\"");
            assertTrue(slot(anvil, 22).contains("Cost: 250 coins"), slot(anvil, 22));

            line(s.run("Alice click 22"), "Alice: You reforged your item into Keen Wooden Sword!");
            // 1,600,100 is the starting 100 plus the 1,600,000 added, less the 250 reforge cost.
            assertEquals(1_600_100 - 250, data.purse());
            line(s.run("Alice inv"), "slot 0: 1x WOODEN_SWORD \"Keen Wooden Sword\"");
            // Keen on a common sword is worth +3 Strength and +5 Crit Damage.
            assertEquals(strength + 3, stat(s, Stat.STRENGTH));
            assertEquals(critDamage + 5, stat(s, Stat.CRITICAL_DAMAGE));

            // One rarity up: the reforge gives its uncommon numbers and the next reforge costs more.
            line(s.run("Alice click 23"), "Alice: Your item's rarity has been upgraded!");
            assertEquals(1_600_100 - 250 - 1_500_000, data.purse());
            // Strength goes from +3 to +5 with no new roll: the same Keen reforge now reads its
            // uncommon values.
            assertEquals(strength + 5, stat(s, Stat.STRENGTH));
            anvil = s.run("Alice screen");
            // Slot 13 shows the held item, whose lore rarity line now reads UNCOMMON.
            assertTrue(slot(anvil, 13).contains("| UNCOMMON SWORD #"), slot(anvil, 13));
            assertTrue(slot(anvil, 22).contains("Cost: 500 coins"), slot(anvil, 22));

            line(s.run("Alice click 21"), "Alice: Removed the reforge.");
            line(s.run("Alice inv"), "slot 0: 1x WOODEN_SWORD \"Wooden Sword\"");
            // Removing the reforge drops only the reforge's bonus, so Strength returns to its
            // baseline.
            assertEquals(strength, stat(s, Stat.STRENGTH));
            assertTrue(slot(s.run("Alice screen"), 13).contains("| UNCOMMON SWORD #"), "the recombobulation stays");
        }
    }

    @Test
    void refusalsTakeNoCoinsAndChangeNothing() throws Exception {
        try (TestServer s = start(folder)) {
            PlayerData data = alice(s);
            // 100 coins: neither a reforge (250) nor a recombobulator is affordable.
            line(s.run("Alice /reforge", "Alice click 22"), "Alice: You need 250 coins to reforge this!");
            line(s.run("Alice click 23"), "Alice: A Recombobulator costs 1,500,000 coins.");
            assertEquals(100, data.purse());
            line(s.run("Alice inv"), "slot 0: 1x WOODEN_SWORD \"Wooden Sword\"");

            // Recombobulating twice: the second is refused and paid back.
            data.addCoins(3_000_000);
            line(s.run("Alice click 23"), "Alice: Your item's rarity has been upgraded!");
            line(s.run("Alice click 23"), "Alice: This item has already been recombobulated.");
            // 100 + 3,000,000 - 1,500,000 = 1,500,100, so only one recombobulation was paid for.
            assertEquals(1_500_100, data.purse());

            // The hand changed to the hoe after the menu opened: the roll fails and the cost comes back.
            line(s.run("Alice hold 3", "Alice click 22"), "Alice: That item cannot take a reforge.");
            assertEquals(1_500_100, data.purse());

            // No reforge fits a hoe; a plain block is no SkyBlock item at all.
            List<String> hoe = s.run("Alice /reforge", "Alice screen");
            assertTrue(slot(hoe, 22).contains("This item cannot be reforged."), slot(hoe, 22));
            line(s.run("Alice click 22"), "Alice: This item cannot be reforged.");
            assertEquals(1_500_100, data.purse());
            List<String> dirt = s.run("Alice give DIRT", "Alice hold 5", "Alice /reforge", "Alice screen");
            // With the dirt in hand, slot 22 becomes a barrier placeholder instead of a cost
            // button.
            assertTrue(slot(dirt, 22).contains("BARRIER \"Hold an item to reforge\""), slot(dirt, 22));
        }
    }
}
