package net.braveno.skyblock.gui.menus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.bukkit.inventory.ItemStack;

/** Serialisation helpers for storage and wardrobe inventories. */
public final class StorageMenus
{
    private StorageMenus() { }

    /** Encodes an inventory's contents to a byte array; throws if a stack cannot be encoded. */
    static byte[] encode(ItemStack[] contents)
    {
        // Format: an int count, then one object per slot, either the item's serialised bytes or
        // null for an empty slot.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             ObjectOutputStream stream = new ObjectOutputStream(out))
        {
            stream.writeInt(contents.length);
            for (ItemStack stack : contents)
                stream.writeObject(stack == null ? null : stack.serializeAsBytes());
            // The object stream buffers its output, so push it through before reading the bytes.
            stream.flush();
            return out.toByteArray();
        }
        catch (Exception ex) { throw new IllegalStateException("Cannot encode inventory", ex); }
    }

    /** Decodes contents back into an array of the given size; throws on unreadable data. */
    static ItemStack[] decode(byte[] data, int size)
    {
        // The result always has exactly size slots, whatever was stored.
        ItemStack[] contents = new ItemStack[size];
        if (data == null || data.length == 0) return contents;
        try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(data)))
        {
            int length = stream.readInt();
            // Stored slots past size are ignored. Fewer stored slots leave the rest null.
            for (int i = 0; i < length && i < size; i++)
            {
                Object raw = stream.readObject();
                if (raw instanceof byte[] bytes) contents[i] = ItemStack.deserializeBytes(bytes);
            }
        }
        catch (Exception ex) { throw new IllegalArgumentException("Unreadable inventory data", ex); }
        return contents;
    }
}
