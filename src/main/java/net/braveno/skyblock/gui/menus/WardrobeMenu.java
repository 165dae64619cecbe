package net.braveno.skyblock.gui.menus;

import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.gui.Menu;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The wardrobe saves eighteen armour loadouts. Clicking an empty slot saves the
 * currently worn set into it; clicking an occupied slot swaps that set on, storing
 * whatever was worn in its place. Shift-clicking a slot clears it.
 */
public class WardrobeMenu extends Menu
{
    public WardrobeMenu(Player player) { super(player); }

    @Override public String title() { return "Wardrobe"; }
    @Override public int rows() { return 5; }

    @Override protected void build()
    {
        for (int slot = 0; slot < 18; slot++)
        {
            final int index = slot;
            String key = String.valueOf(slot);
            byte[] saved = data.wardrobe().get(key);
            // A zero-length entry counts as empty.
            boolean occupied = saved != null && saved.length > 0;
            List<String> lore = new ArrayList<>();
            // Only non-null armour pieces are listed. A custom display name is shown stripped of
            // colour codes; otherwise the material name is shown in title case.
            if (occupied)
            {
                ItemStack[] armour;
                try { armour = StorageMenus.decode(saved, 4); }
                catch (IllegalArgumentException ex)
                {
                    // An unreadable set stays stored and says so; equipping it fails.
                    armour = new ItemStack[0];
                    lore.add("&cThis set could not be read.");
                }
                for (ItemStack piece : armour)
                {
                    if (piece == null) continue;
                    ItemMeta meta = piece.getItemMeta();
                    lore.add("&8- &f" + (meta != null && meta.hasDisplayName()
                        ? Text.strip(meta.getDisplayName()) : Text.titleCase(piece.getType().name())));
                }
                lore.add("");
                lore.add("&eClick to equip!");
                lore.add("&eShift-click to clear!");
            }
            else
            {
                lore.add("&7This slot is empty.");
                lore.add("");
                lore.add("&eClick to save what you're wearing!");
            }
            set(slot < 9 ? 9 + slot : 18 + slot, ItemBuilder.of(occupied
                    ? Material.LEATHER_CHESTPLATE : Material.GRAY_STAINED_GLASS_PANE)
                .name((occupied ? "&a" : "&7") + "Wardrobe Slot " + (slot + 1))
                .lore(lore).flagAll().build(),
                (p, click) ->
                {
                    // Shift-click clears the slot even when it is already empty. `occupied`
                    // reflects the state when the menu was built; refresh rebuilds it.
                    if (click.isShiftClick())
                    {
                        data.wardrobe().remove(String.valueOf(index));
                        data.markDirty();
                        p.sendMessage(Text.of("&eCleared wardrobe slot " + (index + 1) + "."));
                    }
                    else if (occupied) equip(index);
                    else save(index);
                    refresh();
                });
        }

        set(4, ItemBuilder.of(Material.ARMOR_STAND).name("&aWardrobe").lore(lore(
            "&7Save up to 18 armour sets and", "&7swap between them instantly."))
            .flagAll().build());
        navigation();
        fillEmpty();
    }

    private void save(int slot)
    {
        // An all-empty armour set is refused, so a saved slot always holds at least one piece.
        ItemStack[] armour = player.getInventory().getArmorContents();
        boolean any = false;
        for (ItemStack piece : armour) if (piece != null) { any = true; break; }
        if (!any)
        {
            player.sendMessage(Text.of("&cYou aren't wearing any armour to save!"));
            return;
        }
        data.wardrobe().put(String.valueOf(slot), StorageMenus.encode(armour));
        // The saved set is taken off, so it exists only in the wardrobe.
        player.getInventory().setArmorContents(null);
        data.markDirty();
        plugin.statEngine().recompute(player);
        player.sendMessage(Text.of("&aSaved your armour to wardrobe slot " + (slot + 1) + "."));
    }

    /**
     * This is a swap. The worn set is written back into the same slot, so nothing worn is lost,
     * even an empty set.
     */
    private void equip(int slot)
    {
        byte[] saved = data.wardrobe().get(String.valueOf(slot));
        if (saved == null) return;
        ItemStack[] incoming = StorageMenus.decode(saved, 4);
        ItemStack[] current = player.getInventory().getArmorContents();
        // The worn set is stored before it is taken off, so a failed encode leaves it worn. The
        // armour is replaced before stats are recomputed, so the recompute sees the new gear.
        data.wardrobe().put(String.valueOf(slot), StorageMenus.encode(current));
        player.getInventory().setArmorContents(incoming);
        data.markDirty();
        plugin.statEngine().recompute(player);
        player.sendMessage(Text.of("&aEquipped wardrobe slot " + (slot + 1) + "."));
    }
}
