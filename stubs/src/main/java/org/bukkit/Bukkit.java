// Stand-in for the Paper server API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandinServer;

/** Static access to the running server, which the stand-in host sets when it starts. */
public final class Bukkit {
    private static StandinServer server;

    private Bukkit() {}

    /**
     * Replaces any earlier server, unlike Bukkit, which throws when the server is set a second
     * time.
     */
    public static void setServer(StandinServer running) { server = running; }

    public static PluginManager getPluginManager() { return server.events(); }
    public static BukkitScheduler getScheduler() { return server.scheduler(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.onlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.player(id); }
    public static Player getPlayerExact(String name) { return server.player(name); }
    public static Entity getEntity(UUID id) { return server.entity(id); }
    public static World getWorld(String name) { return server.world(name); }
    public static List<World> getWorlds() { return server.worlds(); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new standin.InventoryImpl(owner, size, title);
    }

    /**
     * The colour, style and flags are ignored here, unlike Paper, which builds the bar with them.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new standin.BossBarImpl(title);
    }

    public static PlayerProfile createProfile(UUID id) { return new standin.ProfileImpl(id); }
}
