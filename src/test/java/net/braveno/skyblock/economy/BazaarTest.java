/*
 * Checks the bazaar's instant buy and sell through its menu: left click buys one, right click
 * sells one, shift-right sells all. Each order moves the product's prices and volumes, which are
 * saved and then read back by a second server on the same folder. The second test covers refusals,
 * the drop when the inventory is full, the 2% cap per order and the price floors, calling
 * recordBuy and recordSell directly. The slot helper is shared with the auction house tests.
 */
package net.braveno.skyblock.economy;

import static net.braveno.skyblock.TestServer.line;
import static net.braveno.skyblock.economy.AuctionHouseTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BazaarTest {

    @TempDir
    Path folder;

    /** The raw slot of the menu item whose display name is exactly {@code name}. */
    static int slot(List<String> screen, String name) {
        // Matches lines of the form [slot] ... "name" with the quoted name at the end, so a longer
        // name that contains it does not match; throws when no line matches.
        String hit = screen.stream().filter(l -> l.contains("] ") && l.endsWith(" \"" + name + "\"")).findFirst().orElseThrow();
        return Integer.parseInt(hit.substring(hit.indexOf('[') + 1, hit.indexOf(']')));
    }

    /** Alice joins, gets her starter coins, opens /bazaar → Farming; returns the Wheat slot. */
    private static int wheatSlot(TestServer s) {
        s.run("join Alice", "wait 1", "Alice /bazaar");
        // The category is chosen by name, then the Farming screen is checked before the Wheat slot
        // is read from it.
        List<String> screen = s.run("Alice click " + slot(s.run("Alice screen"), "Farming"), "Alice screen");
        line(screen, "screen \"Bazaar ➜ Farming\"");
        return slot(screen, "Wheat");
    }

    @Test
    void buyAndSellMovePricesThatSurviveARestart() {
        double buy;
        try (TestServer s = TestServer.start(folder)) {
            int slot = wheatSlot(s);
            PlayerData data = s.plugin().players().get(Bukkit.getPlayerExact("Alice"));
            Bazaar.Product wheat = s.plugin().bazaar().product("WHEAT");
            assertEquals(1.25, wheat.buyPrice(), 1e-9);
            assertEquals(0.85, wheat.sellPrice(), 1e-9);

            // The message rounds 1.25 to 1 coin, while the purse drops by the full 1.25 to 98.75.
            line(s.run("Alice click " + slot), "Alice: Bought 1x Wheat for 1 coins.");
            assertEquals(98.75, data.purse(), 1e-9);
            assertEquals(1, count(s, "Alice", "x WHEAT "));
            assertTrue(wheat.buyPrice() > 1.25 && wheat.sellPrice() > 0.85, "buying lifts both prices");
            double sell = wheat.sellPrice();

            line(s.run("Alice click " + slot + " right"), "Alice: Sold 1x Wheat for 1 coins.");
            // Paid at the sell price read just before, added to the purse unrounded.
            assertEquals(98.75 + sell, data.purse(), 1e-9);
            assertEquals(0, count(s, "Alice", "x WHEAT "));
            assertTrue(wheat.sellPrice() < sell, "selling lowers the price");
            assertEquals(1, wheat.buyVolume());
            assertEquals(1, wheat.sellVolume());
            buy = wheat.buyPrice();
        }
        try (TestServer s = TestServer.start(folder)) {
            Bazaar.Product wheat = s.plugin().bazaar().product("WHEAT");
            // Compared within 1e-12: the price after the restart is the one the orders left.
            assertEquals(buy, wheat.buyPrice(), 1e-12);
            assertEquals(1, wheat.buyVolume());
            assertEquals(1, wheat.sellVolume());
        }
    }

    @Test
    void refusalsSellAllAndPriceLimits() {
        try (TestServer s = TestServer.start(folder)) {
            int slot = wheatSlot(s);
            Player alice = Bukkit.getPlayerExact("Alice");
            PlayerData data = s.plugin().players().get(alice);
            Bazaar bazaar = s.plugin().bazaar();
            Bazaar.Product wheat = bazaar.product("WHEAT");

            data.setPurse(1);
            // With 1 coin she cannot pay 1.25; the message shows the price rounded, and the purse
            // and the price stay put.
            line(s.run("Alice click " + slot), "Alice: You need 1 coins to buy that!");
            assertEquals(1, data.purse());
            assertEquals(1.25, wheat.buyPrice(), 1e-12);
            line(s.run("Alice click " + slot + " right"), "Alice: You don't have any Wheat!");
            assertEquals(0, count(s, "Alice", "x WHEAT "));

            // Sell all takes every stack of the product and pays for all of them.
            alice.getInventory().setItem(5, s.plugin().items().build("WHEAT", 10));
            alice.getInventory().setItem(6, s.plugin().items().build("WHEAT", 30));
            // 40 wheat at the 0.85 sell price pays 34, so 1 + 34 gives 35.
            line(s.run("Alice click " + slot + " shift_right"), "Alice: Sold 40x Wheat for 34 coins.");
            assertEquals(35, data.purse(), 1e-9);
            assertEquals(0, count(s, "Alice", "x WHEAT "));
            // The 40 units lower the buy price by 40 parts in 100,000.
            assertEquals(1.25 * (1 - 40 / 100_000.0), wheat.buyPrice(), 1e-12);

            // With no free slot, bought wheat drops at her feet.
            for (int i = 0; i < 36; i++) alice.getInventory().setItem(i, new ItemStack(Material.DIRT));
            data.setPurse(1000);
            line(s.run("Alice click " + slot), "Alice: Bought 1x Wheat");
            line(s.run("entities"), "holds 1x WHEAT \"Wheat\"");

            // One order moves prices by 2% at most, both by the same factor; floors stop the fall.
            double b = wheat.buyPrice(), sell = wheat.sellPrice();
            bazaar.recordBuy(wheat, 1_000_000);
            assertEquals(b * 1.02, wheat.buyPrice(), 1e-9);
            assertEquals(sell * 1.02, wheat.sellPrice(), 1e-9);
            for (int i = 0; i < 400; i++) bazaar.recordSell(wheat, 1_000_000);
            // Four hundred capped sells would take both prices far lower; they stop at 0.1 and
            // 0.05.
            assertEquals(0.1, wheat.buyPrice(), 1e-12);
            assertEquals(0.05, wheat.sellPrice(), 1e-12);
        }
    }
}
