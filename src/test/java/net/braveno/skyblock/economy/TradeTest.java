/*
 * Drives two players through the /trade command and the trade screen with scripted TestServer
 * commands, then checks chat lines, screen contents and item counts. A shared helper opens a trade
 * with one offer from each side. Each test then confirms, changes an offer, cancels, closes or
 * quits, and checks where the offered items end up.
 */
package net.braveno.skyblock.economy;

import static net.braveno.skyblock.TestServer.line;
import static net.braveno.skyblock.economy.AuctionHouseTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeTest {

    /**
     * JUnit hands each test a new empty folder, so every TestServer starts with no saved players,
     * trades or inventories.
     */
    @TempDir
    Path folder;

    /** Alice and Bob (starter kits given) open a trade; Alice offers her sword, Bob his pickaxe. */
    private static void openWithOffers(TestServer s) {
        // The request only reaches Bob; the screen opens when he answers with /trade in the other
        // direction, and it is read after a one-tick wait.
        line(s.run("Alice /trade Bob"), "Bob:   Alice wants to trade with you.");
        line(s.run("Bob /trade Alice", "wait 1", "Bob screen"), "Bob screen \"Trading with Alice\"");
        s.run("Bob hold 1", "Alice click 29", "Bob click 29");
        List<String> screen = s.run("Alice screen");
        line(screen, "Alice   [0] 1x WOODEN_SWORD");
        line(screen, "Alice   [5] 1x WOODEN_PICKAXE");
        // An offered item leaves its owner's inventory at once, so each count falls from 1 to 0
        // while the trade is open.
        assertEquals(0, count(s, "Alice", "WOODEN_SWORD"));
        assertEquals(0, count(s, "Bob", "WOODEN_PICKAXE"));
    }

    @Test
    void requestAcceptOfferConfirmSwap() {
        try (TestServer s = TestServer.start(folder)) {
            s.run("join Alice", "join Bob", "wait 1");
            openWithOffers(s);
            // Click 31 marks a player ready, and the trade completes only once the second player
            // has clicked it too.
            s.run("Alice click 31");
            List<String> out = s.run("Bob click 31", "wait 1");
            line(out, "Alice: Trade complete!");
            line(out, "Bob: Trade complete!");
            // Each player began with one sword and one pickaxe, so Alice now holds her own pickaxe
            // plus Bob's, making 2, and no sword.
            assertEquals(2, count(s, "Alice", "WOODEN_PICKAXE"));
            assertEquals(0, count(s, "Alice", "WOODEN_SWORD"));
            assertEquals(2, count(s, "Bob", "WOODEN_SWORD"));
            assertEquals(0, count(s, "Bob", "WOODEN_PICKAXE"));
            line(s.run("Alice screen", "Bob screen"), "Bob screen none");
        }
    }

    @Test
    void changesResetConfirmationAndEveryCancelReturnsItems() {
        try (TestServer s = TestServer.start(folder)) {
            s.run("join Alice", "join Bob", "wait 1");
            // No name, her own name and an unknown name all give the same usage line.
            line(s.run("Alice /trade"), "Alice: Usage: /trade <online player other than you>");
            line(s.run("Alice /trade Alice"), "Alice: Usage: /trade <online player other than you>");
            line(s.run("Alice /trade Nobody"), "Alice: Usage: /trade <online player other than you>");

            // A changed offer clears both confirmations, so one more confirm completes nothing.
            openWithOffers(s);
            s.run("Alice click 31");
            line(s.run("Bob screen"), "| Them: ready");
            // Bob's click at 0 takes his pickaxe back out of the offer, bringing his count back to
            // 1 and clearing Alice's earlier confirmation.
            s.run("Bob click 0");
            assertEquals(1, count(s, "Bob", "WOODEN_PICKAXE"));
            line(s.run("Bob screen"), "| Them: not ready");
            List<String> out = s.run("Bob click 31", "wait 1");
            assertTrue(out.stream().noneMatch(l -> l.contains("Trade complete")));

            // The cancel button gives every offered item back and closes both screens.
            out = s.run("Alice click 33", "wait 1");
            line(out, "Alice: Trade cancelled.");
            line(out, "Bob: Trade cancelled.");
            assertEquals(1, count(s, "Alice", "WOODEN_SWORD"));
            line(s.run("Alice screen", "Bob screen"), "Bob screen none");

            // Closing the screen cancels too.
            openWithOffers(s);
            // Only Bob is sent the message because Alice closed her own screen, yet both offers
            // still go back.
            line(s.run("Alice close", "wait 1"), "Bob: Trade cancelled.");
            assertEquals(1, count(s, "Alice", "WOODEN_SWORD"));
            assertEquals(1, count(s, "Bob", "WOODEN_PICKAXE"));

            // So does leaving: the partner gets the offer back and is told.
            openWithOffers(s);
            // Quitting mid-trade hands Bob his pickaxe back at that moment.
            line(s.run("quit Alice"), "Bob: The other player left — the trade was cancelled and your items returned.");
            assertEquals(1, count(s, "Bob", "WOODEN_PICKAXE"));
            line(s.run("Bob screen"), "Bob screen none");
        }
    }
}
