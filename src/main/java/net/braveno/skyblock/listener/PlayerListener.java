/*
 * Handles each player's session on the server: on join a deferred task sets up the island, loads
 * and catches up minions, restores the menu item and full hunger, greets new or returning players,
 * refreshes item textures, delivers offline mail and fills mana to the recomputed maximum. On
 * quit, subsystems keyed by the player's UUID save or drop their state, and the player data is
 * unloaded last. Deaths keep inventory and levels but halve the purse, respawns go to an active
 * dungeon run's entrance or else the island spawn, hunger never drops, and right-clicking the menu
 * star opens the SkyBlock menu.
 */
package net.braveno.skyblock.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.dungeon.DungeonManager;
import net.braveno.skyblock.gui.menus.SkyblockMenu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Player lifecycle: join, quit, death, respawn, hunger. Joining is where the player's
 * island is guaranteed to exist.
 */
public final class PlayerListener implements Listener {

    /** The permanent menu item every player carries in hotbar slot 9. */
    public static final ItemStack MENU_ITEM = ItemBuilder.of(Material.NETHER_STAR)
            .name("&aSkyBlock Menu &7(Right Click)")
            .lore(List.of(
                    "&7View your skills, collections,",
                    "&7recipes, minions and more.",
                    "",
                    "&eRight-click to open!"))
            .flagAll()
            .build();

    /**
     * Shared plugin handle through which every handler reaches the player, island, minion, stat
     * and other managers.
     */
    private final SkyblockPlugin plugin;

    public PlayerListener(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        PlayerData data = plugin.players().get(player);
        // Captured here, before the deferred task calls ensureIsland, so it reflects whether the
        // player had an island at the moment of joining.
        boolean firstTime = !data.hasIsland();

        e.joinMessage(Text.of("&e" + player.getName() + " &6joined SkyBlock!"));

        // Island setup, minions and item handouts run on the next tick.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // ensureIsland runs first in the task, so the island spawn that welcome teleports a
            // first-time player to is looked up after island setup.
            plugin.islands().ensureIsland(player);
            plugin.minions().load(player.getUniqueId());
            plugin.minions().catchUpOffline(player.getUniqueId());
            // Slot 8 is filled only when empty, so an item the player kept there is not lost.
            if (player.getInventory().getItem(8) == null) {
                // A clone is handed out so the shared MENU_ITEM constant is never itself the stack
                // placed in an inventory.
                player.getInventory().setItem(8, MENU_ITEM.clone());
            }
            player.setGameMode(GameMode.SURVIVAL);
            player.setFoodLevel(20);
            player.setSaturation(20f);

            if (firstTime) {
                welcome(player, data);
            } else {
                player.sendMessage(Text.of("&7Welcome back to &aSkyBlock&7!"));
            }

            // refreshInventory returns how many items it updated; a result of zero logs nothing.
            int refreshed = plugin.items().refreshInventory(player);
            if (refreshed > 0) {
                plugin.getLogger().fine("Refreshed " + refreshed + " item textures for " + player.getName());
            }

            deliverMail(player, data);

            // Start with mana filled to the recomputed maximum.
            plugin.statEngine().recompute(player);
            data.mana(plugin.statEngine().stats(player).maxMana());
        });
    }

    /** Hand over everything that arrived while offline. No inventory room means the overflow
     *  drops at the player's feet; unreadable items are logged and discarded. */
    private void deliverMail(Player player, PlayerData data) {
        // An empty mailbox returns early, so no message is sent and the data is not marked dirty.
        if (data.mailbox().isEmpty()) return;
        int delivered = 0;
        // Iterates a snapshot copy; the mailbox list is emptied only by the clear after the loop,
        // which also discards entries that failed to decode.
        for (byte[] encoded : new ArrayList<>(data.mailbox())) {
            try {
                ItemStack stack = ItemStack.deserializeBytes(encoded);
                // addItem returns the parts that did not fit, keyed by argument index, and each of
                // them is dropped at the player's location.
                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
                leftover.values().forEach(drop ->
                        player.getWorld().dropItemNaturally(player.getLocation(), drop));
                // Counts mailbox entries rather than item amounts, and includes entries that were
                // partly or wholly dropped instead of stored.
                delivered++;
            } catch (RuntimeException ex) {
                // A decode failure skips only that entry and leaves it out of the delivered count.
                plugin.getLogger().warning("Dropping an unreadable mailbox item for " + player.getName());
            }
        }
        data.mailbox().clear();
        data.markDirty();
        player.sendMessage(Text.of("&aDelivered &f" + delivered + " &aitem(s) that arrived while you were away."));
    }

    private void welcome(Player player, PlayerData data) {
        // Runs only for first-time joins; the teleport target is the spawn of the island index
        // held in the player data.
        player.teleport(plugin.islands().spawn(data.islandIndex()));
        player.getInventory().addItem(plugin.items().build("WOOD_SWORD"));
        player.getInventory().addItem(plugin.items().build("ROOKIE_PICKAXE"));
        player.getInventory().addItem(plugin.items().build("ROOKIE_AXE"));
        player.getInventory().addItem(plugin.items().build("ROOKIE_HOE"));
        player.getInventory().addItem(plugin.items().build("COBBLESTONE_GENERATOR_1"));
        // The 100 coins and the generator recipe go along with the starter kit, whose last item is
        // that same generator.
        data.addCoins(100.0);
        data.unlockRecipe("COBBLESTONE_GENERATOR_1");

        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("&6&lWelcome to SkyBlock!"));
        player.sendMessage(Text.of(""));
        player.sendMessage(Text.of("  &7You've been given a &aCobblestone Minion&7."));
        player.sendMessage(Text.of("  &7Place it on your island to start gathering."));
        player.sendMessage(Text.of("  &7Open the &aSkyBlock Menu &7with the Nether Star,"));
        player.sendMessage(Text.of("  &7or type &a/sb&7. Use &a/hub &7to visit the Hub."));
        player.sendMessage(Text.of(""));
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        e.quitMessage(Text.of("&e" + player.getName() + " &6left SkyBlock!"));

        // Each subsystem saves or drops its per-player state first; unloading the player data is
        // the final step, after every other manager has handled the player.
        plugin.minions().save(player.getUniqueId());
        plugin.slayers().clear(player.getUniqueId());
        plugin.trades().handleQuit(player);
        plugin.abilities().forget(player.getUniqueId());
        plugin.dungeons().handleQuit(player);
        plugin.statEngine().forget(player.getUniqueId());
        plugin.players().unload(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        // Only right-clicks count, and then the item must be a nether star whose display name
        // after Text.strip starts with the menu name, so a star is matched by its name rather than
        // by being the MENU_ITEM instance.
        if (!e.getAction().isRightClick()) return;
        ItemStack item = e.getItem();
        if (item == null || item.getType() != Material.NETHER_STAR) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;
        if (!Text.strip(meta.getDisplayName()).startsWith("SkyBlock Menu")) return;
        // Cancelling stops the star's normal right-click use before the menu opens.
        e.setCancelled(true);
        new SkyblockMenu(e.getPlayer()).open();
    }

    @EventHandler
    public void onHunger(FoodLevelChangeEvent e) {
        // Every food level change is cancelled with the level set to 20, so hunger stays full.
        e.setFoodLevel(20);
        e.setCancelled(true);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player player = e.getPlayer();
        PlayerData data = plugin.players().get(player);

        // Keeping the inventory and clearing the drop list means no items fall on death, and
        // keepLevel preserves experience levels.
        e.setKeepInventory(true);
        e.getDrops().clear();
        e.setKeepLevel(true);

        // Death penalty: lose half the purse.
        double lost = data.purse() * 0.5;
        // Example: a purse of 1,250 coins loses 625 and keeps 625; a purse of 0 gives lost 0 and
        // the plain death message.
        if (lost > 0) {
            data.setPurse(data.purse() - lost);
            e.deathMessage(Text.of("&c☠ &7" + player.getName() + " &7died and lost &6"
                    + Text.comma(lost) + " coins&7."));
        } else {
            e.deathMessage(Text.of("&c☠ &7" + player.getName() + " &7died."));
        }
        // Slayer state is cleared on death just as on quit, and the dungeon manager is told of the
        // death.
        plugin.slayers().clear(player.getUniqueId());
        plugin.dungeons().onPlayerDeath(player);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        PlayerData data = plugin.players().get(player);
        // A dungeon run takes precedence over the island; with neither, the respawn location
        // chosen by the server is left unchanged.
        DungeonManager.Run run = plugin.dungeons().runOf(player);
        if (run != null) {
            // A run member goes on from the run's entrance.
            e.setRespawnLocation(run.entrance());
        } else if (data.hasIsland()) {
            e.setRespawnLocation(plugin.islands().spawn(data.islandIndex()));
        }
        // Deferred a tick as on join: stats are recomputed, mana refilled to the new maximum and
        // the menu item restored in slot 8 if that slot is empty.
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.statEngine().recompute(player);
            data.mana(plugin.statEngine().stats(player).maxMana());
            if (player.getInventory().getItem(8) == null) {
                player.getInventory().setItem(8, MENU_ITEM.clone());
            }
        });
    }
}
