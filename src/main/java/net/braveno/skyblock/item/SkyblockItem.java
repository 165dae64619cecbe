/*
 * Turns one JSON object of item data into an immutable item definition. parse reads each field
 * through Database helpers with defaults into a private Builder, then the constructor copies the
 * builder's fields over. Only the four ability fields change afterwards, through the
 * package-private setAbility. The category predicates and the two stats maps are what callers
 * read, and ReforgeManager.rerender builds its lore from statsView and the ability fields.
 */
package net.braveno.skyblock.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.braveno.skyblock.data.Database;

/** An item definition. Ability details are attached after parsing via setAbility. */
public final class SkyblockItem {

    private final String id;
    private final String name;
    private final String category;       // SWORD, CHESTPLATE, ...
    private final Rarity rarity;
    private final String material;
    private final int durability;
    private final String skin;
    /**
     * Null unless the "color" value parsed as exactly three integers.
     */
    private final int[] colour;          // R,G,B
    /**
     * EnumMap from the builder; when several JSON keys resolve to the same Stat, their values are
     * summed here.
     */
    private final Map<Stat, Double> stats;
    private final int npcSellPrice;
    private final boolean glowing;
    private final boolean unstackable;
    private final boolean dungeonItem;
    private final boolean soulbound;
    /**
     * Non-null exactly when isMinion is true.
     */
    private final String generator;      // set for minions
    private final int generatorTier;
    /**
     * The slot_type strings in JSON order; an empty list when there are none.
     */
    private final List<String> gemstoneSlots;
    private final JsonObject raw;

    /** Ability block, set via setAbility after parsing. */
    private String abilityName;
    /**
     * The ability fields stay null, or 0 for manaCost, until setAbility runs; rerender skips the
     * ability block while abilityDesc is null or blank.
     */
    private String abilityDesc;
    private String abilityTrigger;
    private int manaCost;

    /**
     * The builder's map and list are taken by reference, so they become this item's own and the
     * builder must not be reused.
     */
    private SkyblockItem(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.category = b.category;
        this.rarity = b.rarity;
        this.material = b.material;
        this.durability = b.durability;
        this.skin = b.skin;
        this.colour = b.colour;
        this.stats = b.stats;
        this.npcSellPrice = b.npcSellPrice;
        this.glowing = b.glowing;
        this.unstackable = b.unstackable;
        this.dungeonItem = b.dungeonItem;
        this.soulbound = b.soulbound;
        this.generator = b.generator;
        this.generatorTier = b.generatorTier;
        this.gemstoneSlots = b.gemstoneSlots;
        this.raw = b.raw;
    }

    public String id() { return id; }
    public String name() { return name; }
    public String category() { return category; }
    public Rarity rarity() { return rarity; }
    public String material() { return material; }
    public int durability() { return durability; }
    public String skin() { return skin; }
    public int[] colour() { return colour; }
    public Map<Stat, Double> stats() { return stats; }
    public int npcSellPrice() { return npcSellPrice; }
    public boolean glowing() { return glowing; }
    public boolean unstackable() { return unstackable; }
    public boolean dungeonItem() { return dungeonItem; }
    public boolean soulbound() { return soulbound; }
    public String generator() { return generator; }
    public int generatorTier() { return generatorTier; }
    public List<String> gemstoneSlots() { return gemstoneSlots; }
    public JsonObject raw() { return raw; }

    public String abilityName() { return abilityName; }
    public String abilityDesc() { return abilityDesc; }
    public String abilityTrigger() { return abilityTrigger; }
    public int manaCost() { return manaCost; }

    /**
     * Each call overwrites all four fields together, so passing null for one clears it.
     */
    void setAbility(String name, String desc, String trigger, int mana) {
        this.abilityName = name;
        this.abilityDesc = desc;
        this.abilityTrigger = trigger;
        this.manaCost = mana;
    }

    public boolean isMinion() { return generator != null; }

    public boolean isArmour() {
        // A null category falls through to default, so all three predicates return false for it.
        return switch (category == null ? "" : category) {
            case "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS" -> true;
            default -> false;
        };
    }

    public boolean isWeapon() {
        return switch (category == null ? "" : category) {
            case "SWORD", "LONGSWORD", "BOW", "WAND", "FISHING_ROD", "AXE", "PICKAXE",
                 "HOE", "SHEARS", "SPADE", "DRILL", "GAUNTLET" -> true;
            default -> false;
        };
    }

    public boolean isAccessory() {
        return switch (category == null ? "" : category) {
            case "ACCESSORY", "NECKLACE", "BELT", "BRACELET", "CLOAK", "GLOVES" -> true;
            default -> false;
        };
    }

    /** Parse one JSON entry into an item without ability details. */
    public static SkyblockItem parse(String id, JsonObject o) {
        // When "name" is missing, the name comes from the id, e.g. "ENCHANTED_DIAMOND" becomes
        // "Enchanted Diamond".
        Builder b = new Builder();
        b.id = id;
        b.raw = o;
        b.name = Database.str(o, "name", titleCase(id));
        b.category = Database.str(o, "category", null);
        b.rarity = Rarity.fromApi(Database.str(o, "tier", "COMMON"));
        b.material = Database.str(o, "material", "STONE");
        b.durability = Database.num(o, "durability", 0);
        b.skin = Database.str(o, "skin", null);
        // Read as a double and truncated by the cast, so 2.9 becomes 2.
        b.npcSellPrice = (int) Database.dbl(o, "npc_sell_price", 0.0);
        b.glowing = Database.bool(o, "glowing", false);
        b.unstackable = Database.bool(o, "unstackable", false);
        b.dungeonItem = Database.bool(o, "dungeon_item", false);
        b.soulbound = Database.bool(o, "soulbound", false);
        b.generator = Database.str(o, "generator", null);
        b.generatorTier = Database.num(o, "generator_tier", 0);

        // "255, 0, 128" gives {255, 0, 128}; a wrong number of parts or a part that is not an
        // integer leaves colour null.
        String colour = Database.str(o, "color", null);
        if (colour != null) {
            String[] parts = colour.split(",");
            if (parts.length == 3) {
                try {
                    b.colour = new int[] {Integer.parseInt(parts[0].trim()),
                                          Integer.parseInt(parts[1].trim()),
                                          Integer.parseInt(parts[2].trim())};
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Keys that fromApi does not recognise are skipped, and a value that getAsDouble rejects
        // is dropped by the catch. merge sums the values, so "wheat_fortune": 5 plus
        // "FARMING_FORTUNE": 10 gives FARMING_FORTUNE 15.
        JsonObject stats = Database.obj(o, "stats");
        if (stats != null) {
            for (Map.Entry<String, JsonElement> e : stats.entrySet()) {
                Stat stat = Stat.fromApi(e.getKey());
                if (stat == null) continue;
                try {
                    b.stats.merge(stat, e.getValue().getAsDouble(), Double::sum);
                } catch (RuntimeException ignored) {
                }
            }
        }

        // Entries that are not objects, or have no slot_type, are skipped.
        JsonArray slots = Database.arr(o, "gemstone_slots");
        if (slots != null) {
            for (JsonElement e : slots) {
                if (!e.isJsonObject()) continue;
                String type = Database.str(e.getAsJsonObject(), "slot_type", null);
                if (type != null) b.gemstoneSlots.add(type);
            }
        }
        return new SkyblockItem(b);
    }

    /**
     * Empty pieces are dropped, so doubled or edge underscores add no spaces: "__IRON__SWORD"
     * becomes "Iron Sword".
     */
    private static String titleCase(String id) {
        String[] words = id.toLowerCase(Locale.ROOT).split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    /**
     * Defaults hold for absent fields: rarity COMMON, numbers 0, booleans false, and a fresh empty
     * map and list for each parse.
     */
    private static final class Builder {
        String id, name, category, material, skin, generator;
        Rarity rarity = Rarity.COMMON;
        int durability, npcSellPrice, generatorTier;
        int[] colour;
        boolean glowing, unstackable, dungeonItem, soulbound;
        Map<Stat, Double> stats = new EnumMap<>(Stat.class);
        List<String> gemstoneSlots = new ArrayList<>();
        JsonObject raw;
    }

    @Override
    public String toString() { return "SkyblockItem[" + id + "]"; }

    /**
     * A read-only view over the live map; it keeps zero entries.
     */
    public Map<Stat, Double> statsView() { return Collections.unmodifiableMap(stats); }

    /**
     * Iterates in Stat declaration order rather than map order, and drops missing and zero values,
     * so the result is ready to show in order.
     */
    public Map<Stat, Double> orderedStats() {
        Map<Stat, Double> out = new LinkedHashMap<>();
        for (Stat s : Stat.values()) {
            Double v = stats.get(s);
            if (v != null && v != 0) out.put(s, v);
        }
        return out;
    }
}
