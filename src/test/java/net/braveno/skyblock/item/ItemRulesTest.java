/*
 * Unit tests with no server: parsing an item's JSON into stats, name and rarity, mapping API stat
 * and rarity names, stepping rarities up, and resolving old material names to current blocks.
 */
package net.braveno.skyblock.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Stat parsing from item data, stat text, and rarity tiers. */
class ItemRulesTest {

    private static SkyblockItem parse(String json) {
        // The id FARM_HELPER_SWORD is where the item name comes from, since the JSON carries no
        // name field.
        return SkyblockItem.parse("FARM_HELPER_SWORD", JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void statsParseThroughAliasesAndSkipWhatIsUnknown() {
        SkyblockItem item = parse("{\"tier\": \"very special\", \"category\": \"SWORD\", \"stats\": {"
                + "\"wheat_fortune\": 5, \"carrot_fortune\": 3, \"walk_speed\": 2, \"strength\": 10,"
                + "\"CRITICAL_CHANCE\": 0, \"bogus\": 9, \"DEFENSE\": \"lots\"}}");
        // wheat_fortune 5 and carrot_fortune 3 both map to FARMING_FORTUNE and add up to 8,
        // walk_speed maps to SPEED, upper-case keys are accepted, an unknown key and a non-numeric
        // value are dropped, and a zero value is kept here.
        assertEquals(Map.of(Stat.FARMING_FORTUNE, 8.0, Stat.SPEED, 2.0, Stat.STRENGTH, 10.0,
                Stat.CRITICAL_CHANCE, 0.0), item.stats());
        // Ordered as Stat is declared, zero values left out.
        assertEquals(List.of(Stat.STRENGTH, Stat.SPEED, Stat.FARMING_FORTUNE), List.copyOf(item.orderedStats().keySet()));
        assertEquals("Farm Helper Sword", item.name());
        // "very special", with a space and in lower case, parses to VERY_SPECIAL.
        assertEquals(Rarity.VERY_SPECIAL, item.rarity());
        assertNull(Stat.fromApi("nope"));
        assertNull(Stat.fromApi(null));
        assertEquals(Stat.HEALTH_REGEN, Stat.fromApi("health_regeneration"));
        assertEquals(Stat.MAGIC_FIND, Stat.fromApi("magic_find"));
    }

    @Test
    void rarityParsesAndUpgradesWithinTheNormalTiers() {
        assertEquals(Rarity.LEGENDARY, Rarity.fromApi("legendary"));
        // Both an unknown name and null fall back to COMMON.
        assertEquals(Rarity.COMMON, Rarity.fromApi("shiny"));
        assertEquals(Rarity.COMMON, Rarity.fromApi(null));
        Rarity r = Rarity.COMMON;
        for (Rarity expected : List.of(Rarity.UNCOMMON, Rarity.RARE, Rarity.EPIC, Rarity.LEGENDARY,
                Rarity.MYTHIC, Rarity.DIVINE, Rarity.SUPREME, Rarity.SUPREME)) {
            // Each upgrade steps one normal tier, and SUPREME stays SUPREME once reached.
            r = r.upgraded();
            assertEquals(expected, r);
        }
        // Tiers outside the normal ladder, such as SPECIAL and ADMIN, do not move.
        assertEquals(Rarity.SPECIAL, Rarity.SPECIAL.upgraded());
        assertEquals(Rarity.ADMIN, Rarity.ADMIN.upgraded());
    }

    @Test
    void legacyNamesResolveToTheirBlocks() {
        // GRASS maps to GRASS_BLOCK, and the old IRON_PLATE and GOLD_PLATE names map to the heavy
        // and light pressure plates.
        assertEquals(Material.GRASS_BLOCK, LegacyMaterial.resolve("GRASS", 0));
        assertEquals(Material.HEAVY_WEIGHTED_PRESSURE_PLATE, LegacyMaterial.resolve("IRON_PLATE", 0));
        assertEquals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE, LegacyMaterial.resolve("GOLD_PLATE", 0));
    }
}
