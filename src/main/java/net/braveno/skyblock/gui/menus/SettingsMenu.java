/*
 * Three-row settings screen showing the profile name, first-join date and a reset notice; only the
 * name tag reacts to clicks, closing the inventory and pointing the player to an admin command.
 */
package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Settings screen: profile name, first-join date and a reset notice. */
class SettingsMenu extends Menu {
    SettingsMenu(Player player) { super(player); }
    @Override public String title() { return "Settings"; }
    @Override public int rows() { return 3; }
    /**
     * firstJoin is passed to java.util.Date as epoch milliseconds and formatted as day, short
     * month name and four-digit year in the default locale.
     */
    @Override protected void build() {
        set(11, ItemBuilder.of(Material.NAME_TAG).name("&aProfile: &f" + data.profileName())
            .lore(lore("&7Your current SkyBlock profile.", "", "&eClick to rename!")).flagAll().build(),
            (p, c) -> { p.closeInventory(); p.sendMessage(net.braveno.skyblock.util.Text.of("&7Profile renaming is handled by &f/sbadmin profile <name>&7.")); });
        set(13, ItemBuilder.of(Material.CLOCK).name("&aPlaytime")
            .lore(lore("&7First joined: &e" + new java.text.SimpleDateFormat("d MMM yyyy").format(new java.util.Date(data.firstJoin())))).flagAll().build());
        set(15, ItemBuilder.of(Material.BARRIER).name("&cReset Progress")
            .lore(lore("&7This cannot be undone.", "", "&8Contact an admin to reset.")).flagAll().build());
        navigation();
        fillEmpty();
    }
}
