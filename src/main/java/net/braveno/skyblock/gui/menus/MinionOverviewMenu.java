/*
 * Lists up to 28 of the player's placed minions as heads in a six-row inventory. Each head shows
 * the minion's storage, speed, fuel and position. A right-click closes the inventory and teleports
 * the player beside the minion; any other click opens that minion's own menu, with this menu set
 * as its parent. A header item shows the placement count against the player's slot limit. A chest
 * button empties every listed minion into the player's inventory and then rebuilds this view.
 */
package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.item.SkyblockItem;
import net.braveno.skyblock.minion.Minion;
import net.braveno.skyblock.minion.MinionFuel;
import net.braveno.skyblock.minion.MinionMenu;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Lists the player's placed minions; right-click teleports you to one, any other click opens its interface. */
public final class MinionOverviewMenu extends Menu {

    /**
     * These are the 28 inner slots of a six-row chest: columns 2 to 8 of rows 2 to 5, which leaves
     * the outer border free for the header and navigation.
     */
    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    public MinionOverviewMenu(Player player) { super(player); }

    @Override public String title() { return "Your Minions"; }
    @Override public int rows() { return 6; }

    @Override
    protected void build() {
        List<Minion> minions = plugin.minions().minionsOf(player.getUniqueId());

        // There is no paging, so minions beyond the 28th are not shown, although the header count
        // still includes them.
        for (int i = 0; i < minions.size() && i < SLOTS.length; i++) {
            Minion minion = minions.get(i);

            List<String> lore = new ArrayList<>();
            lore.add("&7Type: &f" + minion.type().category());
            lore.add("&7Speed: &a" + Text.shortNum(minion.cycleSeconds()) + "s &7per item");
            lore.add("&7Storage: &e" + minion.storedCount() + "&7/&e" + minion.storageCapacity());
            // The fraction of storage in use, for example 48 stored out of 160 gives 0.3 of the
            // bar.
            lore.add(progressBar((double) minion.storedCount() / minion.storageCapacity(), 20));
            if (minion.hasFuel()) lore.add("&7Fuel: &a+"
                + (int) MinionFuel.speedBonus(minion.fuel()) + "% &7speed");
            lore.add("");
            lore.add("&7Location: &f" + minion.location().getBlockX() + ", "
                + minion.location().getBlockY() + ", " + minion.location().getBlockZ());
            lore.add("");
            lore.add("&eClick to open!");
            lore.add("&eRight-click to teleport!");

            // The head skin is taken from the registry item for this minion type at its tier. A
            // plain player head is used when that item is unknown or has no skin.
            SkyblockItem base = plugin.items().get(minion.type().itemId(minion.tier()));
            ItemBuilder builder = base != null && base.skin() != null
                ? ItemBuilder.head(base.skin()) : ItemBuilder.of(Material.PLAYER_HEAD);

            set(SLOTS[i], builder.name("&a" + minion.displayName()).lore(lore).flagAll().build(),
                (p, click) -> {
                    if (click.isRightClick()) {
                        p.closeInventory();
                        // The location is cloned before add so the minion's own stored location is
                        // not shifted. The offset lands the player on the centre of the block
                        // above the minion.
                        p.teleport(minion.location().clone().add(0.5, 1, 0.5));
                        p.sendMessage(Text.of("&aTeleported to your &f" + minion.displayName()));
                    } else {
                        // The lambda captures this loop's minion, so each head opens the minion it
                        // displays.
                        new MinionMenu(
                            p, minion, plugin.minions()).parent(this).open();
                    }
                });
        }

        set(4, ItemBuilder.of(Material.PLAYER_HEAD).name("&aMinions")
            .lore(lore(
                "&7Placed: &e" + minions.size() + "&7/&e" + data.minionSlots(),
                "&7Unique crafts: &e" + data.craftedMinions().size(),
                "",
                "&7Craft more unique minions to",
                "&7raise your placement limit.")).flagAll().build());

        set(49, ItemBuilder.of(Material.CHEST).name("&aCollect All Minions")
            .lore(lore(
                "&7Empty every minion's storage",
                "&7straight into your inventory.",
                "",
                "&eClick to collect!")).flagAll().build(),
            (p, c) -> {
                // This collects from the list read when the menu was built, then refresh rebuilds
                // the view so the emptied storage shows.
                minions.forEach(m -> plugin.minions().collect(p, m));
                refresh();
            });

        navigation();
        fillEmpty();
    }
}
