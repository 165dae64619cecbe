// Stand-in for the Paper server API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    /** The inventory a raw slot belongs to, or null outside both. */
    Inventory getInventory(int rawSlot);
    /** The slot index inside that inventory. */
    int convertSlot(int rawSlot);
}
