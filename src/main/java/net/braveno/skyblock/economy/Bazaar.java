/*
 * Runs a market that builds its products from the plugin's item registry and sorts them into
 * categories by keywords in their ids. Each product has a buy price above its sell price, and both
 * drift up when units are bought and down when units are sold. Totals are price times amount at
 * the current price; the drift applies only when recordBuy or recordSell is called. Prices and
 * volumes are saved to bazaar.json and loaded back onto the products built at startup.
 */
package net.braveno.skyblock.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.item.SkyblockItem;

/**
 * The Bazaar - a simplified market where resources trade at dynamic prices
 * that drift with supply and demand. Buy-now and sell-now (instant order)
 * only.
 */
public final class Bazaar {

    /**
     * One shared pretty-printing instance serves both save() and load().
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A tradable product with mutable instant-buy / instant-sell prices. */
    public static final class Product {
        private final String itemId;
        private final String displayName;
        private double instantBuyPrice;   // what a player pays to buy
        private double instantSellPrice;  // what a player receives to sell
        private long buyVolume;
        private long sellVolume;

        Product(String itemId, String displayName, double basePrice) {
            this.itemId = itemId;
            this.displayName = displayName;
            // Buy price sits above sell price (a spread to profit from).
            this.instantBuyPrice = Math.max(0.1, basePrice * 1.25);
            this.instantSellPrice = Math.max(0.05, basePrice * 0.85);
        }

        public String itemId() { return itemId; }
        public String displayName() { return displayName; }
        public double buyPrice() { return instantBuyPrice; }
        public double sellPrice() { return instantSellPrice; }
        public long buyVolume() { return buyVolume; }
        public long sellVolume() { return sellVolume; }

        void onBuy(int amount) {
            buyVolume += amount;
            // Buying pushes the price up.
            double lift = 1 + Math.min(0.02, amount / 100_000.0);
            instantBuyPrice *= lift;
            // Both prices scale by the same factor, so the ratio between them set at construction
            // is kept.
            instantSellPrice *= lift;
        }

        void onSell(int amount) {
            sellVolume += amount;
            // Selling pushes the price down.
            double drop = 1 - Math.min(0.02, amount / 100_000.0);
            instantBuyPrice = Math.max(0.1, instantBuyPrice * drop);
            instantSellPrice = Math.max(0.05, instantSellPrice * drop);
        }
    }

    private final SkyblockPlugin plugin;
    /**
     * Keyed by item id and shared with load(), which can only update products already created
     * here.
     */
    private final Map<String, Product> products = new ConcurrentHashMap<>();
    /**
     * A LinkedHashMap keeps categories in the order their first product was found during the
     * build.
     */
    private final Map<String, List<Product>> categories = new LinkedHashMap<>();

    public Bazaar(SkyblockPlugin plugin) {
        this.plugin = plugin;
        // Products must exist before load() runs, because load() only updates entries whose id is
        // already in the map.
        buildProducts();
        load();
        plugin.getLogger().info("Bazaar ready with " + products.size() + " products.");
    }

    /** Auto-build the product list from tradable stackable loot items. */
    private void buildProducts() {
        for (SkyblockItem it : plugin.items().all()) {
            // Items that cannot stack, weapons, armour, items with no NPC sell price, minions and
            // items outside any category are left out.
            if (it.unstackable() || it.isWeapon() || it.isArmour()) continue;
            if (it.npcSellPrice() <= 0) continue;       // no value = not bazaar material
            if (it.isMinion()) continue;
            String category = categoryOf(it);
            if (category == null) continue;
            // The NPC sell price is used as the base price for the starting spread.
            Product p = new Product(it.id(), it.name(), it.npcSellPrice());
            products.put(it.id(), p);
            categories.computeIfAbsent(category, k -> new ArrayList<>()).add(p);
        }
        // Each category list is sorted by display name once, after every product has been added.
        categories.values().forEach(list -> list.sort(Comparator.comparing(Product::displayName)));
    }

    /**
     * Checks the id for keywords anywhere in it, in a fixed order of Farming, Mining, Combat,
     * Foraging, then Fishing, and the first match wins; an id with no match returns null and is
     * left out of the bazaar.
     */
    private String categoryOf(SkyblockItem it) {
        String id = it.id();
        if (id.contains("WHEAT") || id.contains("CARROT") || id.contains("POTATO")
                || id.contains("PUMPKIN") || id.contains("MELON") || id.contains("SEEDS")
                || id.contains("CACTUS") || id.contains("SUGAR_CANE") || id.contains("COCOA")
                || id.contains("MUSHROOM") || id.contains("NETHER_STALK") || id.contains("HAY")) {
            return "Farming";
        }
        if (id.contains("COBBLESTONE") || id.contains("COAL") || id.contains("IRON")
                || id.contains("GOLD") || id.contains("DIAMOND") || id.contains("LAPIS")
                || id.contains("EMERALD") || id.contains("REDSTONE") || id.contains("QUARTZ")
                || id.contains("OBSIDIAN") || id.contains("GLOWSTONE") || id.contains("GRAVEL")
                || id.contains("ICE") || id.contains("SAND") || id.contains("ENDER_STONE")
                || id.contains("MITHRIL") || id.contains("GEMSTONE")) {
            return "Mining";
        }
        if (id.contains("ROTTEN_FLESH") || id.contains("BONE") || id.contains("STRING")
                || id.contains("SPIDER_EYE") || id.contains("GUNPOWDER") || id.contains("ENDER_PEARL")
                || id.contains("GHAST_TEAR") || id.contains("SLIME_BALL") || id.contains("BLAZE_ROD")
                || id.contains("MAGMA_CREAM")) {
            return "Combat";
        }
        if (id.contains("LOG") || id.contains("WOOD") || id.contains("SAPLING")) {
            return "Foraging";
        }
        if (id.contains("FISH") || id.contains("PRISMARINE") || id.contains("CLAY")
                || id.contains("INK_SACK") || id.contains("SPONGE") || id.contains("LILY")) {
            return "Fishing";
        }
        return null;
    }

    public Product product(String itemId) { return products.get(itemId); }

    public Map<String, List<Product>> categories() { return categories; }

    public int size() { return products.size(); }

    /** Total cost for a buy order of amount units. */
    public double buyCost(Product p, int amount) {
        // Every unit costs the current price; the price moves only when recordBuy is called
        // afterwards.
        return p.buyPrice() * amount;
    }

    /** Total proceeds for a sell order of amount units. */
    public double sellValue(Product p, int amount) {
        // Every unit sells at the current sell price; the price drops only when recordSell is
        // called afterwards.
        return p.sellPrice() * amount;
    }

    public void recordBuy(Product p, int amount) { p.onBuy(amount); }

    public void recordSell(Product p, int amount) { p.onSell(amount); }

    // ---- persistence ----

    private Path file() {
        return plugin.getDataFolder().toPath().resolve("bazaar.json");
    }

    public void save() {
        JsonObject root = new JsonObject();
        // Writes every product, keyed by item id, with its two prices and both volumes.
        products.forEach((id, p) -> {
            JsonObject o = new JsonObject();
            o.addProperty("buy", p.instantBuyPrice);
            o.addProperty("sell", p.instantSellPrice);
            o.addProperty("buyVolume", p.buyVolume);
            o.addProperty("sellVolume", p.sellVolume);
            root.add(id, o);
        });
        try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(root, w);
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not save the bazaar: " + ex);
        }
    }

    private void load() {
        if (!Files.exists(file())) return;
        try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                Product p = products.get(e.getKey());
                // Entries for ids that are not built products are skipped.
                if (p == null || !e.getValue().isJsonObject()) continue;
                JsonObject o = e.getValue().getAsJsonObject();
                // A missing price keeps the value computed at construction, while missing volumes
                // reset to zero.
                p.instantBuyPrice = Database.dbl(o, "buy", p.instantBuyPrice);
                p.instantSellPrice = Database.dbl(o, "sell", p.instantSellPrice);
                p.buyVolume = (long) Database.dbl(o, "buyVolume", 0);
                p.sellVolume = (long) Database.dbl(o, "sellVolume", 0);
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not load the bazaar: " + ex);
        }
    }
}
