package net.braveno.skyblock.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Routes inventory events to the menu currently open for that player. */
public final class MenuManager implements Listener {

    /**
     * One menu per player; registering a new one replaces the old entry.
     */
    private static final Map<UUID, Menu> OPEN = new ConcurrentHashMap<>();

    /** Called by {@link Menu#open()} so the manager knows which menu a player is viewing. */
    static void register(Player player, Menu menu) {
        OPEN.put(player.getUniqueId(), menu);
    }

    public static Menu openMenu(Player player) {
        return OPEN.get(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Menu menu = OPEN.get(player.getUniqueId());
        if (menu == null || menu.inventory() == null) return;
        // Acts only when this menu's inventory is the top view, so another inventory open for the
        // player is left alone.
        if (!menu.inventory().equals(event.getView().getTopInventory())) return;

        // Cancelled for clicks in either half, so no item can move into or out of a menu.
        event.setCancelled(true);
        if (event.getClickedInventory() == null) return;
        // Only the top inventory belongs to the menu. Clicks in the player's own
        // inventory report slot indices that collide with GUI slots, so ignore them.
        if (!event.getClickedInventory().equals(menu.inventory())) return;
        menu.click(event.getSlot(), event.getClick());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Menu menu = OPEN.get(player.getUniqueId());
        if (menu != null && menu.inventory() != null
                && menu.inventory().equals(event.getView().getTopInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        HumanEntity who = event.getPlayer();
        Menu menu = OPEN.get(who.getUniqueId());
        // A close of any other inventory leaves the entry in place.
        if (menu == null || !menu.inventory().equals(event.getInventory())) return;
        // Removed before onClose so the menu's own code sees no menu open for the player.
        OPEN.remove(who.getUniqueId());
        menu.onClose();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removed without calling onClose.
        OPEN.remove(event.getPlayer().getUniqueId());
    }
}
