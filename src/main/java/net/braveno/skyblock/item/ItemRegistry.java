package net.braveno.skyblock.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds every item definition loaded from the {@code items} data.
 *
 * <p>Ability text from the ability files is linked onto the loaded items by name, and stacks are
 * built from the definitions and tagged with their id and rarity.</p>
 */
public final class ItemRegistry {

    /**
     * These keys are static but are only set in the constructor; until an ItemRegistry is built
     * they are null.
     */
    public static NamespacedKey KEY_ID, KEY_RARITY, KEY_REFORGE, KEY_RECOMB, KEY_STARS,
            KEY_UUID, KEY_ENCHANTS, KEY_MINION_TIER, KEY_PET;

    private final SkyblockPlugin plugin;
    private final Map<String, SkyblockItem> items = new HashMap<>();
    private final Map<String, SkyblockItem> byLowerName = new HashMap<>();

    public ItemRegistry(SkyblockPlugin plugin, Database db) {
        this.plugin = plugin;

        KEY_ID = new NamespacedKey(plugin, "item_id");
        KEY_RARITY = new NamespacedKey(plugin, "rarity");
        KEY_REFORGE = new NamespacedKey(plugin, "reforge");
        KEY_RECOMB = new NamespacedKey(plugin, "recombobulated");
        KEY_STARS = new NamespacedKey(plugin, "stars");
        KEY_UUID = new NamespacedKey(plugin, "uuid");
        KEY_ENCHANTS = new NamespacedKey(plugin, "enchants");
        KEY_MINION_TIER = new NamespacedKey(plugin, "minion_tier");
        KEY_PET = new NamespacedKey(plugin, "pet");

        for (Map.Entry<String, JsonElement> e : db.all("items").entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            SkyblockItem item = SkyblockItem.parse(e.getKey(), e.getValue().getAsJsonObject());
            items.put(e.getKey(), item);
            // With putIfAbsent, the first item loaded under a given name wins the name lookup;
            // later duplicates are reachable only by id.
            byLowerName.putIfAbsent(item.name().toLowerCase(Locale.ROOT), item);
        }

        linkAbilities(db);
        plugin.getLogger().info("Loaded " + items.size() + " SkyBlock items.");
    }

    /**
     * Links ability text from the ability files onto the loaded items, matched by
     * lower-cased item name.
     */
    private void linkAbilities(Database db) {
        int linked = 0;
        // Weapon and item abilities are keyed by item name.
        for (String file : new String[]{"abilities_weapon", "abilities_item"}) {
            for (Map.Entry<String, JsonElement> e : db.all(file).entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject o = e.getValue().getAsJsonObject();
                // Ability entries whose key matches no item name are skipped silently.
                SkyblockItem item = byLowerName.get(e.getKey().toLowerCase(Locale.ROOT));
                if (item == null) continue;
                if (applyAbility(item, o)) linked++;
            }
        }
        // Armour abilities are keyed by set, with one entry per piece matched by the piece's name.
        for (Map.Entry<String, JsonElement> e : db.all("abilities_armor").entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject set = e.getValue().getAsJsonObject();
            for (String piece : new String[]{"head", "chest", "legs", "boots"}) {
                JsonObject p = Database.obj(set, piece);
                if (p == null) continue;
                SkyblockItem item = byLowerName.get(
                        Database.str(p, "name", "").toLowerCase(Locale.ROOT));
                if (item == null) continue;
                if (applyAbility(item, p)) linked++;
            }
        }
        plugin.getLogger().info("Linked ability text to " + linked + " items.");
    }

    private boolean applyAbility(SkyblockItem item, JsonObject o) {
        JsonObject ia = Database.obj(o, "ia");
        // The "ia" block takes priority and "fsb" is used only when it is absent. A specialEffect
        // counts only when neither exists.
        if (ia == null) ia = Database.obj(o, "fsb");
        if (ia != null) {
            String trigger = Database.str(ia, "activation", null);
            // The activation field takes priority over trigger.
            if (trigger == null) trigger = Database.str(ia, "trigger", null);
            item.setAbility(Database.str(ia, "name", null),
                    Text.fromWiki(Database.str(ia, "desc", "")),
                    trigger,
                    (int) Database.dbl(ia, "cost", 0));
            return true;
        }
        String special = Database.str(o, "specialEffect", null);
        if (special != null) {
            item.setAbility(null, Text.fromWiki(special), null, 0);
            return true;
        }
        return false;
    }

    // ---- Lookup ----

    public SkyblockItem get(String id) {
        return id == null ? null : items.get(id);
    }

    public SkyblockItem byName(String name) {
        return name == null ? null : byLowerName.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<SkyblockItem> all() {
        return items.values();
    }

    public int size() {
        return items.size();
    }

    /** The item id a stack was built from, or null if it carries none. */
    public static String idOf(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) return null;
        return stack.getItemMeta().getPersistentDataContainer().get(KEY_ID, PersistentDataType.STRING);
    }

    // ---- Building ----

    public ItemStack build(String id) {
        return build(id, 1);
    }

    public ItemStack build(String id, int amount) {
        SkyblockItem item = get(id);
        if (item == null) {
            // An unknown id yields a visible barrier named after the id, not null, so callers
            // always get a stack.
            ItemStack unknown = new ItemStack(Material.BARRIER, Math.max(1, amount));
            ItemMeta m = unknown.getItemMeta();
            m.displayName(Text.of("&cUnknown item: " + id));
            unknown.setItemMeta(m);
            return unknown;
        }
        return build(item, amount);
    }

    public ItemStack build(SkyblockItem item, int amount) {
        // Tools, weapons, bows and the like get a base material that actually works as one.
        Material mat = functionalMaterial(item);
        // The amount is clamped to 1..64, whatever the item's own stack limit is.
        ItemStack stack = new ItemStack(mat, Math.max(1, Math.min(amount, 64)));

        ItemBuilder b = ItemBuilder.wrap(stack)
                .name(item.rarity().colour() + item.name())
                .lore(renderLore(item))
                .flagAll();

        if (item.skin() != null) {
            b.skull(item.skin());
        } else {
            // Skinned items are shown by their skull texture, so only items without a skin get a
            // namespaced model.
            b.itemModel(modelKeyFor(item));
        }

        if (item.colour() != null) b.dye(item.colour()[0], item.colour()[1], item.colour()[2]);
        if (item.glowing()) b.glow();

        b.tag(KEY_ID, item.id());
        b.tag(KEY_RARITY, item.rarity().name());
        if (item.isMinion()) b.tagInt(KEY_MINION_TIER, item.generatorTier());
        if (item.unstackable() || item.isWeapon() || item.isArmour()) {
            // A random UUID makes every built weapon, armour piece or unstackable item unique, so
            // two builds never stack together.
            b.tag(KEY_UUID, UUID.randomUUID().toString());
        }

        return b.build();
    }

    /**
     * The material that decides what a stack *does*: a pickaxe breaks blocks, a bow shoots.
     * Tool and weapon categories get an iron, diamond or netherite tool by rarity unless the
     * resolved legacy material already fits.
     */
    private Material functionalMaterial(SkyblockItem item) {
        Material resolved = LegacyMaterial.resolve(item.material(), item.durability());
        String category = item.category();
        if (category == null) return resolved;

        String suffix = switch (category) {
            case "PICKAXE", "DRILL" -> "_PICKAXE";
            case "AXE" -> "_AXE";
            case "SPADE" -> "_SHOVEL";
            case "HOE" -> "_HOE";
            case "SWORD", "LONGSWORD", "GAUNTLET" -> "_SWORD";
            default -> null;
        };
        if (suffix != null) {
            // A legacy material already of the right tool type is kept, whatever its tier.
            if (resolved.name().endsWith(suffix)) return resolved;
            String tier = switch (item.rarity()) {
                case COMMON, UNCOMMON -> "IRON";
                case RARE, EPIC -> "DIAMOND";
                default -> "NETHERITE";
            };
            // If the material name is not found, the resolved legacy material is used as it is.
            Material tool = Material.matchMaterial(tier + suffix);
            return tool == null ? resolved : tool;
        }
        return switch (category) {
            case "BOW" -> resolved == Material.BOW || resolved == Material.CROSSBOW ? resolved : Material.BOW;
            case "FISHING_ROD" -> resolved == Material.FISHING_ROD ? resolved : Material.FISHING_ROD;
            case "SHEARS" -> resolved == Material.SHEARS ? resolved : Material.SHEARS;
            default -> resolved;
        };
    }

    /**
     * Sets the namespaced item model on a SkyBlock stack without a skin that has no item model
     * yet, so older stacks pick it up without being rebuilt. Returns whether the stack changed.
     */
    public boolean refreshModel(ItemStack stack) {
        SkyblockItem item = get(idOf(stack));
        if (item == null || item.skin() != null) return false;

        ItemMeta meta = stack.getItemMeta();
        // Stacks that already carry any model are left alone, so custom models are never
        // overwritten.
        if (meta == null || meta.hasItemModel()) return false;
        meta.setItemModel(modelKeyFor(item));
        stack.setItemMeta(meta);
        return true;
    }

    /** Refreshes models across a player's inventory and ender chest, returns how many stacks changed. */
    public int refreshInventory(Player player) {
        int changed = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && refreshModel(stack)) changed++;
        }
        for (ItemStack stack : player.getEnderChest().getContents()) {
            if (stack != null && refreshModel(stack)) changed++;
        }
        return changed;
    }

    /** The item-model key for an item, in the {@code skyblock} namespace. */
    public static NamespacedKey modelKeyFor(SkyblockItem item) {
        // Ids such as ENCHANTED_BOOK:SHARPNESS become enchanted_book.sharpness, which fits the key
        // format.
        return new NamespacedKey("skyblock", sanitiseKey(item.id()));
    }

    /**
     * Lower-cases an id and replaces characters that are not valid in a key: ':' becomes '.',
     * anything else invalid becomes '_'.
     */
    public static String sanitiseKey(String id) {
        String lower = id.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c == ':') {
                sb.append('.');
            } else if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    // ---- Lore ----

    /**
     * Renders SkyblockItem into a tooltip.
     */
    public List<String> renderLore(SkyblockItem item) {
        List<String> lore = new ArrayList<>();

        // Stats block
        Map<Stat, Double> stats = item.orderedStats();
        for (var e : stats.entrySet()) {
            lore.add(e.getKey().loreLine(e.getValue()));
        }

        // Gemstone slots
        if (!item.gemstoneSlots().isEmpty()) {
            // A blank line separates each block only when something is already above it, so lore
            // never opens with a gap.
            if (!lore.isEmpty()) lore.add("");
            StringBuilder sb = new StringBuilder("&7Gemstone Slots: ");
            for (String slot : item.gemstoneSlots()) {
                sb.append(gemIcon(slot)).append(' ');
            }
            lore.add(sb.toString().trim());
        }

        // Ability block
        if (item.abilityDesc() != null && !item.abilityDesc().isBlank()) {
            if (!lore.isEmpty()) lore.add("");
            if (item.abilityName() != null) {
                String trigger = item.abilityTrigger() != null
                        ? "  &e&l" + item.abilityTrigger().toUpperCase(Locale.ROOT) : "";
                lore.add("&6Ability: " + item.abilityName() + trigger);
            }
            // Ability text is wrapped at 36 with a grey colour applied.
            for (String line : Text.wrap(item.abilityDesc(), "&7", 36)) lore.add(line);
            if (item.manaCost() > 0) lore.add("&8Mana Cost: &3" + item.manaCost());
        }

        // Footer: reforge hint and soulbinding where they apply, then the rarity line.
        if (item.dungeonItem()) {
            if (!lore.isEmpty()) lore.add("");
            lore.add("&8This item can be reforged!");
        }
        if (item.soulbound()) lore.add("&8&l* &8Co-op Soulbound &8&l*");

        // The rarity line always comes last, after a blank line, even when the lore is otherwise
        // empty.
        lore.add("");
        String type = item.category() != null && !item.category().equals("NONE")
                ? " " + item.category().replace('_', ' ') : "";
        lore.add(item.rarity().colour() + "&l" + item.rarity().display() + type.toUpperCase(Locale.ROOT));

        return lore;
    }

    /** A single glyph standing for each gemstone slot type. */
    private static String gemIcon(String slotType) {
        return switch (slotType) {
            case "RUBY" -> "&c\u2620";            // ☠
            case "SAPPHIRE" -> "&b\u270e";        // ✎
            case "AMBER" -> "&6\u2727";           // ✧
            case "TOPAZ" -> "&e\u2727";
            case "JADE" -> "&a\u2727";
            case "AMETHYST" -> "&5\u2748";
            case "JASPER" -> "&d\u2741";
            case "OPAL" -> "&f\u2742";
            case "AQUAMARINE" -> "&b\u2602";
            case "CITRINE" -> "&4\u2618";
            case "ONYX" -> "&8\u2620";
            case "PERIDOT" -> "&2\u2618";
            case "COMBAT" -> "&c\u2694";
            case "OFFENSIVE" -> "&9\u2604";
            case "DEFENSIVE" -> "&a\u2748";
            case "MINING" -> "&6\u2726";
            case "UNIVERSAL" -> "&f\u274b";
            default -> "&7\u2751";
        };
    }
}
