// Stand-in for the Paper server API.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Holds no slot or items, unlike Paper, which exposes both.
     */
    public PlayerArmorStandManipulateEvent(Player player, ArmorStand stand, EquipmentSlot hand) {
        super(player, stand, hand);
    }

    @Override public ArmorStand getRightClicked() { return (ArmorStand) clicked; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
