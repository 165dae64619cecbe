// Stand-in for the Paper server API.
package org.bukkit.inventory;

public interface EntityEquipment {
    void setItem(EquipmentSlot slot, ItemStack item);
}
