// Stand-in for the Paper server API.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    /** The live stack in the slot, or null when the slot is empty. */
    ItemStack getItem(int index);
    /** Stores a copy of the stack (null empties the slot). */
    void setItem(int index, ItemStack item);
    /** Merges into equal stacks, then fills empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    void clear();
}
