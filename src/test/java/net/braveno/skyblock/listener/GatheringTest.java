/*
 * Places each listed block at one spot on Alice's island and has her break it, then checks which
 * breaks credited a collection and which skill XP they gave. A final fishing catch is checked the
 * same way.
 */
package net.braveno.skyblock.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.skill.Skill;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatheringTest {

    @TempDir
    Path folder;

    @Test
    void brokenBlocksAndCatchesCountOnlyWhenListedAndRipe() {
        try (TestServer s = TestServer.start(folder)) {
            PlayerData data = s.plugin().players().get(s.join("Alice"));
            s.run("wait 1");
            // Each row pairs a block, with its growth age where given, with the collection its
            // break should credit, or null where none should; age 7 wheat counts but age 6 wheat
            // and age 3 carrots do not.
            String[][] blocks = {
                    {"WHEAT 7", "Wheat"}, {"WHEAT 6", null}, {"CARROTS 3", null},
                    {"SUGAR_CANE 0", "Sugar Cane"}, {"CACTUS 4", "Cactus"},
                    {"STONE", "Cobblestone"}, {"OAK_LOG", "Oak Log"}, {"DIRT", null}};
            // The same spot is reused: each row sets the block and Alice breaks it before the next
            // row.
            for (String[] b : blocks) s.run("setblock sb_islands 3 90 3 " + b[0], "Alice break 3 90 3");

            assertEquals(1, data.collection("Wheat"));
            assertEquals(0, data.collection("Carrot"));
            assertEquals(1, data.collection("Sugar Cane"));
            assertEquals(1, data.collection("Cactus"));
            // Wheat, Sugar Cane and Cactus together give 10 Farming XP, and the unripe crops and
            // the dirt add nothing.
            assertEquals(4 + 3 + 3, data.skillXp(Skill.FARMING));
            assertEquals(1, data.collection("Cobblestone"));
            assertEquals(1, data.skillXp(Skill.MINING));
            assertEquals(6, data.skillXp(Skill.FORAGING));

            // One catch credits a single Raw Fish and 6 Fishing XP.
            s.run("Alice fish");
            assertEquals(1, data.collection("Raw Fish"));
            assertEquals(6, data.skillXp(Skill.FISHING));
        }
    }
}
