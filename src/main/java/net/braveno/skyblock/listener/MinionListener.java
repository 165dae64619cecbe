/*
 * Lets players place minion items on their own island and opens a minion's menu when its display
 * armor stand is right-clicked. onPlace handles main-hand right-clicks on a block with a minion
 * item, checks the type and island, and uses up one item only when placement succeeds. A
 * right-click on a stand can arrive through three events: interact, interact-at and armor-stand
 * manipulate. Each one resolves the stand with findMinion and cancels the event for a minion
 * stand, so vanilla stand handling never runs; only main-hand clicks open the menu.
 */
package net.braveno.skyblock.listener;

import java.util.List;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.minion.Minion;
import net.braveno.skyblock.minion.MinionMenu;
import net.braveno.skyblock.minion.MinionType;
import net.braveno.skyblock.util.Text;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Placing minions and opening their menu. */
public final class MinionListener implements Listener {

    private final SkyblockPlugin plugin;

    public MinionListener(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    // ---------------------------------------------------------------------
    // Placement
    // ---------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(PlayerInteractEvent event) {
        // Only a main-hand right-click on a block can place a minion, so the off-hand copy of the
        // event is ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack inHand = event.getItem();
        if (inHand == null) return;

        SkyblockItem custom = plugin.items().get(ItemRegistry.idOf(inHand));
        // Items that are not minions return before any cancel, leaving the interaction to vanilla.
        if (custom == null || !custom.isMinion()) return;

        // Cancelled as soon as the item is known to be a minion, so vanilla does not act on the
        // click even when placement is refused below.
        event.setCancelled(true);
        Player player = event.getPlayer();
        MinionType type = plugin.minions().type(custom.generator());
        if (type == null) {
            player.sendMessage(Text.of("&cThat minion type isn't available."));
            return;
        }

        PlayerData data = plugin.players().get(player);
        // The clicked block, not the player's position, must lie inside the island at the player's
        // stored index.
        if (!plugin.islands().isInside(event.getClickedBlock().getLocation(), data.islandIndex())) {
            player.sendMessage(Text.of("&cYou can only place minions on your own island!"));
            return;
        }

        // The minion is placed one block above the clicked block.
        Location loc = event.getClickedBlock().getLocation().add(0, 1, 0);
        // One item is consumed only when place reports success; a refused placement leaves the
        // stack untouched.
        boolean placed = plugin.minions().place(player, type, custom.generatorTier(), loc);
        if (placed) {
            inHand.setAmount(inHand.getAmount() - 1);
        }
    }

    // ---------------------------------------------------------------------
    // Interaction → inspection menu
    // ---------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH)
    public void onClickMinion(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand stand)) return;
        if (event.getHand() != EquipmentSlot.HAND) return; // ignore off-hand double-fire
        if (openMinion(event.getPlayer(), stand)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onClickMinionAt(PlayerInteractAtEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand stand)) return;
        // An off-hand interact-at on a minion stand is cancelled without opening the menu, so only
        // the main-hand event opens it.
        if (event.getHand() != EquipmentSlot.HAND) {
            if (findMinion(stand) != null) event.setCancelled(true);
            return;
        }
        if (openMinion(event.getPlayer(), stand)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onManipulate(PlayerArmorStandManipulateEvent event) {
        // Cancelling stops a player from taking or swapping equipment on a minion's stand, and
        // only the main hand opens the menu.
        if (findMinion(event.getRightClicked()) == null) return;
        event.setCancelled(true);
        if (event.getHand() == EquipmentSlot.HAND) {
            openMinion(event.getPlayer(), event.getRightClicked());
        }
    }

    /**
     * Returns true for any minion stand, including one the player doesn't own, so callers cancel
     * the event in both cases; false means the stand is not a minion.
     */
    private boolean openMinion(Player player, ArmorStand stand) {
        Minion minion = findMinion(stand);
        if (minion == null) return false;
        if (!minion.owner().equals(player.getUniqueId())) {
            player.sendMessage(Text.of("&cThis isn't your minion!"));
            return true;
        }
        new MinionMenu(player, minion, plugin.minions()).open();
        return true;
    }

    private Minion findMinion(ArmorStand stand) {
        // Searches every player's minions for one whose display entity id matches this stand.
        for (List<Minion> minions : plugin.minions().all().values()) {
            for (Minion minion : minions) {
                if (stand.getUniqueId().equals(minion.displayEntity())) return minion;
            }
        }
        // Fallback: look the minion up by the stand's location.
        return plugin.minions().at(stand.getLocation().clone().subtract(0.5, -0.4, 0.5));
    }
}
