/*
 * Exercises the wardrobe, accessory bag, pets and bank screens opened from the SkyBlock menu, with
 * Alice joined by MenuSupport.start. Each test records a stat or balance first and compares
 * against it after saving, equipping, adding, summoning, depositing or waiting, so the checks hold
 * whatever Alice's base stats are. Stats come from the stat engine's last computation, and screens
 * are read one slot at a time through MenuSupport.slot.
 */
package net.braveno.skyblock.gui.menus;

import static net.braveno.skyblock.TestServer.line;
import static net.braveno.skyblock.gui.menus.MenuSupport.count;
import static net.braveno.skyblock.gui.menus.MenuSupport.slot;
import static net.braveno.skyblock.gui.menus.MenuSupport.start;
import static net.braveno.skyblock.gui.menus.MenuSupport.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Wardrobe, accessory bag, pets and the bank (jobs 15 to 18), with their stat and balance rules. */
class GearMenusTest {

    @TempDir
    Path folder;

    @Test
    void wardrobeSavesEquipsAndClearsSetsWithStats() throws Exception {
        try (TestServer s = start(folder)) {
            Player alice = Bukkit.getPlayerExact("Alice");
            // Baseline defence, taken before any armour is worn.
            double defence = stat(s, Stat.DEFENSE);
            // Bukkit orders armour contents as boots, leggings, chestplate, helmet, so only the
            // feet and chest are filled.
            alice.getInventory().setArmorContents(new ItemStack[] {s.plugin().items().build("QUARRY_BOOTS"), null,
                    s.plugin().items().build("QUARRY_CHESTPLATE"), null});
            line(s.run("Alice /sb", "Alice click 32", "Alice click 9"), "Alice: Saved your armour to wardrobe slot 1.");
            // slot returns slot 9's item line together with its lore lines, so the check can see
            // both piece names listed under the saved set.
            String saved = slot(s.run("Alice screen"), 9);
            assertTrue(saved.contains("\"Wardrobe Slot 1\"") && saved.contains("- Quarry Boots")
                    && saved.contains("- Quarry Chestplate"), saved);

            // Saving took the set off: a second save is refused, equipping puts it back on with its defence.
            assertEquals(defence, stat(s, Stat.DEFENSE));
            // The armour went into the wardrobe, so there is nothing to save into slot 10, and
            // that slot stays empty.
            line(s.run("Alice click 10"), "Alice: You aren't wearing any armour to save!");
            assertTrue(slot(s.run("Alice screen"), 10).contains("This slot is empty."));
            line(s.run("Alice click 9"), "Alice: Equipped wardrobe slot 1.");
            List<String> inv = s.run("Alice inv");
            line(inv, "armor CHEST: 1x LEATHER_CHESTPLATE \"Quarry Chestplate\"");
            line(inv, "armor FEET: 1x LEATHER_BOOTS \"Quarry Boots\"");
            // Together the two Quarry pieces add 40 defence over the baseline.
            assertEquals(defence + 40, stat(s, Stat.DEFENSE));

            // A shift-left click clears the saved set instead of equipping it, which empties the
            // player data's wardrobe.
            line(s.run("Alice click 9 shift_left"), "Alice: Cleared wardrobe slot 1.");
            assertTrue(slot(s.run("Alice screen"), 9).contains("This slot is empty."));
            assertTrue(s.plugin().players().get(alice).wardrobe().isEmpty());
        }
    }

    @Test
    void accessoryBagAddsOnceWithdrawsAndChangesStats() throws Exception {
        try (TestServer s = start(folder)) {
            Player alice = Bukkit.getPlayerExact("Alice");
            double health = stat(s, Stat.HEALTH), speed = stat(s, Stat.SPEED);
            alice.getInventory().setItem(5, s.plugin().items().build("FEATHER_CHARM"));
            // Click 48 adds the held item. With no accessory in hand it is refused; after hold 5
            // the charm goes in and adds 10 health and 5 speed.
            line(s.run("Alice /sb", "Alice click 33", "Alice click 48"), "Alice: Hold an accessory to add it to your bag.");
            line(s.run("Alice hold 5", "Alice click 48"), "Alice: Added Feather Charm to your Accessory Bag!");
            assertEquals(health + 10, stat(s, Stat.HEALTH));
            assertEquals(speed + 5, stat(s, Stat.SPEED));
            // The same accessory twice is refused and stays in the hand.
            alice.getInventory().setItem(5, s.plugin().items().build("FEATHER_CHARM"));
            // The second charm in slot 5 is still the held item, so it is refused and stays in the
            // inventory.
            line(s.run("Alice click 48"), "Alice: You already have that accessory in your bag!");
            line(s.run("Alice inv"), "slot 5: 1x FEATHER \"Feather Charm\"");
            // Held outside the bag it adds nothing.
            s.run("wait 1");
            // A tick has passed with the second charm in hand, and health is still only 10 above
            // the baseline.
            assertEquals(health + 10, stat(s, Stat.HEALTH));
            List<String> bag = s.run("Alice screen");
            assertTrue(slot(bag, 0).contains("FEATHER \"Feather Charm\""), String.join("\n", bag));
            // Slot 49 sums the stat bonuses of everything in the bag.
            assertTrue(slot(bag, 49).contains("+10 ❤ Health"), slot(bag, 49));

            line(s.run("Alice hold 0", "Alice click 0"), "Alice: Removed Feather Charm from your bag.");
            // Removing the charm returns it, so with the refused one she now holds 2, and health
            // falls back to the baseline.
            assertEquals(2, count(s.run("Alice inv"), "FEATHER \"Feather Charm\""));
            assertEquals(health, stat(s, Stat.HEALTH));
            assertTrue(s.plugin().players().get(alice).accessories().isEmpty());
        }
    }

    @Test
    void petsAreAddedOnceAndOnlyTheSummonedOneGivesStats() throws Exception {
        try (TestServer s = start(folder)) {
            Player alice = Bukkit.getPlayerExact("Alice");
            double defence = stat(s, Stat.DEFENSE), strength = stat(s, Stat.STRENGTH);
            alice.getInventory().setItem(6, s.plugin().items().build("BEETLE_PET"));
            alice.getInventory().setItem(7, s.plugin().items().build("BEETLE_PET"));
            line(s.run("Alice /sb", "Alice click 38", "Alice click 48"), "Alice: Hold a pet to add it to your collection.");
            line(s.run("Alice hold 6", "Alice click 48"), "Alice: Added Beetle to your pets!");
            // Two Beetle items were placed so that the second add is refused, and pets() later
            // holds a single entry.
            line(s.run("Alice hold 7", "Alice click 48"), "Alice: You already own that pet!");
            // An unsummoned pet held in the hand adds nothing.
            s.run("wait 1");
            assertEquals(defence, stat(s, Stat.DEFENSE));

            // Clicking the owned pet at 10 summons it and a second click despawns it. Only the
            // summoned pet adds its 10 defence and 5 strength.
            line(s.run("Alice click 10"), "Alice: You summoned your Beetle!");
            assertEquals(defence + 10, stat(s, Stat.DEFENSE));
            assertEquals(strength + 5, stat(s, Stat.STRENGTH));
            List<String> pets = s.run("Alice screen");
            assertTrue(slot(pets, 10).contains("Currently summoned!"), slot(pets, 10));
            assertTrue(slot(pets, 4).contains("Active: Beetle Pet"), slot(pets, 4));

            line(s.run("Alice click 10"), "Alice: You despawned your Beetle!");
            assertEquals(defence, stat(s, Stat.DEFENSE));
            PlayerData data = s.plugin().players().get(alice);
            assertEquals(List.of("BEETLE_PET"), data.pets());
            // Despawning keeps the pet owned but clears activePet.
            assertEquals(null, data.activePet());
        }
    }

    @Test
    void bankDepositsAndWithdrawsAThousandOrAll() throws Exception {
        try (TestServer s = start(folder)) {
            PlayerData data = s.plugin().players().get(Bukkit.getPlayerExact("Alice"));
            // The purse starts at 100, since the final 2,500 is 100 plus the 2,400 added, so the
            // first 1,000-coin deposit is refused.
            line(s.run("Alice /sb", "Alice click 48", "Alice click 11"), "Alice: You don't have that many coins!");
            data.addCoins(2_400);
            line(s.run("Alice click 11"), "Alice: Deposited 1,000 coins.");
            // Shift-click deposits everything: 2,500 less the 1,000 already deposited leaves
            // 1,500. The now empty purse refuses the next one.
            line(s.run("Alice click 11 shift_left"), "Alice: Deposited 1,500 coins.");
            line(s.run("Alice click 11 shift_left"), "Alice: You don't have that many coins!");
            assertTrue(slot(s.run("Alice screen"), 4).contains("Balance: 2,500 coins"));
            // Click 15 withdraws 1,000, and the shift-click takes the remaining 1,500, so
            // everything returns to the purse and the bank is left at 0.
            line(s.run("Alice click 15"), "Alice: Withdrew 1,000 coins.");
            line(s.run("Alice click 15 shift_left"), "Alice: Withdrew 1,500 coins.");
            line(s.run("Alice click 15"), "Alice: You don't have that much in the bank!");
            assertEquals(2_500, data.purse());
            assertEquals(0, data.bank());
        }
    }

    @Test
    void interestEveryTwentyMinutesIsTwoPercentToTenMillionAndHalfAPercentAbove() throws Exception {
        try (TestServer s = start(folder)) {
            s.run("join Bob", "join Carol");
            s.server.tick(1);
            PlayerData alice = s.plugin().players().get(Bukkit.getPlayerExact("Alice"));
            PlayerData bob = s.plugin().players().get(Bukkit.getPlayerExact("Bob"));
            alice.setBank(15_000_000);
            bob.setBank(5_000);
            // 1,200 ticks is twenty minutes at 20 ticks a second. After 1,199 nothing is paid, and
            // the next tick pays.
            s.run("wait 1199");
            assertEquals(15_000_000, alice.bank());
            List<String> out = s.run("wait 1");
            // 2% of the first 10,000,000 is 200,000 and 0.5% of the other 5,000,000 is 25,000,
            // giving 225,000. Bob's 5,000 earns 2%, which is 100.
            assertEquals(15_225_000, alice.bank());
            assertEquals(5_100, bob.bank());
            line(out, "Alice: You earned 225,000 coins as interest in your bank account!");
            // Carol's bank was never set, so she is sent no interest line.
            assertFalse(String.join("\n", out).contains("Carol: You earned"), "no interest on an empty bank");
            s.run("wait 1200");
            // Interest compounds: on 15,225,000 it is 200,000 plus 0.5% of 5,225,000 (26,125),
            // giving 15,451,125.
            assertEquals(15_225_000 + 200_000 + 5_225_000 * 0.005, alice.bank());
        }
    }
}
