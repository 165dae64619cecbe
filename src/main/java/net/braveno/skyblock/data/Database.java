/*
 * Reads a fixed list of JSON resources from the plugin jar under data/ once, at construction, and
 * keeps each one as a JsonObject keyed by its base name. A missing, empty, unreadable or
 * non-object file is logged where detected and replaced by an empty object, so lookups can treat a
 * name as present. The instance lookups read only that map. The static helpers pull typed fields
 * out of any JsonObject, returning the caller's fallback, or null, when the object or field is
 * absent or null, and the number and boolean helpers also do so when conversion fails.
 */
package net.braveno.skyblock.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.braveno.skyblock.SkyblockPlugin;

/**
 * Loads the bundled gameplay content JSON files (items, minions, pets, …) when constructed and
 * provides typed lookups into them. These files are read-only game data shipped inside the jar.
 */
public final class Database {

    private static final Gson GSON = new Gson();
    /**
     * Written only by load during construction; after that, every method here only reads it.
     */
    private final Map<String, JsonObject> files = new HashMap<>();

    public Database(SkyblockPlugin plugin) {
        for (String name : new String[]{
                "items", "minions", "collections", "enchantments", "reforges",
                "pets", "petitems", "recipes", "zones", "seacreatures", "potions",
                "attributes", "gemstones", "stats", "rarities", "skillnames", "armor",
                "weapons", "petleveling", "abilities_weapon", "abilities_armor", "abilities_item"}) {
            load(plugin, name);
        }
    }

    private void load(SkyblockPlugin plugin, String name) {
        // Bukkit's getResource returns null for a path not in the jar. Try-with-resources closes
        // the stream on every exit, including the early return.
        try (InputStream in = plugin.getResource("data/" + name + ".json")) {
            if (in == null) {
                plugin.getLogger().warning("Missing bundled data file: " + name + ".json");
                files.put(name, new JsonObject());
                return;
            }
            JsonElement parsed = GSON.fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
            // Gson yields null for an empty stream, and a top-level array or primitive is not an
            // object; both become an empty object, like a missing file.
            files.put(name, parsed != null && parsed.isJsonObject()
                    ? parsed.getAsJsonObject() : new JsonObject());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load " + name + ".json: " + e);
            files.put(name, new JsonObject());
        }
    }

    public JsonObject file(String name) {
        // An unknown name gets a new empty object that is not stored, so anything added to it is
        // lost.
        return files.getOrDefault(name, new JsonObject());
    }

    /** One entry of a keyed database, or null. */
    public JsonObject entry(String file, String key) {
        JsonElement e = file(file).get(key);
        // Null both when the key is absent and when its value is not an object, for example a
        // plain number.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public Map<String, JsonElement> all(String file) {
        // The unmodifiable wrapper stops callers from writing to the loaded data through this map.
        return Collections.unmodifiableMap(file(file).asMap());
    }

    public int size(String file) {
        return file(file).size();
    }

    // ---- Field accessor helpers (all JSON fields are optional) ----

    public static String str(JsonObject o, String key, String fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() ? e.getAsString() : fallback;
    }

    public static int num(JsonObject o, String key, int fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        try {
            // A numeric 3.7 is truncated to 3, while a string such as "abc" throws during
            // conversion and yields the fallback.
            return e != null && !e.isJsonNull() ? e.getAsInt() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static double dbl(JsonObject o, String key, double fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        try {
            return e != null && !e.isJsonNull() ? e.getAsDouble() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static boolean bool(JsonObject o, String key, boolean fallback) {
        if (o == null) {
            return fallback;
        }
        JsonElement e = o.get(key);
        try {
            // Gson parses a non-boolean primitive as text, so "yes" or the number 1 give false
            // rather than the fallback.
            return e != null && !e.isJsonNull() ? e.getAsBoolean() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static JsonObject obj(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }
}
