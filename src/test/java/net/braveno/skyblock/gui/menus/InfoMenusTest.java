/*
 * Opens the skills, collections, recipe book, quest log, calendar, fairy soul, bestiary and
 * settings screens from the SkyBlock menu. It checks the lines they show for progress written
 * straight into Alice's PlayerData. Each test first sets XP, collections, coins, souls, kills or
 * unlocked recipes, then clicks through the menus and reads single slots. The has helper asserts
 * that every given fragment appears in a slot's text. On failure it names the missing fragment and
 * prints the whole text. The recipe tests also count inventory lines to confirm what crafting took
 * and gave.
 */
package net.braveno.skyblock.gui.menus;

import static net.braveno.skyblock.TestServer.line;
import static net.braveno.skyblock.gui.menus.MenuSupport.count;
import static net.braveno.skyblock.gui.menus.MenuSupport.slot;
import static net.braveno.skyblock.gui.menus.MenuSupport.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.world.SkyblockCalendar;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Skills, collections, the recipe book and the information screens (jobs 10 to 13). */
class InfoMenusTest {

    @TempDir
    Path folder;

    private static PlayerData alice(TestServer s) {
        return s.plugin().players().get(Bukkit.getPlayerExact("Alice"));
    }

    private static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), "no \"" + part + "\" in:\n" + text);
    }

    @Test
    void skillsOverviewAndPagedLevelLadder() throws Exception {
        try (TestServer s = start(folder)) {
            alice(s).setSkillXp(Skill.FARMING, 200);   // level 2 (175 XP), 25 of the 200 to level 3
            List<String> overview = s.run("Alice /sb", "Alice click 20", "Alice screen");
            // 200 XP is 25 past level 2's 175, and 25 of the 200 needed for level 3 is 12.5%.
            has(slot(overview, 10), "\"Farming II\"", "Level: 2/60", "Progress to Level III: 12.5%", "25/200");
            has(slot(overview, 4), "Total levels: 2");

            List<String> ladder = s.run("Alice click 10", "Alice screen");
            line(ladder, "Alice screen \"Farming Skill\"");
            // Each pane's stack size equals its level. Slots 11 to 13 hold levels 2 to 4 and show
            // them as unlocked, in progress and locked.
            has(slot(ladder, 11), "2x LIME_STAINED_GLASS_PANE \"Farming II\"", "Requires 175 total XP.", "UNLOCKED");
            has(slot(ladder, 12), "GRAY_STAINED_GLASS_PANE \"Farming III\"", "Progress: 12.5%");
            has(slot(ladder, 13), "4x GRAY_STAINED_GLASS_PANE \"Farming IV\"", "LOCKED");

            // 60 levels over pages of 28: 29-56, then 57-60 with no next page.
            has(slot(s.run("Alice click 53", "Alice screen"), 10), "\"Farming XXIX\"");
            // After one Next Page click the page starts at level 29 (XXIX). The second click
            // reaches the last page, where levels 57 to 60 sit in slots 10 to 13.
            List<String> last = s.run("Alice click 53", "Alice screen");
            has(slot(last, 10), "\"Farming LVII\"");
            has(slot(last, 13), "\"Farming LX\"");
            // Level 60 is the top, so slot 14 is empty and slot 53 offers no Next Page.
            assertFalse(slot(last, 14).contains("Farming") || slot(last, 53).contains("Next Page"), String.join("\n", last));
            // Slot 45 is Previous Page and returns to the page that starts at XXIX.
            has(slot(s.run("Alice click 45", "Alice screen"), 10), "\"Farming XXIX\"");
            // With Previous Page at 45, Go Back moves to 46.
            line(s.run("Alice click 46", "Alice screen"), "Alice screen \"Your Skills\"");
        }
    }

    @Test
    void collectionCategoriesCategoryAndTiers() throws Exception {
        try (TestServer s = start(folder)) {
            // 25 cobblestone passes tier I's 20, so Mining counts 1 of 1 unlocked while Farming
            // stays at 0 of 1.
            alice(s).addCollection("Cobblestone", 25);
            List<String> categories = s.run("Alice /sb", "Alice click 21", "Alice screen");
            has(slot(categories, 10), "\"Farming Collection\"", "Collections unlocked: 0/1");
            has(slot(categories, 11), "\"Mining Collection\"", "Collections unlocked: 1/1");
            assertFalse(slot(categories, 15).contains("Collection"), "the Boss category has no collections");

            List<String> mining = s.run("Alice click 11", "Alice screen");
            line(mining, "Alice screen \"Mining Collection\"");
            has(slot(mining, 10), "COBBLESTONE \"Cobblestone I\"", "Progress to Cobblestone II: 25.0%", "Total collected: 25");

            List<String> tiers = s.run("Alice click 10", "Alice screen");
            line(tiers, "Alice screen \"Cobblestone Collection\"");
            has(slot(tiers, 10), "LIME_STAINED_GLASS_PANE \"Cobblestone I\"", "Requires 20 Cobblestone.",
                    "+ Enchanted Cobblestone Recipe", "+ +50 Mining Experience", "UNLOCKED");
            // Tier II is still locked and shows as a red stack of 2, and the header counts 1 of 2
            // tiers.
            has(slot(tiers, 11), "2x RED_STAINED_GLASS_PANE \"Cobblestone II\"", "LOCKED");
            has(slot(tiers, 4), "Tier: 1/2");
            // Click 36 leads back to the category screen.
            line(s.run("Alice click 36", "Alice screen"), "Alice screen \"Mining Collection\"");
        }
    }

    @Test
    void recipeBookCraftsAnUnlockedRecipe() throws Exception {
        try (TestServer s = start(folder)) {
            // The minion costs 80 cobblestone, so the 100 given leave 20.
            List<String> book = s.run("Alice give COBBLESTONE 100", "Alice /sb", "Alice click 22", "Alice screen");
            has(slot(book, 10), "PLAYER_HEAD \"Cobblestone Minion I\"", "- Cobblestone x80", "Click to craft!");
            line(s.run("Alice click 10"), "Alice: Crafted Cobblestone Minion I!");
            List<String> inv = s.run("Alice inv");
            // COBBLESTONE "" matches only plain cobblestone with an empty name, which keeps
            // enchanted cobblestone out of the count even though it shares the material.
            assertEquals(20, count(inv, "COBBLESTONE \"\""));
            // Alice already owns one Cobblestone Minion I, as the next test's count of 1 shows, so
            // crafting brings it to 2.
            assertEquals(2, count(inv, "PLAYER_HEAD \"Cobblestone Minion I\""));
        }
    }

    @Test
    void craftingChecksEveryIngredientByItemBeforeTakingAny() throws Exception {
        try (TestServer s = start(folder)) {
            Player alice = Bukkit.getPlayerExact("Alice");
            alice.getInventory().addItem(s.plugin().items().build("ENCHANTED_COBBLESTONE", 5));
            alice(s).unlockRecipe("MINION_COMPACTOR");
            alice(s).unlockRecipe("WOOD_SWORD");
            List<String> book = s.run("Alice give COBBLESTONE 79", "Alice /sb", "Alice click 22", "Alice screen");
            has(slot(book, 11), "\"Minion Compactor\"", "- Enchanted Cobblestone x4");
            // Wooden Sword is unlocked but lists no ingredients.
            has(slot(book, 12), "\"Wooden Sword\"", "No recorded recipe.");

            // 79 cobblestone and 5 enchanted cobblestone are not 80 cobblestone: nothing is taken.
            line(s.run("Alice click 10"), "Alice: You need 80x Cobblestone to craft this.");
            // Clicking a recipe that has no ingredients crafts nothing.
            line(s.run("Alice click 12"), "Alice: This recipe has no recorded ingredients.");
            List<String> inv = s.run("Alice inv");
            assertEquals(79, count(inv, "COBBLESTONE \"\""));
            assertEquals(5, count(inv, "COBBLESTONE \"Enchanted Cobblestone\""));
            assertEquals(1, count(inv, "PLAYER_HEAD \"Cobblestone Minion I\""));

            // The compactor takes enchanted cobblestone only; with no free slot it drops at her feet.
            for (int i = 0; i < 36; i++) {
                // Slots 0 to 35 are the main inventory, so filling every empty one with dirt
                // leaves no room for the crafted item.
                if (alice.getInventory().getItem(i) == null) alice.getInventory().setItem(i, new ItemStack(Material.DIRT));
            }
            line(s.run("Alice click 11"), "Alice: Crafted Minion Compactor!");
            inv = s.run("Alice inv");
            assertEquals(79, count(inv, "COBBLESTONE \"\""));
            // The compactor took 4 of the 5 enchanted cobblestone and none of the 79 plain.
            assertEquals(1, count(inv, "COBBLESTONE \"Enchanted Cobblestone\""));
            // With no free slot, the crafted item appears as an entity in the world.
            line(s.run("entities"), "holds 1x DROPPER \"Minion Compactor\"");
        }
    }

    @Test
    void questLogCalendarFairySoulsBestiaryAndSettings() throws Exception {
        try (TestServer s = start(folder)) {
            PlayerData data = alice(s);
            data.addCollection("Oak Log", 1);
            data.addCoins(10_000);
            for (int soul = 1; soul <= 5; soul++) data.collectFairySoul(soul);
            data.addKill("ZOMBIE");
            data.addKill("ZOMBIE");

            List<String> quests = s.run("Alice /sb", "Alice click 23", "Alice screen");
            has(slot(quests, 10), "LIME_DYE \"Timber!\"", "COMPLETE");
            has(slot(quests, 11), "GRAY_DYE \"Down to Earth\"", "INCOMPLETE");
            has(slot(quests, 15), "LIME_DYE \"Rich!\"");
            has(slot(quests, 16), "LIME_DYE \"Soul Searching\"");
            // With one oak log, 10,000 coins and five souls seeded, 3 of the 7 quests show
            // complete.
            has(slot(quests, 4), "Completed: 3/7");

            List<String> calendar = s.run("Alice /sb", "Alice click 24", "Alice screen");
            // The expected date and month are read from SkyblockCalendar at run time, so the check
            // does not depend on the current in-game date.
            has(slot(calendar, 4), "\"SkyBlock Calendar\"", "Date: " + SkyblockCalendar.dateString());
            has(slot(calendar, 19), "LIME_STAINED_GLASS_PANE \"" + SkyblockCalendar.MONTHS[SkyblockCalendar.month()] + "\"");

            has(slot(s.run("Alice /sb", "Alice click 40", "Alice screen"), 13),
                    "Found: 5/217", "+3 ❤ Health", "+2 ✎ Intelligence");

            List<String> bestiary = s.run("Alice /sb", "Alice click 41", "Alice screen");
            has(slot(bestiary, 10), "ZOMBIE_HEAD \"Zombie\"", "Kills: 2");
            // Two kills of one kind count as one kind recorded and two kills in total.
            has(slot(bestiary, 4), "Kinds recorded: 1", "Total kills: 2");

            has(slot(s.run("Alice /sb", "Alice click 50", "Alice screen"), 11), "\"Profile: Apple\"");
            List<String> rename = s.run("Alice click 11", "Alice screen");
            line(rename, "Alice: Profile renaming is handled by /sbadmin profile <name>.");
            // The rename button only sends a message pointing to the admin command, then closes
            // the screen.
            line(rename, "Alice screen none");
        }
    }
}
