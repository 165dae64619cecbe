// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    String getName();
    PlayerInventory getInventory();
    Inventory getEnderChest();
    InventoryView openInventory(Inventory inventory);
    InventoryView openWorkbench(Location location, boolean force);
    void closeInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    void setFoodLevel(int level);
    void setSaturation(float saturation);
}
