/*
 * Routes each player command to a menu, a teleport or a plugin service. register() calls bind()
 * once per command name. bind() puts a shared executor on the command that refuses any sender who
 * is not a player, and otherwise passes the player and the raw arguments to the lambda. /hub and
 * /warp both end in warp(), and /sbadmin goes to sbadmin(), which parses its own subcommands. The
 * only state kept is the plugin, which supplies every service used here.
 */
package net.braveno.skyblock.command;

import java.io.File;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.gui.menus.AdminBrowseMenu;
import net.braveno.skyblock.gui.menus.AdminMenu;
import net.braveno.skyblock.gui.menus.AuctionHouseMenu;
import net.braveno.skyblock.gui.menus.BazaarMenu;
import net.braveno.skyblock.gui.menus.DungeonMenu;
import net.braveno.skyblock.gui.menus.ReforgeMenu;
import net.braveno.skyblock.gui.menus.SkyblockMenu;
import net.braveno.skyblock.util.Text;
import net.braveno.skyblock.world.Zone;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Binds every command of plugin.yml to its executor. Each command is for players; the permission
 * of the operator commands (/admin, /sbadmin) is checked by the server from plugin.yml.
 */
public final class SkyblockCommands {

    /**
     * Used both to look up the commands declared in plugin.yml and to reach the islands, dungeons,
     * trades, worlds, players and map-renderer services.
     */
    private final SkyblockPlugin plugin;

    public SkyblockCommands(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        bind("sb", (player, args) -> new SkyblockMenu(player).open());
        bind("hub", (player, args) -> warp(player, Zone.HUB));
        bind("warp", (player, args) -> {
            // All arguments are joined with spaces, so "/warp deep caverns" looks up "deep
            // caverns". With no arguments the lookup is skipped, zone is null and the usage
            // message lists each zone's warpName().
            Zone zone = args.length == 0 ? null : Zone.byWarp(String.join(" ", args));
            if (zone == null) {
                player.sendMessage(Text.of("&cUnknown warp. Warps: &f" + Arrays.stream(Zone.values())
                        .map(Zone::warpName).collect(Collectors.joining(", "))));
                return;
            }
            warp(player, zone);
        });
        bind("island", (player, args) -> plugin.islands().teleportHome(player));
        bind("bazaar", (player, args) -> new BazaarMenu(player).open());
        bind("ah", (player, args) -> new AuctionHouseMenu(player).open());
        bind("reforge", (player, args) -> new ReforgeMenu(player).open());
        bind("dungeon", (player, args) -> {
            // Only the single argument "leave", in any case, leaves the dungeon. No arguments,
            // another word, or "leave" followed by more words all open the menu.
            if (args.length == 1 && args[0].equalsIgnoreCase("leave")) plugin.dungeons().leave(player);
            else new DungeonMenu(player).open();
        });
        bind("trade", (player, args) -> {
            Player target = args.length == 0 ? null : Bukkit.getPlayerExact(args[0]);
            // getPlayerExact gives null for a name that is not an exact match for an online
            // player. Together with the self check, this stops a trade from being requested with
            // nobody or with oneself.
            if (target == null || target.equals(player)) {
                player.sendMessage(Text.of("&cUsage: /trade <online player other than you>"));
                return;
            }
            plugin.trades().request(player, target);
        });
        bind("admin", (player, args) -> {
            if (args.length == 0) {
                new AdminMenu(player).open();
                return;
            }
            // Any arguments become one search text, so "/admin iron sword" searches for "iron
            // sword".
            new AdminBrowseMenu(player, "Search", null, String.join(" ", args)).open();
        });
        bind("sbadmin", this::sbadmin);
    }

    private void bind(String name, BiConsumer<Player, String[]> action) {
        plugin.getCommand(name).setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) action.accept(player, args);
            else sender.sendMessage(Text.of("&cOnly a player can use /" + name + "."));
            // Returning true on both branches means the server never prints the plugin.yml usage
            // line; each lambda sends its own usage text instead.
            return true;
        });
    }

    private void warp(Player player, Zone zone) {
        // The player is teleported before the message is sent, so the text arrives after the move.
        player.teleport(plugin.worlds().spawnOf(zone));
        player.sendMessage(Text.of("&7Warping you to &a" + zone.display() + "&7..."));
    }

    private void sbadmin(Player player, String[] args) {
        if (args.length == 2 && args[0].equalsIgnoreCase("profile")) {
            // args[1] is taken as given, and since arguments split on spaces it is always one
            // word.
            plugin.players().get(player).profileName(args[1]);
            player.sendMessage(Text.of("&aProfile renamed to &f" + args[1] + "&a."));
        } else if ((args.length == 2 || args.length == 3) && args[0].equalsIgnoreCase("render")) {
            Zone zone = Zone.byWarp(args[1]);
            if (zone == null) {
                player.sendMessage(Text.of("&cUnknown zone: &f" + args[1]));
                return;
            }
            try {
                // The scale defaults to 1 when it is left out. A scale that is not a number throws
                // NumberFormatException, which the catch below reports as "Render failed" with the
                // exception's message.
                File png = plugin.mapRenderer().render(zone, args.length == 3 ? Integer.parseInt(args[2]) : 1);
                player.sendMessage(Text.of("&aRendered " + zone.display() + " to &f" + png.getPath()));
            } catch (Exception e) {
                player.sendMessage(Text.of("&cRender failed: " + e.getMessage()));
            }
        } else {
            player.sendMessage(Text.of("&cUsage: /sbadmin profile <name> | /sbadmin render <zone> [scale]"));
        }
    }
}
