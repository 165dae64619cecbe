/*
 * Loads collection definitions and turns gathered item counts into collection tier level-ups for
 * players. The constructor reads each collection from the database, gives it a category and builds
 * up to 30 tiers, each with a required count and colour-coded reward lines. gather adds to the
 * player's counter, compares the tier before and after, and for each newly reached tier announces
 * it and grants its rewards. Granting works by parsing the display text back: "X Recipe" unlocks a
 * recipe, and "+N … Experience" adds skill XP. Because of this, the formats written by
 * parseRewards and read by grantRewards must stay in step.
 */
package net.braveno.skyblock.collection;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class CollectionManager {

    /**
     * level is the numeric key from the data, required is the total count needed to reach it, and
     * rewards are display lines with colour codes.
     */
    public record Tier(int level, long required, List<String> rewards) {}

    public static final class Collection {
        private final String name;
        private final String category;
        private final String minion;
        /**
         * Filled in ascending level order by the constructor loop; levels that are missing from
         * the data leave gaps.
         */
        private final List<Tier> tiers = new ArrayList<>();

        Collection(String name, String category, String minion) {
            this.name = name;
            this.category = category;
            this.minion = minion;
        }

        public String name() { return name; }
        public String category() { return category; }
        public String minion() { return minion; }
        public List<Tier> tiers() { return tiers; }
        /**
         * This is the number of defined tiers. It equals the highest level only when no level was
         * skipped.
         */
        public int maxTier() { return tiers.size(); }

        /**
         * Keeps the last tier whose requirement is met, which relies on ascending order. With
         * tiers at 50, 100 and 250, an amount of 120 gives 2, and 30 gives 0.
         */
        public int tierFor(long amount) {
            int reached = 0;
            for (Tier tier : tiers) {
                if (amount >= tier.required()) reached = tier.level();
            }
            return reached;
        }

        /**
         * Linear search by level; returns null for a level the data did not define.
         */
        public Tier tier(int level) {
            for (Tier t : tiers) if (t.level() == level) return t;
            return null;
        }
    }

    public static final List<String> CATEGORIES =
            List.of("Farming", "Mining", "Combat", "Foraging", "Fishing", "Boss", "Rift");

    /**
     * Checked before the minion lookup, so an entry here overrides the minion's type. Keys must
     * match collection names exactly. Map.ofEntries throws when the class loads if a key is
     * duplicated.
     */
    private static final Map<String, String> MANUAL_CATEGORIES = Map.ofEntries(
            Map.entry("Agaricus Cap", "Rift"), Map.entry("Caducous Stem", "Rift"),
            Map.entry("Half-Eaten Carrot", "Rift"), Map.entry("Living Metal Heart", "Rift"),
            Map.entry("Timite", "Rift"), Map.entry("Wilted Berberis", "Rift"),
            Map.entry("Bonzo", "Boss"), Map.entry("Scarf", "Boss"),
            Map.entry("The Professor", "Boss"), Map.entry("Thorn", "Boss"),
            Map.entry("Livid", "Boss"), Map.entry("Sadan", "Boss"),
            Map.entry("Necron", "Boss"), Map.entry("Kuudra", "Boss"),
            Map.entry("Gemstone", "Mining"), Map.entry("Glacite", "Mining"),
            Map.entry("Tungsten", "Mining"), Map.entry("Umber", "Mining"),
            Map.entry("Netherrack", "Mining"), Map.entry("Sulphur", "Mining"),
            Map.entry("Chili Pepper", "Farming"), Map.entry("Moonflower", "Farming"),
            Map.entry("Wild Rose", "Farming"), Map.entry("Lushlilac", "Farming"),
            Map.entry("Fig Log", "Foraging"), Map.entry("Mangrove Log", "Foraging"),
            Map.entry("Tender Wood", "Foraging"), Map.entry("Vinesap", "Foraging"),
            Map.entry("Lily Pad", "Fishing"), Map.entry("Magmafish", "Fishing"),
            Map.entry("Ink Sac", "Fishing"), Map.entry("Sea Lumies", "Fishing")
    );

    private final SkyblockPlugin plugin;
    /**
     * A LinkedHashMap keeps the data's order for all() and names().
     */
    private final Map<String, Collection> collections = new LinkedHashMap<>();

    public CollectionManager(SkyblockPlugin plugin, Database db) {
        this.plugin = plugin;
        // The minion data is used only to derive a category.
        JsonObject minions = db.file("minions");
        for (Map.Entry<String, JsonElement> e : db.all("collections").entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            String name = e.getKey();
            JsonObject o = e.getValue().getAsJsonObject();
            String minion = Database.str(o, "minion", null);

            String category = MANUAL_CATEGORIES.get(name);
            // The minion's type is consulted only when the manual table has no entry for the name.
            if (category == null && minion != null) {
                JsonObject minionData = Database.obj(minions, minion);
                category = Database.str(minionData, "type", null);
                // Slayer minions are filed under Combat. A collection with no category from either
                // source falls back to Farming.
                if ("Slayer".equals(category)) category = "Combat";
            }
            if (category == null) category = "Farming";

            Collection collection = new Collection(name, category, minion);
            // Tier keys "1" to "30" are probed as strings. Missing levels are skipped, and
            // anything above 30 is ignored. required is read as a double and truncated to a long.
            for (int level = 1; level <= 30; level++) {
                JsonObject tierData = Database.obj(o, String.valueOf(level));
                if (tierData == null) continue;
                collection.tiers.add(new Tier(level,
                        (long) Database.dbl(tierData, "required", 0), parseRewards(tierData)));
            }
            // A collection with no tiers is dropped, so get() returns null for it and gather only
            // counts it.
            if (!collection.tiers.isEmpty()) collections.put(name, collection);
        }
        plugin.getLogger().info("Loaded " + collections.size() + " collections.");
    }

    /**
     * The value is the first entry of "__array", or empty when there is none. For example, Recipe
     * with "Wheat Minion" gives "&aWheat Minion &7Recipe", and "Farming Experience" with "2,000"
     * gives "&b+2,000 Farming Experience". An unknown type with an empty value adds nothing.
     */
    private List<String> parseRewards(JsonObject tierData) {
        List<String> out = new ArrayList<>();
        JsonArray rewards = Database.arr(tierData, "reward");
        if (rewards == null) return out;
        for (JsonElement element : rewards) {
            if (!element.isJsonObject()) continue;
            JsonObject reward = element.getAsJsonObject();
            String type = Database.str(reward, "type", "");
            JsonArray values = Database.arr(reward, "__array");
            String value = values != null && values.size() > 0 ? values.get(0).getAsString() : "";

            switch (type) {
                case "Recipe" -> out.add("&a" + value + " &7Recipe");
                case "Trade" -> out.add("&a" + value + " &7Trade");
                // Custom uses "rewardstr" when present and otherwise falls back to the array
                // value.
                case "Custom" -> out.add(Text.fromWiki(Database.str(reward, "rewardstr", value)));
                // This case must come before the default branch, which would otherwise format it
                // as experience. Its text has no "Experience", so grantRewards shows it but grants
                // nothing.
                case "SkyBlock Experience" -> out.add("&b+" + value + " SkyBlock XP");
                default -> {
                    if (type.endsWith("Experience")) out.add("&b+" + value + " " + type);
                    else if (!value.isEmpty()) out.add("&a" + value);
                }
            }
        }
        return out;
    }

    public Collection get(String name) { return collections.get(name); }

    public java.util.Collection<Collection> all() { return collections.values(); }

    public int size() { return collections.size(); }

    /**
     * Builds a new list on each call, matches the category without regard to case, and sorts by
     * name.
     */
    public List<Collection> byCategory(String category) {
        List<Collection> out = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (c.category().equalsIgnoreCase(category)) out.add(c);
        }
        out.sort(Comparator.comparing(Collection::name));
        return out;
    }

    /**
     * A zero or negative amount is ignored. The counter grows even for items with no collection
     * definition. Several tiers crossed in one call are each announced and granted in order. For
     * example, with tiers at 50, 100 and 250, going from 40 plus 80 to 120 moves from tier 0 to
     * tier 2, so levels 1 and 2 fire.
     */
    public void gather(Player player, String itemName, int amount) {
        if (amount <= 0) return;
        PlayerData data = plugin.players().get(player);
        Collection collection = collections.get(itemName);
        long before = data.collection(itemName);
        data.addCollection(itemName, amount);
        if (collection == null) return;
        // The total is read back after the add, rather than computed as before + amount, so the
        // tier is taken from whatever addCollection actually stored.
        long after = data.collection(itemName);
        int oldTier = collection.tierFor(before);
        int newTier = collection.tierFor(after);
        if (newTier <= oldTier) return;

        for (int level = oldTier + 1; level <= newTier; level++) {
            Tier tier = collection.tier(level);
            // Skips levels that are not defined in the data.
            if (tier == null) continue;
            announceTier(player, collection, tier);
            grantRewards(player, data, tier);
        }
    }

    private void announceTier(Player player, Collection collection, Tier tier) {
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &6&lCOLLECTION LEVEL UP &e" + collection.name()
                + " &8" + Text.roman(tier.level())));
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &a&lREWARDS"));
        for (String reward : tier.rewards()) {
            player.sendMessage(Text.of("    &8+ " + reward));
        }
        player.sendMessage(Text.of(""));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.4f);
    }

    /**
     * Works on text with the colour codes stripped. A recipe whose name is not found is skipped
     * without notice. For example, "+2,000 Farming Experience" splits into "2,000" and "Farming
     * Experience", giving 2000 XP for skill "Farming". A bad number or a missing second part is
     * swallowed by the catch. Any other reward is display only.
     */
    private void grantRewards(Player player, PlayerData data, Tier tier) {
        for (String reward : tier.rewards()) {
            String plain = Text.strip(reward);
            if (plain.endsWith(" Recipe")) {
                String itemName = plain.substring(0, plain.length() - " Recipe".length()).trim();
                SkyblockItem item = plugin.items().byName(itemName);
                if (item != null) data.unlockRecipe(item.id());
            } else if (plain.startsWith("+") && plain.contains("Experience")) {
                String[] parts = plain.substring(1).split(" ", 2);
                try {
                    double xp = Double.parseDouble(parts[0].replace(",", ""));
                    Skill skill = Skill.byName(parts[1].replace(" Experience", "").trim());
                    // A level gained pays the coin reward of the level reached, as gathering does.
                    if (skill != null && data.addSkillXp(skill, xp) > 0) {
                        // The coin reward is paid once per reward line, for the level reached at
                        // the end, even when the XP raised the skill by several levels.
                        data.addCoins(skill.coinReward(data.skillLevel(skill)));
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /**
     * Boss, Rift and any other category return null.
     */
    public Skill skillFor(Collection collection) {
        return switch (collection.category().toLowerCase(Locale.ROOT)) {
            case "farming" -> Skill.FARMING;
            case "mining" -> Skill.MINING;
            case "combat" -> Skill.COMBAT;
            case "foraging" -> Skill.FORAGING;
            case "fishing" -> Skill.FISHING;
            default -> null;
        };
    }

    /**
     * Counts the collections in the category in which the player's counter is above zero.
     */
    public int unlockedIn(PlayerData data, String category) {
        int count = 0;
        for (Collection c : byCategory(category)) {
            if (data.collection(c.name()) > 0) count++;
        }
        return count;
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<String> names() { return collections.keySet(); }
}
