package net.braveno.skyblock.gui.menus;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Personal storage — nine pages of extra space accessible from anywhere via
 * this menu.
 */
public class StorageMenu extends Menu
{
    public StorageMenu(Player player) { super(player); }

    @Override public String title() { return "Storage"; }
    @Override public int rows() { return 4; }

    @Override protected void build()
    {
        // Nine fixed pages. Each page's used count comes from decoding its saved bytes at 54
        // slots.
        for (int page = 0; page < 9; page++)
        {
            final int index = page;
            byte[] saved = data.storagePages().get(page);
            int used = 0;
            if (saved != null)
            {
                try
                {
                    for (ItemStack stack : StorageMenus.decode(saved, 54))
                        if (stack != null) used++;
                }
                // An unreadable page stays stored and says so; opening it fails.
                catch (IllegalArgumentException ex) { used = -1; }
            }
            set(9 + page + (page > 6 ? 3 : 1),
                ItemBuilder.of(Material.CHEST).name("&aStorage Page " + (page + 1)).lore(lore(
                    used < 0 ? "&cThis page could not be read." : "&7Slots used: &e" + used + "&7/&e54",
                    "", "&eClick to open!")).flagAll().build(),
                (p, c) -> openPage(index));
        }

        set(4, ItemBuilder.of(Material.ENDER_CHEST).name("&aStorage").lore(lore(
            "&7Nine pages of extra space,", "&7available from anywhere.")).flagAll().build());
        navigation();
        fillEmpty();
    }

    private void openPage(int page)
    {
        // A fresh 54-slot inventory is filled from saved bytes. Null or empty data gives an empty
        // page; unreadable data throws here, so no empty page is opened and saved over it.
        Inventory inventory = Bukkit.createInventory(null, 54, Text.of("Storage Page " + (page + 1)));
        inventory.setContents(StorageMenus.decode(data.storagePages().get(page), 54));
        player.closeInventory();
        player.openInventory(inventory);
        // Registered after opening, so the tracker can tie this inventory to its page index for
        // saving.
        plugin.storageTracker().track(player, page, inventory);
    }
}
