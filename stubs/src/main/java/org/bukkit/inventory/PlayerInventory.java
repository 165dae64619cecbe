// Stand-in for the Paper server API.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    /** Boots, leggings, chestplate, helmet. */
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
}
