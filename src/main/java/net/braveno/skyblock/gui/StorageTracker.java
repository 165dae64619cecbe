/*
 * Persists storage page contents when a tracked page inventory closes. track records which page
 * and Inventory a player opened, and onClose acts only on that same inventory: it encodes the
 * contents, stores them under the page number in the player's data and marks that data dirty.
 * encode writes a slot count followed by each slot as serialized item bytes or null, using Java
 * object streams. decode reads that format back into an array of a requested size.
 */
package net.braveno.skyblock.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Captures the contents of a storage page when its inventory is closed,
 * persisting it back into {@link PlayerData}.
 */
public final class StorageTracker implements Listener {

    private final SkyblockPlugin plugin;

    /** An open storage page and its backing inventory. */
    private record Open(int page, Inventory inventory) {}

    /** Open storage pages keyed by viewer uuid. */
    private final Map<UUID, Open> tracked = new ConcurrentHashMap<>();

    public StorageTracker(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public void track(Player player, int page, Inventory inventory) {
        // Replaces any page previously tracked for this player.
        tracked.put(player.getUniqueId(), new Open(page, inventory));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Open open = tracked.get(event.getPlayer().getUniqueId());
        // Only the inventory passed to track counts; closing any other inventory leaves the entry
        // in place.
        if (open == null || !open.inventory().equals(event.getInventory())) return;

        tracked.remove(event.getPlayer().getUniqueId());
        PlayerData data = plugin.players().get(event.getPlayer().getUniqueId());
        // Overwrites the stored bytes for this page.
        data.storagePages().put(open.page(), encode(open.inventory().getContents()));
        data.markDirty();
    }

    static byte[] encode(ItemStack[] contents) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The length prefix tells decode how many entries follow.
            out.writeInt(contents.length);
            for (ItemStack item : contents) {
                // Empty slots are written as null so later items keep their slot positions.
                out.writeObject(item == null ? null : item.serializeAsBytes());
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            // Any failure yields an empty array, which decode turns into an all-empty page.
            return new byte[0];
        }
    }

    public static ItemStack[] decode(byte[] data, int size) {
        ItemStack[] contents = new ItemStack[size];
        // Null or empty data gives an array of size nulls.
        if (data == null || data.length == 0) return contents;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            int length = in.readInt();
            // Reading stops at size: stored data with more slots is cut off, and data with fewer
            // leaves the trailing slots null.
            for (int i = 0; i < length && i < size; i++) {
                Object raw = in.readObject();
                // Entries that are not byte arrays, such as the written nulls, leave the slot
                // empty.
                if (raw instanceof byte[] bytes) contents[i] = ItemStack.deserializeBytes(bytes);
            }
        } catch (Exception ignored) {
            // Corrupt data — keep whatever was read so far rather than crash.
        }
        return contents;
    }
}
