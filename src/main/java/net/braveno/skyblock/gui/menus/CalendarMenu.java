/*
 * Shows the current SkyBlock date, time and season in a header, the active event or its absence at
 * slot 13, and a row of the current and upcoming months. All values are read from SkyblockCalendar
 * each time the menu is built.
 */
package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.world.SkyblockCalendar;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The current SkyBlock date and time, the active event and the months ahead. */
class CalendarMenu extends Menu {

    CalendarMenu(Player player) { super(player); }

    @Override public String title() { return "Calendar and Events"; }
    @Override public int rows() { return 4; }

    @Override
    protected void build() {
        set(4, ItemBuilder.of(Material.CLOCK)
                .name("&aSkyBlock Calendar")
                .lore(lore(
                        "&7Date: &e" + SkyblockCalendar.dateString(),
                        "&7Time: &e" + SkyblockCalendar.timeString(),
                        "&7Season: &e" + SkyblockCalendar.seasonName(), "",
                        "&7A SkyBlock day lasts 20 real", "&7minutes; a year is 12 months of", "&731 days."))
                .flagAll().build());

        // A null event selects the grey "No Active Event" icon. Any other value names the event in
        // the title and lore.
        String event = SkyblockCalendar.activeEvent();
        set(13, ItemBuilder.of(event == null ? Material.GRAY_DYE : Material.FIREWORK_ROCKET)
                .name(event == null ? "&7No Active Event" : "&aActive Event: " + event)
                .lore(event == null
                        ? lore("&7Nothing special is happening", "&7right now.")
                        : lore("&7" + event + " is running!"))
                .flagAll().build());

        // Seven slots across the third row: the current month first, then the six after it.
        int[] months = {19, 20, 21, 22, 23, 24, 25};
        // The i < 12 guard would stop a month from being shown twice if more slots were added.
        for (int i = 0; i < months.length && i < 12; i++) {
            // month() is used directly as an index into MONTHS and wraps past the end: with
            // month() = 10, i = 3 gives 13 % 12 = 1.
            int monthIndex = (SkyblockCalendar.month() + i) % 12;
            set(months[i], ItemBuilder.of(i == 0 ? Material.LIME_STAINED_GLASS_PANE
                            : Material.GRAY_STAINED_GLASS_PANE)
                    .name((i == 0 ? "&a" : "&7") + SkyblockCalendar.MONTHS[monthIndex])
                    .lore(i == 0 ? lore("&7Current season") : lore("&7Upcoming"))
                    .flagAll().build());
        }

        navigation();
        fillEmpty();
    }
}
