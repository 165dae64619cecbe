/*
 * Checks collection tiers as they are crossed. The tests gather directly through CollectionManager
 * and by breaking a crop, then check the announced level-ups, the recipes granted, the skill
 * experience and coins paid, and the stored count.
 */
package net.braveno.skyblock.collection;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectionTierTest {

    @TempDir
    Path folder;

    @Test
    void crossingATierAnnouncesAndGrantsItsRewards() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            CollectionManager collections = s.plugin().collections();
            // 19 is one short of tier I, so nothing is granted yet.
            collections.gather(alice, "Wheat", 19);
            assertFalse(data.hasRecipe("ENCHANTED_WHEAT"));

            // A wheat block at age 7 is fully grown, so breaking it adds the 20th wheat and
            // crosses tier I.
            List<String> out = s.run("setblock sb_islands 3 90 3 WHEAT 7", "Alice break 3 90 3");
            line(out, "Alice:   COLLECTION LEVEL UP Wheat I");
            line(out, "Alice:     + Enchanted Wheat Recipe");
            line(out, "Alice:     + +50 Farming Experience");
            assertTrue(data.hasRecipe("ENCHANTED_WHEAT"));
            assertFalse(data.hasRecipe("ENCHANTED_BREAD"));
            // 50 comes from the tier reward and 4 from the broken crop.
            assertEquals(50 + 4, data.skillXp(Skill.FARMING));
        }
    }

    @Test
    void oneLargeGatherCrossesEveryTierOnceInOrder() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            CollectionManager collections = s.plugin().collections();
            // Remembering the output size lets the check look only at lines printed after this
            // point.
            int from = s.server.output().size();
            collections.gather(alice, "Cobblestone", 150);
            collections.gather(alice, "Cobblestone", 1000);
            List<String> out = s.server.output().subList(from, s.server.output().size());
            List<String> ups = out.stream().filter(l -> l.contains("COLLECTION LEVEL UP")).toList();
            assertEquals(List.of("Alice:   COLLECTION LEVEL UP Cobblestone I",
                    "Alice:   COLLECTION LEVEL UP Cobblestone II"), ups);
            assertTrue(data.hasRecipe("ENCHANTED_COBBLESTONE"));
            assertTrue(data.hasRecipe("MINION_COMPACTOR"));
            assertEquals(50 + 200, data.skillXp(Skill.MINING));
            // Mining levels 1 and 2, reached through the rewards, pay their coins.
            assertEquals(100 + 100 + 250, data.purse());
            assertEquals(1150, data.collection("Cobblestone"));
        }
    }
}
