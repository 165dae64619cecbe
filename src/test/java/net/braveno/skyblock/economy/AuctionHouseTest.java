/*
 * Runs the auction house through menu clicks and direct calls to its API, checking listing,
 * buy-it-now, bidding with outbid refunds, and what happens to expired listings when every party
 * is offline. Listings persist in auctions.json and coins in each player's profile. The second
 * test closes its server, edits the saved listings to end at once, and starts a new server on the
 * same folder, so settlement happens with no bidder or seller online and items wait as mail until
 * their owner joins.
 */
package net.braveno.skyblock.economy;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuctionHouseTest {

    @TempDir
    Path folder;

    /**
     * The offline-mode UUID, so profiles can be looked up by name even for players who are not
     * online, as with Alice after the restart.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** What was printed while the action ran (for calls made through the plug-in's API). */
    static List<String> said(TestServer s, Runnable action) {
        // Only lines printed after this point are returned; copying keeps the result fixed as the
        // server prints more.
        int from = s.server.output().size();
        action.run();
        List<String> out = s.server.output();
        return List.copyOf(out.subList(from, out.size()));
    }

    static long count(TestServer s, String name, String text) {
        // Counts inventory lines, so a stack counts once however many items it holds.
        return s.run(name + " inv").stream().filter(l -> l.contains(text)).count();
    }

    private static PlayerData data(TestServer s, String name) {
        return s.plugin().players().get(uuid(name));
    }

    @Test
    void listHeldItemAndBuyItNow() throws Exception {
        try (TestServer s = TestServer.start(folder)) {
            s.run("join Alice", "join Bob", "wait 1");
            s.run("Alice /ah");
            // Slot 48 lists the held item, here her wooden sword, for 100,000 coins as buy-it-now.
            line(s.run("Alice click 48"), "Alice: Listed your item for 100,000 coins.");
            assertEquals(0, count(s, "Alice", "WOODEN_SWORD"));
            line(List.of(Files.readString(folder.resolve("plugins/SkyBlock/auctions.json"))), "\"price\": 100000.0");

            data(s, "Bob").addCoins(100_000);
            List<String> screen = s.run("Bob /ah", "Bob screen");
            line(screen, "[10] 1x WOODEN_SWORD \"Wooden Sword\"");
            line(screen, "| Seller: Alice");
            line(screen, "| Buy it now: 100,000 coins");
            List<String> out = s.run("Bob click 10");
            line(out, "Bob: You bought this item for 100,000 coins!");
            // The seller gets 99% of the price: 100,000 less 1,000.
            line(out, "Alice: Your auction sold for 99,000 coins!");
            // Bob's own sword plus the one he bought.
            assertEquals(2, count(s, "Bob", "WOODEN_SWORD"));
            assertEquals(100, data(s, "Bob").purse(), 1e-9);
            assertEquals(100 + 99_000, data(s, "Alice").purse(), 1e-9);
            line(s.run("Bob screen"), "Active listings: 0");
        }
    }

    @Test
    void bidRulesOutbidRefundAndSettlementByMail() throws Exception {
        // An array lets the lambdas below use listings that are assigned later.
        AuctionHouse.Auction[] auction = new AuctionHouse.Auction[2];
        try (TestServer s = TestServer.start(folder)) {
            s.run("join Alice", "join Bob", "join Carol", "wait 1");
            AuctionHouse ah = s.plugin().auctionHouse();
            Player alice = Bukkit.getPlayerExact("Alice");
            Player bob = Bukkit.getPlayerExact("Bob");
            data(s, "Bob").setPurse(500_000);
            data(s, "Carol").setPurse(500_000);
            // A right-click on "Sell Held Item" lists the held axe as a bid auction.
            line(s.run("Alice hold 2", "Alice /ah", "Alice click 48 right"), "Alice: Listed your item for 100,000 coins.");
            auction[0] = ah.active().get(0);
            assertFalse(auction[0].bin());
            // A buy-it-now listing of the item in slot 1 at 500 coins, made through the API; the
            // slot is then emptied, so the pickaxe counted at the end is the one returned unsold.
            auction[1] = ah.list(alice, alice.getInventory().getItem(1), 500, true, 1);
            alice.getInventory().setItem(1, null);

            // The menu bids 15% over the standing price; an outbid player gets the coins back.
            List<String> screen = s.run("Bob /ah", "Bob screen");
            int slot = BazaarTest.slot(screen, "Rookie Axe");
            line(screen, "| Top bid: 100,000 coins");
            // 15% over 100,000 is 115,000, taken from Bob's 500,000 at once.
            line(s.run("Bob click " + slot), "Bob: Bid placed: 115,000 coins.");
            assertEquals(385_000, data(s, "Bob").purse(), 1e-9);
            s.run("Carol /ah");
            List<String> out = s.run("Carol click " + slot);
            // 15% over 115,000 is 132,250; Bob's 115,000 is refunded in full.
            line(out, "Carol: Bid placed: 132,250 coins.");
            line(out, "Bob: You were outbid on an auction! Your coins have been returned.");
            assertEquals(500_000, data(s, "Bob").purse(), 1e-9);
            assertEquals(500_000 - 132_250, data(s, "Carol").purse(), 1e-9);

            // Too low, unaffordable, a bid on a buy-it-now listing, buying one's own listing.
            line(said(s, () -> ah.bid(bob, auction[0], 150_000)), "Bob: You must bid at least 152,087 coins!");
            data(s, "Bob").setPurse(100);
            line(said(s, () -> ah.bid(bob, auction[0], 200_000)), "Bob: You can't afford that bid!");
            // Failed bids leave the top bidder and the price as they were.
            assertEquals("Carol", auction[0].topBidderName());
            assertEquals(132_250, auction[0].price(), 1e-9);
            line(said(s, () -> ah.bid(bob, auction[1], 600)), "Bob: This is a buy-it-now listing.");
            line(said(s, () -> ah.buy(alice, auction[1])), "Alice: You can't buy your own auction!");
            line(said(s, () -> ah.buy(bob, auction[1])), "Bob: You can't afford this! It costs 500 coins.");
            assertFalse(auction[1].claimed());
            assertEquals(100, data(s, "Bob").purse(), 1e-9);
            s.run("quit Alice", "quit Bob", "quit Carol");
        }

        // Both listings run out while every party is offline.
        Path file = folder.resolve("plugins/SkyBlock/auctions.json");
        JsonArray saved = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
        assertEquals(2, saved.size());
        // An end time of 0 makes both listings already over when the next server loads them.
        for (JsonElement e : saved) e.getAsJsonObject().addProperty("endsAt", 0);
        Files.writeString(file, saved.toString());

        try (TestServer s = TestServer.start(folder)) {
            line(s.run("join Dave", "wait 1", "Dave /ah", "Dave screen"), "Active listings: 0");
            // Alice is paid 99% of Carol's winning bid while offline.
            assertEquals(100 + 132_250 * 0.99, data(s, "Alice").purse(), 1e-9);
            assertEquals("[]", JsonParser.parseString(Files.readString(file)).toString());

            line(s.run("join Carol", "wait 1"), "Carol: Delivered 1 item(s) that arrived while you were away.");
            // Carol's own starter axe and the one she won by mail.
            assertEquals(2, count(s, "Carol", "WOODEN_AXE \"Rookie Axe\""));
            // The unsold pickaxe listing comes back to Alice by mail; her axe went to Carol.
            line(s.run("join Alice", "wait 1"), "Alice: Delivered 1 item(s) that arrived while you were away.");
            assertEquals(1, count(s, "Alice", "WOODEN_PICKAXE \"Rookie Pickaxe\""));
            assertEquals(0, count(s, "Alice", "WOODEN_AXE"));
        }
    }
}
