/*
 * Holds one minion type read from a JSON object: its drop table and an ordered list of tiers,
 * where tier n is the n-th entry of the stats array. parse() derives the generator id from the
 * display name, and then the private constructor reads the JSON. itemId and craftKey build lookup
 * keys from that id. tier() turns a 1-based tier number into an entry and clamps numbers outside
 * the list.
 */
package net.braveno.skyblock.minion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.braveno.skyblock.data.Database;

/**
 * A minion type loaded from JSON: its drops and the speed, storage and crafting
 * cost of each tier.
 *
 * The generator id is not always just the upper-cased name, so a few names are
 * mapped explicitly.
 */
public final class MinionType {

    public record Drop(String itemName, double average, double skillXp) {}

    public record Tier(double secondsBetweenActions, int storage, String craftItem, int craftAmount) {}

    private final String name;
    private final String generatorId;
    private final String category;
    private final String collection;
    private final String description;
    private final List<Drop> drops = new ArrayList<>();
    private final List<Tier> tiers = new ArrayList<>();

    private MinionType(String name, String generatorId, JsonObject o) {
        this.name = name;
        this.generatorId = generatorId;
        // Missing fields fall back to defaults: category Mining, no collection, empty description.
        this.category = Database.str(o, "type", "Mining");
        this.collection = Database.str(o, "collection", null);
        // &7 colour codes are stripped and each '/' becomes a line break, e.g. 'Mines stone/Needs
        // space' becomes two lines.
        this.description = Database.str(o, "description", "")
                .replace("&7", "").replace("/", "\n");

        JsonArray items = Database.arr(o, "items");
        if (items != null) for (JsonElement e : items) {
            if (!e.isJsonObject()) continue;
            JsonObject d = e.getAsJsonObject();
            drops.add(new Drop(Database.str(d, "item", null),
                    Database.dbl(d, "avg", 1.0), Database.dbl(d, "exp", 0.0)));
        }

        JsonArray stats = Database.arr(o, "stats");
        if (stats != null) for (JsonElement e : stats) {
            if (!e.isJsonObject()) continue;
            JsonObject t = e.getAsJsonObject();
            JsonObject crafting = Database.obj(t, "crafting");
            // A stats entry without a crafting object gets a null craft item and amount 0; missing
            // tba and storage default to 30 and 64.
            tiers.add(new Tier(
                    Database.dbl(t, "tba", 30.0),
                    Database.num(t, "storage", 64),
                    crafting == null ? null : Database.str(crafting, "item", null),
                    crafting == null ? 0 : Database.num(crafting, "num", 0)));
        }
    }

    public static MinionType parse(String name, JsonObject o) {
        // e.g. 'Cave Spider' maps to CAVESPIDER rather than CAVE_SPIDER; other names are
        // upper-cased, spaces become underscores and apostrophes are removed.
        String id = switch (name) {
            case "Cocoa Beans" -> "COCOA";
            case "Cave Spider" -> "CAVESPIDER";
            case "Nether Wart" -> "NETHER_WARTS";
            case "End Stone" -> "ENDER_STONE";
            default -> name.toUpperCase(Locale.ROOT).replace(' ', '_').replace("'", "");
        };
        return new MinionType(name, id, o);
    }

    public String name() { return name; }
    /** Id prefix of this type's generator items. */
    public String generatorId() { return generatorId; }
    public String category() { return category; }
    public String collection() { return collection; }
    public String description() { return description; }
    public List<Drop> drops() { return drops; }
    /**
     * Tier numbers are 1-based, so the count of parsed stats entries is also the highest tier.
     */
    public int maxTier() { return tiers.size(); }

    public Tier tier(int tier) {
        // A type with no stats still returns a default tier: 30 seconds, 64 storage, no cost.
        if (tiers.isEmpty()) return new Tier(30, 64, null, 0);
        // Clamped to the list: tier 0 or below gives the first entry and anything above the count
        // gives the last, e.g. with 11 tiers tier(12) returns tier 11.
        return tiers.get(Math.max(0, Math.min(tier, tiers.size()) - 1));
    }

    /** The minion item for a tier, e.g. COBBLESTONE_GENERATOR_3. */
    public String itemId(int tier) {
        return generatorId + "_GENERATOR_" + tier;
    }

    /** Crafting-history key, e.g. COBBLESTONE:2. */
    public String craftKey(int tier) {
        return generatorId + ":" + tier;
    }
}
