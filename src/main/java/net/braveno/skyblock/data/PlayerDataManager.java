/*
 * Keeps loaded profiles in a concurrent map keyed by UUID and reads each one lazily from
 * players/<uuid>.json on first access. Loading applies fields through PlayerData setters and the
 * Database helpers, then clears the dirty flag those setters raised. Writing goes through toJson,
 * a .tmp sibling and a move over the real file. save and saveAll serialise and write in one call.
 * snapshotDirty serialises and clears flags while reading live state, and flush later writes only
 * those strings, so a snapshot must come before its flush. unload and evictOffline drop entries;
 * unload saves whether dirty or not.
 */
package net.braveno.skyblock.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Loads, caches and saves player profiles. Profiles are JSON documents under the plugin data
 * folder, written through a temp file that is then moved over the profile. Dirty profiles can be
 * serialised into a snapshot and written to disk separately.
 */
public final class PlayerDataManager {

    /**
     * Both the direct save path and the snapshot path use this instance, so files have the same
     * layout either way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final SkyblockPlugin plugin;
    private final Path directory;
    /**
     * ConcurrentHashMap lets evictOffline remove entries while iterating, and computeIfAbsent runs
     * at most one load per UUID at a time.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerDataManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
        this.directory = plugin.getDataFolder().toPath().resolve("players");
        try {
            // Failure here is only logged; save and flush try to create the folder again before
            // each write.
            Files.createDirectories(directory);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot create player data directory: " + e);
        }
    }

    /** Live, mutable profile for a player, loaded from disk if not yet cached. */
    public PlayerData get(Player player) {
        return get(player.getUniqueId());
    }

    public PlayerData get(UUID uuid) {
        // A player with no file gets a default profile that is not written until something marks
        // it dirty or unload saves it.
        return cache.computeIfAbsent(uuid, this::load);
    }

    public PlayerData cached(UUID uuid) {
        return cache.get(uuid);
    }

    public void unload(UUID uuid) {
        // Removed before saving, and saved even when clean.
        PlayerData data = cache.remove(uuid);
        if (data != null) {
            save(data);
        }
    }

    private Path fileFor(UUID uuid) {
        // The canonical UUID text plus .json; all() strips the suffix to recover the UUID.
        return directory.resolve(uuid + ".json");
    }

    private PlayerData load(UUID uuid) {
        PlayerData data = new PlayerData(uuid);
        Path file = fileFor(uuid);
        // Default profile, already clean, since the constructor does not mark it dirty.
        if (!Files.exists(file)) {
            return data;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // An empty file gives null and stays a default profile; a top-level non-object throws
            // and is handled below.
            JsonObject o = GSON.fromJson(reader, JsonObject.class);
            if (o != null) {
                apply(data, o);
            }
        } catch (Exception e) {
            // A profile that fails partway keeps whatever fields were applied before the error;
            // the player is not told. The file is copied aside first, so the next save does not
            // lose the fields after the error.
            plugin.getLogger().warning("Corrupt profile for " + uuid + " (" + e + "); starting fresh.");
            try {
                // Only one aside copy is kept per player; a later corrupt load overwrites it.
                Files.copy(file, file.resolveSibling(file.getFileName() + ".corrupt"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copy) {
                plugin.getLogger().severe("Cannot keep a copy of " + file + ": " + copy);
            }
        }
        // Runs after a partial failure too, so a half-applied profile starts clean and is not
        // rewritten until it changes.
        data.clean();
        return data;
    }

    private void apply(PlayerData data, JsonObject o) {
        // Fallbacks match PlayerData's defaults; missing timestamps become the load time.
        data.profileName(Database.str(o, "profileName", "Apple"));
        data.setPurse(Database.dbl(o, "purse", 0));
        data.setBank(Database.dbl(o, "bank", 0));
        data.islandIndex(Database.num(o, "islandIndex", -1));
        data.minionSlotBonus(Database.num(o, "minionSlotBonus", 0));
        // Read as double and cast because Database has no long helper, and millisecond times
        // exceed the int range num would need; doubles hold such integers exactly.
        data.firstJoin((long) Database.dbl(o, "firstJoin", System.currentTimeMillis()));
        data.lastSeen((long) Database.dbl(o, "lastSeen", System.currentTimeMillis()));
        data.activePet(Database.str(o, "activePet", null));

        JsonObject skills = Database.obj(o, "skills");
        if (skills != null) {
            for (Map.Entry<String, JsonElement> e : skills.entrySet()) {
                Skill skill = Skill.byName(e.getKey());
                // Names for which Skill.byName gives null are skipped.
                if (skill != null) {
                    // A non-numeric value throws here, which ends apply and goes to the catch in
                    // load.
                    data.setSkillXp(skill, e.getValue().getAsLong());
                }
            }
        }
        JsonObject collections = Database.obj(o, "collections");
        if (collections != null) {
            for (Map.Entry<String, JsonElement> e : collections.entrySet()) {
                data.setCollection(e.getKey(), e.getValue().getAsLong());
            }
        }
        JsonObject slayers = Database.obj(o, "slayers");
        if (slayers != null) {
            for (Map.Entry<String, JsonElement> e : slayers.entrySet()) {
                // The map is empty on a fresh profile, so summing restores the saved value.
                data.addSlayerXp(e.getKey(), e.getValue().getAsInt());
            }
        }
        JsonObject bestiary = Database.obj(o, "bestiary");
        if (bestiary != null) {
            for (Map.Entry<String, JsonElement> e : bestiary.entrySet()) {
                // Put directly, because addKill can only add one kill.
                data.bestiary().put(e.getKey(), e.getValue().getAsInt());
            }
        }
        // These method references add straight to the live collections, without marking dirty.
        readStrings(o, "recipes", data.unlockedRecipes()::add);
        readStrings(o, "craftedMinions", data.craftedMinions()::add);
        readStrings(o, "pets", data.pets()::add);
        readStrings(o, "accessories", data.accessories()::add);
        JsonArray souls = Database.arr(o, "fairySouls");
        if (souls != null) {
            // collectFairySoul drops duplicate ids in the saved array.
            souls.forEach(e -> data.collectFairySoul(e.getAsInt()));
        }

        String ec = Database.str(o, "enderChest", null);
        if (ec != null) {
            // Invalid Base64 throws IllegalArgumentException, caught by load.
            data.enderChest(Base64.getDecoder().decode(ec));
        }
        JsonObject storage = Database.obj(o, "storage");
        if (storage != null) {
            for (Map.Entry<String, JsonElement> e : storage.entrySet()) {
                // A bad page key or bad Base64 skips just that page. In the wardrobe and mailbox
                // below, the same error ends the rest of apply.
                try {
                    data.storagePages().put(
                            Integer.parseInt(e.getKey()),
                            Base64.getDecoder().decode(e.getValue().getAsString()));
                } catch (RuntimeException ignored) {
                }
            }
        }
        JsonObject wardrobe = Database.obj(o, "wardrobe");
        if (wardrobe != null) {
            for (Map.Entry<String, JsonElement> e : wardrobe.entrySet()) {
                data.wardrobe().put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            }
        }
        JsonArray mail = Database.arr(o, "mailbox");
        if (mail != null) {
            mail.forEach(e -> data.mailbox().add(Base64.getDecoder().decode(e.getAsString())));
        }
    }

    private void readStrings(JsonObject o, String key, Consumer<String> sink) {
        JsonArray array = Database.arr(o, key);
        if (array == null) {
            return;
        }
        for (JsonElement e : array) {
            // A number element becomes its text; an object or array element throws.
            sink.accept(e.getAsString());
        }
    }

    /** Writes one profile through a temp file. */
    public void save(PlayerData data) {
        JsonObject o = toJson(data);
        Path file = fileFor(data.uuid());
        // The same <uuid>.json.tmp name that flush uses.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        // Make sure the players folder exists before writing into it.
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot create the player data directory: " + e);
            return;
        }
        // On a failed write the profile stays dirty, so the next saveAll tries again, and the old
        // profile file is left in place.
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            GSON.toJson(o, writer);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save profile " + data.uuid() + ": " + e);
            return;
        }
        try {
            // The dirty flag is cleared only after the move succeeds.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            data.clean();
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to commit profile " + data.uuid() + ": " + e);
        }
    }

    private JsonObject toJson(PlayerData data) {
        JsonObject o = new JsonObject();
        o.addProperty("profileName", data.profileName());
        o.addProperty("purse", data.purse());
        o.addProperty("bank", data.bank());
        o.addProperty("islandIndex", data.islandIndex());
        o.addProperty("minionSlotBonus", data.minionSlotBonus());
        o.addProperty("firstJoin", data.firstJoin());
        // lastSeen is stamped with the save time, not the stored field.
        o.addProperty("lastSeen", System.currentTimeMillis());
        if (data.activePet() != null) {
            o.addProperty("activePet", data.activePet());
        }

        JsonObject skills = new JsonObject();
        // Saved under enum names, which load maps back through Skill.byName.
        data.allSkillXp().forEach((s, xp) -> skills.addProperty(s.name(), xp));
        o.add("skills", skills);

        JsonObject collections = new JsonObject();
        data.allCollections().forEach(collections::addProperty);
        o.add("collections", collections);

        JsonObject slayers = new JsonObject();
        data.allSlayerXp().forEach(slayers::addProperty);
        o.add("slayers", slayers);

        JsonObject bestiary = new JsonObject();
        data.bestiary().forEach(bestiary::addProperty);
        o.add("bestiary", bestiary);

        o.add("recipes", toArray(data.unlockedRecipes()));
        o.add("craftedMinions", toArray(data.craftedMinions()));
        o.add("pets", toArray(data.pets()));
        o.add("accessories", toArray(data.accessories()));

        JsonArray souls = new JsonArray();
        data.fairySouls().forEach(souls::add);
        o.add("fairySouls", souls);

        if (data.enderChest() != null) {
            o.addProperty("enderChest", Base64.getEncoder().encodeToString(data.enderChest()));
        }
        JsonObject storage = new JsonObject();
        // Integer page keys become strings; load parses them back with Integer.parseInt.
        data.storagePages().forEach((page, bytes) ->
                storage.addProperty(String.valueOf(page), Base64.getEncoder().encodeToString(bytes)));
        o.add("storage", storage);

        JsonObject wardrobe = new JsonObject();
        data.wardrobe().forEach((slot, bytes) ->
                wardrobe.addProperty(slot, Base64.getEncoder().encodeToString(bytes)));
        o.add("wardrobe", wardrobe);

        JsonArray mail = new JsonArray();
        data.mailbox().forEach(bytes -> mail.add(Base64.getEncoder().encodeToString(bytes)));
        o.add("mailbox", mail);
        return o;
    }

    private JsonArray toArray(Iterable<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    /** Saves every dirty profile and returns how many were saved. */
    public int saveAll() {
        // The count includes every dirty profile it tried, whether or not the write succeeded.
        int saved = 0;
        for (PlayerData data : cache.values()) {
            if (data.dirty()) {
                save(data);
                saved++;
            }
        }
        return saved;
    }

    /** Drops non-dirty profiles for players who are not online, freeing memory. */
    public int evictOffline() {
        int evicted = 0;
        for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
            // Kept when the player is online, per Bukkit.getPlayer, or when unsaved changes
            // remain.
            if (Bukkit.getPlayer(entry.getKey()) != null || entry.getValue().dirty()) {
                continue;
            }
            cache.remove(entry.getKey());
            evicted++;
        }
        return evicted;
    }

    /** A serialised profile awaiting disk I/O. */
    public record PendingWrite(Path file, String json) {
    }

    /**
     * Serialises every dirty profile into immutable {@link PendingWrite}s and clears their dirty
     * flag. Reads live player state.
     */
    public List<PendingWrite> snapshotDirty() {
        List<PendingWrite> pending = new ArrayList<>();
        for (PlayerData data : cache.values()) {
            if (!data.dirty()) {
                continue;
            }
            // The flag is cleared now, before any write. Changes made after this mark the profile
            // dirty again for the next snapshot.
            pending.add(new PendingWrite(fileFor(data.uuid()), GSON.toJson(toJson(data))));
            data.clean();
        }
        return pending;
    }

    /** Commits serialised profiles to disk without touching live player state. */
    public void flush(List<PendingWrite> pending) {
        for (PendingWrite write : pending) {
            // Same temp naming as save.
            Path temp = write.file().resolveSibling(write.file().getFileName() + ".tmp");
            try {
                // The folder is recreated before each write in case it was removed.
                Files.createDirectories(directory);
                Files.writeString(temp, write.json(), StandardCharsets.UTF_8);
                Files.move(temp, write.file(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // A failure is logged for that file and the loop goes on to the rest.
                plugin.getLogger().severe("Failed to write " + write.file() + ": " + e);
            }
        }
    }

    public Collection<PlayerData> loaded() {
        // A live view; it changes as profiles are loaded or evicted.
        return cache.values();
    }

    /** Every saved profile, read into the cache, along with those already loaded. */
    public Collection<PlayerData> all() {
        // The *.json glob skips the .json.tmp and .json.corrupt siblings.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*.json")) {
            for (Path file : files) {
                // The name minus .json must parse as a UUID; otherwise UUID.fromString throws
                // IllegalArgumentException, which this IOException handler does not catch.
                String name = file.getFileName().toString();
                get(UUID.fromString(name.substring(0, name.length() - ".json".length())));
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Cannot list saved profiles: " + e);
        }
        // The live cache view, including profiles loaded before this call.
        return cache.values();
    }
}
