package net.braveno.skyblock.gui;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.gui.menus.MenuSupport;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SkyBlock menu, menu navigation and locking, and storage pages (jobs 9 and 14). */
class MenuTest {

    @TempDir
    Path folder;

    private TestServer start() throws Exception {
        return MenuSupport.start(folder);
    }

    @Test
    void skyblockMenuFromCommandAndStarOpensEveryButton() throws Exception {
        try (TestServer s = start()) {
            List<String> screen = s.run("Alice /sb", "Alice screen");
            line(screen, "Alice screen \"SkyBlock Menu\" (54 slots)");
            line(screen, "[4] 1x PLAYER_HEAD \"Your SkyBlock Profile\"");
            line(screen, "| Purse: 100");
            Map<Integer, String> buttons = Map.ofEntries(
                    Map.entry(20, "Your Skills"), Map.entry(21, "Collections"), Map.entry(22, "Recipe Book"),
                    Map.entry(23, "Quest Log"), Map.entry(24, "Calendar and Events"), Map.entry(29, "Crafting"),
                    Map.entry(30, "Ender Chest"), Map.entry(31, "Storage"), Map.entry(32, "Wardrobe"),
                    Map.entry(33, "Accessory Bag"), Map.entry(38, "Pets"), Map.entry(39, "Your Minions"),
                    Map.entry(40, "Fairy Souls"), Map.entry(41, "Bestiary"), Map.entry(42, "Maddox the Slayer"),
                    Map.entry(48, "Bank Account"), Map.entry(50, "Settings"));
            buttons.forEach((slot, title) -> line(s.run("Alice /sb", "Alice click " + slot, "Alice screen"),
                    "Alice screen \"" + title + "\""));
            line(s.run("Alice /sb", "Alice click 49", "Alice screen"), "Alice screen none");

            // The star in hotbar slot 8 opens the same menu on a right-click.
            line(s.run("Alice hold 8", "Alice use", "Alice screen"), "Alice screen \"SkyBlock Menu\"");
        }
    }

    @Test
    void backReopensTheParentAndMenuItemsCannotBeMoved() throws Exception {
        try (TestServer s = start()) {
            s.plugin().players().get(Bukkit.getPlayerExact("Alice")).addCoins(4_900);
            // Back from the bank re-opens the SkyBlock menu built afresh with the new balance.
            List<String> out = s.run("Alice /sb", "Alice click 48", "Alice click 11", "Alice click 27", "Alice screen");
            line(out, "Alice screen \"SkyBlock Menu\"");
            line(out, "| Bank: 1,000 coins");
            line(s.run("Alice click 48", "Alice click 31", "Alice screen"), "Alice screen none");

            // Taking a menu item or shift-clicking one's own item in does nothing.
            s.run("Alice /sb", "Alice click 4", "Alice click 81 shift_left", "Alice close");
            List<String> inv = s.run("Alice inv");
            line(inv, "slot 0: 1x WOODEN_SWORD");
            assertFalse(String.join("\n", inv).contains("Your SkyBlock Profile"), String.join("\n", inv));

            // A plain inventory opened from the menu (the ender chest) is not locked.
            s.run("Alice /sb", "Alice click 30", "Alice click 54 shift_left");
            line(s.run("Alice screen"), "[0] 1x WOODEN_SWORD");
        }
    }

    @Test
    void storagePagesKeepTheirItemsAcrossARestart() throws Exception {
        try (TestServer s = start()) {
            // Page 9 sits at slot 20, page 1 at slot 10. The sword goes to page 9 (saved on close), the
            // pickaxe to page 1, left open when Alice quits.
            s.run("Alice /sb", "Alice click 31", "Alice click 20", "Alice click 81 shift_left", "Alice close");
            List<String> storage = s.run("Alice /sb", "Alice click 31", "Alice screen");
            assertEquals(1, storage.stream().filter(l -> l.contains("| Slots used: 1/54")).count(), String.join("\n", storage));
            s.run("Alice click 10", "Alice click 82 shift_left", "quit Alice");
        }
        try (TestServer s = start()) {
            line(s.run("Alice /sb", "Alice click 31", "Alice click 20", "Alice screen"), "[0] 1x WOODEN_SWORD \"Wooden Sword\"");
            List<String> page1 = s.run("Alice /sb", "Alice click 31", "Alice click 10", "Alice screen");
            line(page1, "Alice screen \"Storage Page 1\"");
            line(page1, "[0] 1x WOODEN_PICKAXE \"Rookie Pickaxe\"");

            // A page whose bytes cannot be read is not opened empty and then saved over.
            byte[] damaged = {1, 2, 3};
            s.plugin().players().get(Bukkit.getPlayerExact("Alice")).storagePages().put(1, damaged);
            line(s.run("Alice /sb", "Alice click 31", "Alice screen"), "| This page could not be read.");
            line(s.run("Alice click 11"), "Alice: Something went wrong. Please try again.");
            s.run("Alice close");
            assertSame(damaged, s.plugin().players().get(Bukkit.getPlayerExact("Alice")).storagePages().get(1));
        }
    }
}
