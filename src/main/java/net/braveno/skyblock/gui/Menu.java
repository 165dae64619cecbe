package net.braveno.skyblock.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.ItemBuilder;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Base class for every screen the player can open.
 */
public abstract class Menu {

    /**
     * Shared instance put in every empty slot; its name is a single space.
     */
    public static final ItemStack FILLER = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
            .name(" ").flagAll().build();

    protected final SkyblockPlugin plugin;
    protected final Player player;
    protected final PlayerData data;

    private final Map<Integer, ClickHandler> handlers = new HashMap<>();
    private Inventory inventory;
    private Menu parent;

    protected Menu(Player player) {
        this.plugin = SkyblockPlugin.get();
        this.player = player;
        this.data = plugin.players().get(player);
    }

    public abstract String title();

    public abstract int rows();

    protected abstract void build();

    public Menu parent() {
        return parent;
    }

    public Menu parent(Menu parent) {
        this.parent = parent;
        return this;
    }

    public Inventory inventory() {
        return inventory;
    }

    public Player viewer() {
        return player;
    }

    /** Opens (or re-opens) the menu for its viewer. */
    public void open() {
        // Size is rows() * 9; for example 4 rows gives 36 slots.
        this.inventory = Bukkit.createInventory(null, rows() * 9, Text.of(title()));
        rebuild();
        player.openInventory(inventory);
        // Registered after openInventory; the close of the previous screen is handled before this
        // menu becomes current.
        MenuManager.register(player, this);
    }

    /** Re-runs {@link #build()} in place, opening the menu first if it was never opened. */
    public void refresh() {
        // A menu never opened has no inventory, so refresh falls back to a full open.
        if (inventory == null) {
            open();
            return;
        }
        rebuild();
        player.updateInventory();
    }

    private void rebuild() {
        // Handlers are cleared along with the items so no stale click action stays on a slot that
        // is now filler.
        handlers.clear();
        inventory.clear();
        build();
    }

    protected void set(int slot, ItemStack item) {
        set(slot, item, null);
    }

    protected void set(int slot, ItemStack item, ClickHandler handler) {
        // Slots outside the inventory are silently ignored.
        if (slot < 0 || slot >= rows() * 9) return;
        inventory.setItem(slot, item);
        if (handler != null) handlers.put(slot, handler);
    }

    /** Fills every empty slot with the filler pane. */
    protected void fillEmpty() {
        for (int i = 0; i < rows() * 9; i++) {
            if (inventory.getItem(i) == null) inventory.setItem(i, FILLER);
        }
    }

    /** Fills only the outer border ring, leaving the interior free for content. */
    protected void border() {
        int size = rows() * 9;
        for (int i = 0; i < size; i++) {
            int row = i / 9, col = i % 9;
            // Rows 0 and rows()-1 plus columns 0 and 8; 4 rows gives 9+9+2+2 = 22 edge slots.
            boolean edge = row == 0 || row == rows() - 1 || col == 0 || col == 8;
            if (edge && inventory.getItem(i) == null) inventory.setItem(i, FILLER);
        }
    }

    /**
     * Puts back/close navigation in the bottom row. Back sits on the left and
     * Close in the middle, so the two can never overlap.
     */
    protected void navigation() {
        // First slot of the bottom row, e.g. 27 for 4 rows.
        int last = (rows() - 1) * 9;
        if (parent != null) {
            // Prefer the bottom-left corner; fall back inward only when content owns it.
            placeFirstFree(new int[]{last, last + 1, last + 2},
                    ItemBuilder.of(Material.ARROW)
                            .name("&aGo Back")
                            .lore(List.of("&7To " + Text.strip(parent.title())))
                            .flagAll().build(),
                    (p, c) -> parent.open());
        }
        // Close tries the centre slot (last+4) first, then either side, never the Back slots.
        placeFirstFree(new int[]{last + 4, last + 5, last + 3},
                ItemBuilder.of(Material.BARRIER).name("&cClose").flagAll().build(),
                (p, c) -> p.closeInventory());
    }

    protected void placeFirstFree(int[] slots, ItemStack item, ClickHandler handler) {
        for (int slot : slots) {
            // Taken only if empty, so navigation never overwrites content placed by build.
            if (slot >= 0 && slot < rows() * 9 && inventory.getItem(slot) == null) {
                set(slot, item, handler);
                return;
            }
        }
    }

    /** Renders a small strikethrough progress bar out of spaces. */
    public static String progressBar(double fraction, int length) {
        // Clamped to [0,1]; e.g. 0.33 with length 10 rounds to 3 filled and 7 empty.
        fraction = Math.max(0, Math.min(1, fraction));
        int filled = (int) Math.round(fraction * length);
        return "&2&l&m" + " ".repeat(filled) + "&f&l&m" + " ".repeat(length - filled) + "&r";
    }

    protected static List<String> lore(String... lines) {
        // Returned list is mutable, unlike List.of.
        return new ArrayList<>(List.of(lines));
    }

    /** Routes a click to the handler for the slot. Always returns true. */
    public boolean click(int slot, ClickType type) {
        ClickHandler handler = handlers.get(slot);
        // Returns true even with no handler, which the caller does not use.
        if (handler == null) return true;
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.4f, 1.0f);
        try {
            handler.onClick(player, type);
        } catch (Exception e) {
            plugin.getLogger().warning("Menu click failed in " + getClass().getSimpleName()
                    + " slot " + slot + ": " + e);
            player.sendMessage(Text.of("&cSomething went wrong. Please try again."));
        }
        return true;
    }

    /** Called when the inventory is closed; default does nothing. */
    public void onClose() {
    }

    @FunctionalInterface
    public interface ClickHandler {
        void onClick(Player player, ClickType type);
    }
}
