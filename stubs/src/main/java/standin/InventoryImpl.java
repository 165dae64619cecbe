// Stand-in for the Paper server: inventories (slots hold live stacks; null is empty) and open views.
package standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryImpl implements Inventory {
    final Component title;
    private final ItemStack[] slots;
    /** addItem fills slots 0 to storage-1 (a player's armour and off-hand slots are left out). */
    private final int storage;

    public InventoryImpl(InventoryHolder holder, int size, Component title) {
        this(size, size, title);
    }

    InventoryImpl(int size, int storage, Component title) {
        this.slots = new ItemStack[size];
        this.storage = storage;
        this.title = title;
    }

    @Override public int getSize() { return slots.length; }

    /** A stack used up (amount 0) or turned to air leaves the slot empty. */
    @Override
    public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) slots[index] = s = null;
        return s;
    }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item == null ? null : item.clone(); }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            // A null element fails here with a NullPointerException from getAmount, whereas Paper
            // rejects it with an IllegalArgumentException.
            int amount = item.getAmount(), max = Math.min(64, item.getMaxStackSize());
            for (int i = 0; i < storage && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (s == null || !s.isSimilar(item) || s.getAmount() >= max) continue;
                int moved = Math.min(amount, max - s.getAmount());
                s.setAmount(s.getAmount() + moved);
                amount -= moved;
            }
            for (int i = 0; i < storage && amount > 0; i++) {
                if (getItem(i) != null) continue;
                ItemStack s = item.clone();
                s.setAmount(Math.min(amount, max));
                slots[i] = s;
                amount -= s.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    @Override public void clear() { java.util.Arrays.fill(slots, null); }

    /** Slots 0-8 hotbar, 9-35 the rest, 36-39 boots to helmet, 40 off hand. */
    static final class PlayerInv extends InventoryImpl implements PlayerInventory {
        int held;

        PlayerInv() { super(41, 36, Component.text("Inventory")); }

        @Override
        public ItemStack getItemInMainHand() {
            ItemStack s = getItem(held);
            return s != null ? s : new ItemStack(Material.AIR);
        }

        @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }

        @Override
        public ItemStack[] getArmorContents() {
            return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
        }

        @Override
        public void setArmorContents(ItemStack[] items) {
            for (int i = 0; i < 4; i++) setItem(36 + i, items != null && i < items.length ? items[i] : null);
        }
    }

    /** A player's open screen: raw slots 0..top-1 are the top inventory, then slots 9-35 and 0-8 of the player's. */
    record View(Inventory top, PlayerInv bottom, HumanEntity player) implements InventoryView {
        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return player; }

        @Override
        public Inventory getInventory(int raw) {
            // Any raw slot outside the view gives null here; Paper returns null only for the
            // outside slot -999 and for -1, and it throws for other negative or too-large slots.
            return raw < 0 ? null : raw < top.getSize() ? top : raw < top.getSize() + 36 ? bottom : null;
        }

        @Override
        public int convertSlot(int raw) {
            int r = raw - top.getSize();
            return r < 0 ? raw : r < 27 ? r + 9 : r - 27;
        }
    }
}
