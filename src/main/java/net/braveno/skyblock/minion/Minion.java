/*
 * Holds one placed minion's state and derives its working numbers from its MinionType tier data.
 * Tier is clamped to 1..maxTier on construction and on every change, storage capacity and cycle
 * length come from the current tier, and fuel plus the two upgrade slots add percentage speed
 * bonuses that shorten the cycle. Stored output is counted in items, not stacks, and store fills
 * matching stacks before adding new ones, returning what did not fit. The storage list and
 * upgrades array are returned by reference, so callers change them in place.
 */
package net.braveno.skyblock.minion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.braveno.skyblock.util.Text;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A live minion: location, tier, internal storage and feature slots. The in-world
 * display entity is tracked at runtime only.
 */
public final class Minion {

    private final UUID id;
    private final UUID owner;
    private final MinionType type;
    private int tier;
    private Location location;

    private final List<ItemStack> storage = new ArrayList<>();
    private ItemStack fuel;
    private long fuelExpiresAt;              // epoch millis; 0 = no finite burn (or no fuel)
    /**
     * Two upgrade slots; the speed bonus of each entry is summed in upgradeSpeedBonus.
     */
    private final ItemStack[] upgrades = new ItemStack[2];
    private ItemStack automatedShipping;
    private ItemStack skin;

    /**
     * Starts at the time the object is constructed.
     */
    private long lastActionAt = System.currentTimeMillis();
    /**
     * Only stored and exposed here; nothing in this class sets it.
     */
    private boolean warnedFull;
    /**
     * transient keeps it out of Java serialization; it is set through displayEntity(UUID).
     */
    private transient UUID displayEntity;    // runtime only, not persisted

    public Minion(UUID owner, MinionType type, int tier, Location location) {
        // New minions get a random UUID; the five-argument constructor keeps a given id.
        this(UUID.randomUUID(), owner, type, tier, location);
    }

    public Minion(UUID id, UUID owner, MinionType type, int tier, Location location) {
        this.id = id;
        this.owner = owner;
        this.type = type;
        // Clamped to 1..maxTier: with maxTier 11, a tier of 0 becomes 1 and 15 becomes 11.
        this.tier = Math.max(1, Math.min(tier, type.maxTier()));
        this.location = location;
    }

    public UUID id()                { return id; }
    public UUID owner()             { return owner; }
    public MinionType type()        { return type; }
    public int tier()               { return tier; }
    public Location location()      { return location; }
    public List<ItemStack> storage(){ return storage; }
    public ItemStack fuel()         { return fuel; }
    public ItemStack[] upgrades()   { return upgrades; }
    public ItemStack automatedShipping() { return automatedShipping; }
    public ItemStack skin()         { return skin; }
    public long lastActionAt()      { return lastActionAt; }
    public UUID displayEntity()     { return displayEntity; }

    public void tier(int tier)            { this.tier = Math.max(1, Math.min(tier, type.maxTier())); }
    public void location(Location loc)    { this.location = loc; }
    public void lastActionAt(long t)      { this.lastActionAt = t; }
    public void displayEntity(UUID e)     { this.displayEntity = e; }
    public void automatedShipping(ItemStack s) { this.automatedShipping = s; }
    public void skin(ItemStack s)              { this.skin = s; }

    /** @param fuel the fuel item; @param expiresAt epoch millis, 0 for infinite. */
    public void fuel(ItemStack fuel, long expiresAt) {
        this.fuel = fuel;
        this.fuelExpiresAt = expiresAt;
    }

    public boolean hasFuel() {
        // Fuel counts only while non-null and either the expiry is 0 or the current time is before
        // it; expired fuel stays in the field but gives no bonus until cleared or replaced.
        return fuel != null && (fuelExpiresAt == 0 || System.currentTimeMillis() < fuelExpiresAt);
    }

    public long fuelExpiresAt() { return fuelExpiresAt; }

    public void clearFuel() {
        this.fuel = null;
        this.fuelExpiresAt = 0;
    }

    public String displayName() {
        return type.name() + " Minion " + Text.roman(tier);
    }

    public int storageCapacity() {
        // Capacity is an item count taken from the current tier's storage value.
        return type.tier(tier).storage();
    }

    /** Effective seconds per cycle after fuel and upgrades. */
    public double cycleSeconds() {
        // A cycle takes twice the tier's time between actions.
        double base = type.tier(tier).secondsBetweenActions() * 2.0;
        double bonus = fuelSpeedBonus() + upgradeSpeedBonus();
        // Bonuses divide the base rather than subtract: 13 s between actions gives base 26 s, and
        // with 25% fuel and no upgrades 26 / 1.25 = 20.8 s.
        return base / (1.0 + bonus / 100.0);
    }

    private double fuelSpeedBonus() {
        if (!hasFuel()) return 0;
        return MinionFuel.speedBonus(fuel);
    }

    private double upgradeSpeedBonus() {
        double bonus = 0;
        for (ItemStack upgrade : upgrades) bonus += MinionUpgrade.speedBonus(upgrade);
        return bonus;
    }

    public boolean isFull() {
        int held = 0;
        // Sums stack amounts, so fullness is judged by item count, the same total storedCount
        // returns.
        for (ItemStack stack : storage) held += stack.getAmount();
        return held >= storageCapacity();
    }

    /** Total items currently held. */
    public int storedCount() {
        int held = 0;
        for (ItemStack stack : storage) held += stack.getAmount();
        return held;
    }

    public boolean warnedFull() { return warnedFull; }
    public void warnedFull(boolean warnedFull) { this.warnedFull = warnedFull; }

    /**
     * Stores produced items, respecting the tier's item capacity. Returns the amount
     * that did NOT fit.
     */
    public int store(ItemStack produced) {
        int remaining = produced.getAmount();
        int capacity = storageCapacity() - storedCount();
        // capacity is the free item room; with none left the whole amount is returned as not
        // stored.
        if (capacity <= 0) return remaining;
        int toAdd = Math.min(remaining, capacity);

        // First pass tops up similar stacks to their max stack size; the loop below adds clones of
        // produced in max-size chunks for whatever remains.
        for (ItemStack existing : storage) {
            if (toAdd <= 0) break;
            if (!existing.isSimilar(produced)) continue;
            int room = existing.getMaxStackSize() - existing.getAmount();
            if (room <= 0) continue;
            int moved = Math.min(room, toAdd);
            existing.setAmount(existing.getAmount() + moved);
            toAdd -= moved;
        }
        while (toAdd > 0) {
            ItemStack copy = produced.clone();
            int moved = Math.min(toAdd, copy.getMaxStackSize());
            copy.setAmount(moved);
            storage.add(copy);
            toAdd -= moved;
        }
        // Example: capacity 64 with 60 held and 10 produced gives room 4, stores 4 and returns 6.
        return remaining - Math.min(remaining, capacity);
    }
}
