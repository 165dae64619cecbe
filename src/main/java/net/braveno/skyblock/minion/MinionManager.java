package net.braveno.skyblock.minion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.util.Text;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Owns every placed minion: placement, the production tick, storage,
 * collection, fuel, the optional compactor upgrade, and persistence.
 */
public final class MinionManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final SkyblockPlugin plugin;
    /** All minion types loaded from the database, keyed by generator id. */
    private final Map<String, MinionType> types = new LinkedHashMap<>();
    /** Live minions per owner. */
    private final Map<UUID, List<Minion>> byOwner = new ConcurrentHashMap<>();
    /** Live minion by location, for fast walk-up lookups. */
    private final Map<String, Minion> byLocation = new ConcurrentHashMap<>();
    /** Where minion save files live: {@code minions/<uuid>.json}. */
    private final Path directory;
    private final Random random = new Random();

    public MinionManager(SkyblockPlugin plugin, Database db) {
        this.plugin = plugin;
        this.directory = plugin.getDataFolder().toPath().resolve("minions");
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot create minion directory: " + e);
        }
        for (var e : db.all("minions").entrySet()) {
            if (!e.getValue().isJsonObject()) {
                continue;
            }
            MinionType t = MinionType.parse(e.getKey(), e.getValue().getAsJsonObject());
            // Types are keyed by generator id, not by the database key, so two entries with one
            // generator id keep only the last one read.
            types.put(t.generatorId(), t); // keyed by generator id
        }
        plugin.getLogger().info("Loaded " + types.size() + " minion types.");
    }

    public Collection<MinionType> types() {
        return types.values();
    }

    public MinionType type(String generatorId) {
        return types.get(generatorId);
    }

    public List<Minion> minionsOf(UUID owner) {
        // A read stores nothing, so load still loads an owner whose list was only read before.
        return byOwner.getOrDefault(owner, new ArrayList<>());
    }

    private static String key(Location l) {
        // Block coordinates only, so locations within one block map to the same key. Example:
        // world:14:65:-8.
        return l.getWorld().getName() + ":" + l.getBlockX() + ":" + l.getBlockY() + ":" + l.getBlockZ();
    }

    public Minion at(Location loc) {
        return byLocation.get(key(loc));
    }

    // ---------------------------------------------------------------- place

    /** Player placed a minion item here. Spawns display + registers it. */
    public boolean place(Player player, MinionType type, int tier, Location loc) {
        PlayerData data = plugin.players().get(player);
        List<Minion> owned = byOwner.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
        // The limit is checked against the owner's live list, created empty on the first placement.
        if (owned.size() >= data.minionSlots()) {
            player.sendMessage(Text.of("&cYou have reached your minion limit of " + data.minionSlots()
                    + "! Craft more unique minions to raise it."));
            return false;
        }
        // One minion per block: keys are world plus block coordinates, so any point inside the
        // same block collides.
        if (byLocation.containsKey(key(loc))) {
            player.sendMessage(Text.of("&cThere is already a minion here!"));
            return false;
        }
        Minion m = new Minion(player.getUniqueId(), type, tier, loc);
        owned.add(m);
        byLocation.put(key(loc), m);
        spawnDisplay(m);
        // The craft is recorded on placement, using the type's craft key at this tier.
        data.recordMinionCraft(type.craftKey(tier));
        player.sendMessage(Text.of("&aYou placed a &f" + m.displayName() + "&a! ("
                + owned.size() + "/" + data.minionSlots() + ")"));
        save(player.getUniqueId());
        return true;
    }

    /** Player picks a minion back up — returns the minion item, fuel and upgrades. */
    public void pickup(Player player, Minion m) {
        if (!m.owner().equals(player.getUniqueId())) {
            player.sendMessage(Text.of("&cThis isn't your minion!"));
            return;
        }
        // Storage is collected before the minion is unregistered so its items are credited to
        // collections and not lost with the minion.
        collect(player, m); // dump storage into the inventory first
        removeDisplay(m);
        // Both indexes, the owner list and the location map, must be updated together, or at()
        // would keep finding a removed minion.
        minionsOf(m.owner()).remove(m);
        byLocation.remove(key(m.location()));
        // Return the minion item at its tier.
        give(player, plugin.items().build(m.type().itemId(m.tier())));
        if (m.fuel() != null) {
            give(player, m.fuel());
        }
        for (ItemStack up : m.upgrades()) {
            if (up != null) {
                give(player, up);
            }
        }
        if (m.automatedShipping() != null) {
            give(player, m.automatedShipping());
        }
        if (m.skin() != null) {
            give(player, m.skin());
        }
        player.sendMessage(Text.of("&aYou picked up a &f" + m.displayName() + "&a!"));
        save(player.getUniqueId());
    }

    // ------------------------------------------------------------ storage

    /** Empties a minion's storage into its owner's inventory. */
    public void collect(Player player, Minion m) {
        if (m.storage().isEmpty()) {
            return;
        }
        int total = 0;
        // The loop walks a copy of the storage because give and creditCollection run while the
        // storage is still filled; it is cleared only afterwards.
        for (ItemStack stack : new ArrayList<>(m.storage())) {
            total += stack.getAmount();
            creditCollection(player, stack);
            give(player, stack);
        }
        m.storage().clear();
        // Clearing the flag lets notifyFull warn again the next time the minion fills up.
        m.warnedFull(false);
        if (total > 0) {
            player.sendMessage(Text.of("&aCollected &f" + Text.comma(total)
                    + "&a items from your &f" + m.displayName() + "&a."));
        }
    }

    /** Credits collected minion items to the player's collections. */
    private void creditCollection(Player player, ItemStack item) {
        SkyblockItem sb = plugin.items().get(ItemRegistry.idOf(item));
        String collectionName = sb != null ? sb.name() : Text.titleCase(item.getType().name());
        plugin.collections().gather(player, collectionName, item.getAmount());
    }

    private void give(Player player, ItemStack stack) {
        // A clone is added so the source stack, which may still be held in storage, is not changed
        // by the inventory. Whatever does not fit is dropped at the player's feet.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(stack.clone());
        leftover.values().forEach(l -> player.getWorld().dropItemNaturally(player.getLocation(), l));
    }

    // --------------------------------------------------------------- tick

    /** Runs a production cycle for every minion whose cycle is due. */
    public void tick() {
        long now = System.currentTimeMillis();
        for (List<Minion> list : byOwner.values()) {
            for (Minion m : list) {
                // cycleSeconds is fractional, so it is scaled to milliseconds before the cast.
                // Example: 26.5 s gives a due time 26,500 ms after the last action.
                long due = m.lastActionAt() + (long) (m.cycleSeconds() * 1000.0);
                if (now < due) {
                    continue;
                }
                // The timestamp is set to now, not to due, so a late tick never owes extra cycles;
                // at most one cycle runs per minion per tick.
                m.lastActionAt(now);
                produce(m);
            }
        }
    }

    /** One production cycle: roll drops into storage, optionally compact them. */
    private void produce(Minion m) {
        // Expired fuel clears itself.
        if (m.fuel() != null && !m.hasFuel()) {
            m.clearFuel();
        }
        // If storage is full the minion either auto-sells (shipping or seller upgrade)
        // or idles.
        if (m.isFull()) {
            // Shipping is preferred over a seller upgrade; only when it is absent are the upgrades
            // searched.
            ItemStack seller = m.automatedShipping();
            if (seller == null) {
                for (ItemStack upgrade : m.upgrades()) {
                    if (MinionUpgrade.isSeller(upgrade)) {
                        seller = upgrade;
                        break;
                    }
                }
            }
            if (seller == null) {
                notifyFull(m);
                return;
            }
            // sellStorage sells and takes the stacks with a registry entry; unregistered items,
            // which pay nothing, stay stored.
            sellStorage(m, seller);
            // Once auto-selling frees storage, keep going so this cycle can add inventory.
        }
        // A Compactor upgrade turns raw drops into their enchanted variant.
        boolean compactor = false;
        for (ItemStack upgrade : m.upgrades()) {
            if (MinionUpgrade.isCompactor(upgrade)) {
                compactor = true;
                break;
            }
        }
        for (MinionType.Drop d : m.type().drops()) {
            int amount = rollAmount(d.average());
            if (amount <= 0) {
                continue;
            }
            // Resolve the drop's ItemStack: prefer a registered item, otherwise
            // fall back to a plain material.
            ItemStack stack = resolveDrop(d.itemName(), amount);
            if (stack == null) {
                continue;
            }
            if (compactor) {
                stack = compact(m, stack, d.itemName());
            }
            m.store(stack);
        }
        // Nudge the arms.
        animate(m);
    }

    /**
     * Compactor upgrade: runs raw drops through the matching Enchanted variant
     * once they reach the compaction ratio of 160 raw items.
     */
    private ItemStack compact(Minion m, ItemStack raw, String baseItem) {
        // Look for an enchanted variant by name prefix ("Enchanted <base>").
        SkyblockItem enchanted = plugin.items().byName("Enchanted " + baseItem);
        if (enchanted == null) {
            return raw; // no enchanted version registered — leave raw
        }
        // Count the raw items already stored alongside the new drop.
        int stored = 0;
        for (ItemStack item : m.storage()) {
            if (item.isSimilar(raw)) {
                stored += item.getAmount();
            }
        }
        int total = stored + raw.getAmount();
        if (total < 160) {
            return raw; // not enough to compact yet — keep raw
        }
        // Convert the stored + newly-dropped raw total into enchanted items and
        // keep only the remainder as raw in the minion's storage.
        int enchantedAmount = total / 160;
        int leftover = total % 160;
        // Every similar raw stack is removed before the remainder is re-added as one stack, so the
        // stored raw count cannot be counted twice next cycle.
        m.storage().removeIf(item -> item.isSimilar(raw));
        if (leftover > 0) {
            ItemStack remainder = raw.clone();
            remainder.setAmount(leftover);
            m.storage().add(remainder);
        }
        return plugin.items().build(enchanted, enchantedAmount);
    }

    /**
     * Rolls an integer from an average: e.g. 0.5 → 50% chance of 1, 50% of 0.
     * A 1.0 always yields exactly 1.
     */
    private int rollAmount(double average) {
        int whole = (int) Math.floor(average);
        double fraction = average - whole;
        // The fractional part is the chance of one extra item. Example: an average of 2.3 gives 2
        // with 70% chance and 3 with 30%; 2.0 always gives 2.
        if (fraction > 0 && random.nextDouble() < fraction) {
            whole++;
        }
        return whole;
    }

    /** Resolves a drop name to an ItemStack — prefers SkyblockItem, falls back to vanilla. */
    private ItemStack resolveDrop(String itemName, int amount) {
        if (itemName == null) {
            return null;
        }
        SkyblockItem sb = plugin.items().byName(itemName);
        if (sb != null) {
            return plugin.items().build(sb, amount);
        }
        // Vanilla fallback: "Raw Chicken" becomes RAW_CHICKEN before lookup; an unknown name
        // yields null and the drop is skipped.
        Material m = Material.matchMaterial(itemName.toUpperCase(Locale.ROOT).replace(' ', '_'));
        return m == null ? null : new ItemStack(m, amount);
    }

    private void sellStorage(Minion m, ItemStack shipping) {
        double rate = MinionUpgrade.sellRate(shipping);
        if (rate <= 0) {
            return;
        }
        // Coins are counted only for items with a registry entry: npcSellPrice × amount × rate for
        // each stack. Only the stacks that were paid for leave the storage.
        double earned = 0;
        for (Iterator<ItemStack> it = m.storage().iterator(); it.hasNext(); ) {
            ItemStack item = it.next();
            SkyblockItem registered = plugin.items().get(ItemRegistry.idOf(item));
            if (registered != null) {
                earned += registered.npcSellPrice() * item.getAmount() * rate;
                it.remove();
            }
        }
        if (earned <= 0) {
            return;
        }
        PlayerData data = plugin.players().get(m.owner());
        data.addCoins(earned);
    }

    /** Tells the owner their minion is full (only once until they collect it). */
    private void notifyFull(Minion m) {
        if (m.warnedFull()) {
            return;
        }
        m.warnedFull(true);
        Player owner = Bukkit.getPlayer(m.owner());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(Text.of("&eYour &f" + m.displayName()
                    + " &eis full! Collect its items to keep it running."));
        }
    }

    /** Toggles the right arm pose between two angles. */
    private void animate(Minion m) {
        UUID display = m.displayEntity();
        if (display == null) {
            return;
        }
        Entity entity = Bukkit.getEntity(display);
        if (!(entity instanceof ArmorStand as)) {
            return;
        }
        // Swing the right arm between -0.6 and +0.6 radians.
        double current = as.getRightArmPose().getX();
        // Toggles on the sign of the current X angle, so each cycle flips the arm between -0.6 and
        // +0.6 radians.
        double target = current > 0 ? -0.6 : 0.6;
        as.setRightArmPose(new EulerAngle(target, 0, 0));
    }

    // --------------------------------------------------------------- display

    /**
     * Spawns (or re-spawns) the small armour-stand body that represents a
     * minion, with its name tag and gear.
     */
    public void spawnDisplay(Minion m) {
        // Centre the stand on the block, slightly lowered.
        Location base = m.location().clone().add(0.5, -0.4, 0.5);
        if (base.getWorld() == null) {
            return;
        }
        // Every armour stand within this small box is removed before spawning, so re-spawning
        // never stacks bodies on one block. Other stands placed this close are removed too.
        for (Entity nearby : base.getWorld().getNearbyEntities(base, 0.6, 1.2, 0.6)) {
            if (nearby instanceof ArmorStand stand) {
                stand.remove();
            }
        }
        ArmorStand stand = base.getWorld().spawn(base, ArmorStand.class, as -> {
            as.setSmall(true);
            as.setBasePlate(false);
            as.setArms(true);
            as.setGravity(false);
            as.setInvulnerable(true);
            as.setCanPickupItems(false);
            // Persistent, so the stand survives chunk unloads; cleanupOrphans removes bodies that
            // are left behind.
            as.setPersistent(true);
            as.customName(Text.of("&f" + m.displayName()));
            as.setCustomNameVisible(true);
            as.setRightArmPose(new EulerAngle(-0.6, 0, 0));
            as.setLeftArmPose(new EulerAngle(-0.6, 0, 0));
            // Lock the entity against manual equipment edits.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                as.addDisabledSlots(slot);
            }
        });
        // Head uses the inserted skin item's skin, else the minion item's.
        SkyblockItem minionItem = plugin.items().get(m.skin() != null ? ItemRegistry.idOf(m.skin())
                : m.type().itemId(m.tier()));
        if (minionItem != null && minionItem.skin() != null) {
            stand.getEquipment().setItem(EquipmentSlot.HEAD, ItemBuilder.head(minionItem.skin()).build());
        }
        // Gear: dyed chest/legs/boots + a tool chosen by the type's category.
        equipOutfit(stand, m.type());
        m.displayEntity(stand.getUniqueId());
    }

    /** Equips a coloured outfit based on the minion type's generation-skill category. */
    private void equipOutfit(ArmorStand stand, MinionType type) {
        int r, g, b;
        switch (type.category()) {
            case "Farming" -> { r = 85; g = 190; b = 60; }
            case "Mining" -> { r = 130; g = 130; b = 140; }
            case "Combat" -> { r = 165; g = 45; b = 45; }
            case "Foraging" -> { r = 95; g = 135; b = 60; }
            case "Fishing" -> { r = 60; g = 130; b = 190; }
            case "Slayer" -> { r = 70; g = 40; b = 110; }
            default -> { r = 140; g = 140; b = 140; }
        }
        stand.getEquipment().setItem(EquipmentSlot.CHEST,
                ItemBuilder.of(Material.LEATHER_CHESTPLATE)
                        .dye(r, g, b).flagAll().build());
        stand.getEquipment().setItem(EquipmentSlot.LEGS,
                ItemBuilder.of(Material.LEATHER_LEGGINGS)
                        .dye(r, g, b).flagAll().build());
        stand.getEquipment().setItem(EquipmentSlot.FEET,
                ItemBuilder.of(Material.LEATHER_BOOTS)
                        .dye(r, g, b).flagAll().build());
        // A simple tool to "hold" — keyed off category.
        Material tool;
        switch (type.category()) {
            case "Farming" -> tool = Material.WOODEN_HOE;
            case "Mining" -> tool = Material.STONE_PICKAXE;
            case "Combat" -> tool = Material.STONE_SWORD;
            case "Foraging" -> tool = Material.STONE_AXE;
            case "Fishing" -> tool = Material.FISHING_ROD;
            case "Slayer" -> tool = Material.STONE_SWORD;
            default -> tool = Material.STONE_PICKAXE;
        }
        stand.getEquipment().setItem(EquipmentSlot.HAND, new ItemStack(tool));
    }

    /** Removes a minion's display entity and forgets it. */
    public void removeDisplay(Minion m) {
        if (m.displayEntity() == null) {
            return;
        }
        Entity entity = Bukkit.getEntity(m.displayEntity());
        if (entity != null) {
            entity.remove();
        }
        m.displayEntity(null);
    }

    /** Removes minion-named armour stands in the world that no tracked minion owns. */
    public void cleanupOrphans(World world) {
        for (Entity entity : world.getEntitiesByClass(ArmorStand.class)) {
            if (entity.getType() != EntityType.ARMOR_STAND) {
                continue;
            }
            Component nameC = entity.customName();
            if (nameC == null) {
                continue;
            }
            String name = Text.strip(LegacyComponentSerializer.legacySection().serialize(nameC));
            // Name test on the colour-stripped legacy text: a name ending in "Minion" or
            // containing "Minion " counts as a minion body.
            if (!name.endsWith("Minion") && !name.contains("Minion ")) {
                continue;
            }
            // A stand is kept only if a minion currently in byLocation points at its UUID, so
            // bodies of owners not yet loaded are removed.
            boolean tracked = byLocation.values().stream()
                    .anyMatch(m -> entity.getUniqueId().equals(m.displayEntity()));
            if (!tracked) {
                entity.remove();
            }
        }
    }

    // ------------------------------------------------------------ persistence

    /**
     * Saves one player's minions to their own file at
     * {@code minions/<uuid>.json}.
     *
     * The JSON shape per minion is:
     * <pre>{@code
     * { "id": "...", "type": "...", "tier": 3,
     *   "world": "...", "x": 14, "y": 65, "z": -8,
     *   "lastAction": 1716825600000, "fuelExpires": 0,
     *   "fuel": "<b64>", "upgrade0": "<b64>", "upgrade1": "<b64>",
     *   "shipping": "<b64>", "skin": "<b64>",
     *   "storage": ["<b64>", "<b64>"] }
     * }</pre>
     * Absent fuel, upgrades, shipping and skin are omitted.
     */
    public void save(UUID owner) {
        List<Minion> list = byOwner.get(owner);
        if (list == null) {
            return;
        }
        JsonArray arr = new JsonArray();
        for (Minion m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id().toString());
            o.addProperty("type", m.type().generatorId());
            o.addProperty("tier", m.tier());
            o.addProperty("world", m.location().getWorld().getName());
            o.addProperty("x", m.location().getBlockX());
            o.addProperty("y", m.location().getBlockY());
            o.addProperty("z", m.location().getBlockZ());
            o.addProperty("lastAction", m.lastActionAt());
            o.addProperty("fuelExpires", m.fuelExpiresAt());
            if (m.fuel() != null) o.addProperty("fuel", encode(m.fuel()));
            if (m.upgrades()[0] != null) o.addProperty("upgrade0", encode(m.upgrades()[0]));
            if (m.upgrades()[1] != null) o.addProperty("upgrade1", encode(m.upgrades()[1]));
            if (m.automatedShipping() != null) o.addProperty("shipping", encode(m.automatedShipping()));
            if (m.skin() != null) o.addProperty("skin", encode(m.skin()));
            JsonArray storageArr = new JsonArray();
            for (ItemStack s : m.storage()) storageArr.add(encode(s));
            o.add("storage", storageArr);
            arr.add(o);
        }
        // The whole file is rewritten with the owner's current list. An empty list writes [] so
        // picked-up minions do not come back.
        Path file = directory.resolve(owner + ".json");
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot create the minion directory: " + e);
            return;
        }
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(arr, w);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save minions for " + owner + ": " + e);
        }
    }

    /**
     * Loads a player's minions and registers them, then spawns their display
     * armour stands on the main thread.
     */
    public void load(UUID owner) {
        Path file = directory.resolve(owner + ".json");
        if (!Files.exists(file)) {
            return;
        }
        // Already loaded this session — don't double-register.
        if (byOwner.containsKey(owner)) {
            return;
        }
        List<Minion> list = new ArrayList<>();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonArray arr = GSON.fromJson(r, JsonArray.class);
            if (arr == null) return;
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                MinionType type = types.get(Database.str(o, "type", ""));
                // Entries whose type or world cannot be resolved are dropped from the list. They
                // disappear from the file at the next save for this owner.
                if (type == null) continue; // type no longer exists
                World world = Bukkit.getWorld(Database.str(o, "world", "sb_islands"));
                if (world == null) continue; // world not loaded
                Location loc = new Location(world,
                        Database.num(o, "x", 0),
                        Database.num(o, "y", 0),
                        Database.num(o, "z", 0));
                // A missing id gets a fresh random UUID, so the minion's identity changes across
                // that load.
                Minion m = new Minion(UUID.fromString(Database.str(o, "id", UUID.randomUUID().toString())),
                        owner, type, Database.num(o, "tier", 1), loc);
                // Without a saved timestamp, the minion counts as having just acted, so no offline
                // catch-up is applied to it.
                m.lastActionAt((long) Database.dbl(o, "lastAction", System.currentTimeMillis()));
                String fuelB64 = Database.str(o, "fuel", null);
                if (fuelB64 != null) m.fuel(decode(fuelB64), (long) Database.dbl(o, "fuelExpires", 0));
                String up0 = Database.str(o, "upgrade0", null);
                if (up0 != null) m.upgrades()[0] = decode(up0);
                String up1 = Database.str(o, "upgrade1", null);
                if (up1 != null) m.upgrades()[1] = decode(up1);
                String shipping = Database.str(o, "shipping", null);
                if (shipping != null) m.automatedShipping(decode(shipping));
                String skin = Database.str(o, "skin", null);
                if (skin != null) m.skin(decode(skin));
                JsonArray sArr = Database.arr(o, "storage");
                if (sArr != null) {
                    for (JsonElement s : sArr) {
                        ItemStack st = decode(s.getAsString());
                        if (st != null) m.storage().add(st);
                    }
                }
                list.add(m);
                byLocation.put(key(loc), m);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load minions for " + owner + ": " + e);
        }
        byOwner.put(owner, list);
        // Spawn display entities on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> list.forEach(this::spawnDisplay));
    }

    /**
     * Applies production cycles that happened while the owner was offline. We
     * approximate by using {@code lastActionAt} as the "I logged off at" anchor
     * and producing one cycle per elapsed cycle time, capped to avoid silly runs
     * after very long gaps.
     */
    public void catchUpOffline(UUID owner) {
        long now = System.currentTimeMillis();
        for (Minion m : minionsOf(owner)) {
            double cycle = m.cycleSeconds() * 1000.0;
            if (cycle <= 0) continue;
            long elapsed = now - m.lastActionAt();
            // Elapsed time divided by cycle length, truncated and capped at 100,000 runs. Example:
            // a 30 s cycle (30,000 ms) and 95,000 ms offline gives 3 cycles, with the spare 5,000
            // ms dropped because lastActionAt is then set to now.
            int cycles = (int) Math.min(elapsed / cycle, 100_000);
            if (cycles <= 0) continue;
            // A full minion idles in produce unless shipping or a seller upgrade sells its storage.
            for (int i = 0; i < cycles; i++) {
                produce(m);
            }
            // Set after the cycles, so they are not replayed by a later tick or catch-up.
            m.lastActionAt(now);
        }
    }

    private static String encode(ItemStack s) {
        return Base64.getEncoder().encodeToString(s.serializeAsBytes());
    }

    private static ItemStack decode(String b64) {
        try {
            return ItemStack.deserializeBytes(Base64.getDecoder().decode(b64));
        } catch (RuntimeException e) {
            return null; // corrupt blob — drop the item rather than crash load
        }
    }

    /** Saves every owner's minions. */
    public void saveAll() {
        for (UUID owner : byOwner.keySet()) {
            save(owner);
        }
    }

    /** @return the live minions grouped by owner. */
    public Map<UUID, List<Minion>> all() {
        return byOwner;
    }
}
