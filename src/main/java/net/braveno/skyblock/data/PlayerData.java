/*
 * Holds one profile's state in memory. Every setter that changes saved state raises the dirty
 * flag, which PlayerDataManager reads to decide what to write and clears after writing. Accessors
 * for the collections return the live internal objects, so a caller that changes them directly,
 * such as pets().add, must call markDirty itself or the change is not seen as unsaved. Mana,
 * health and ability timing are runtime values: their setters never mark the profile dirty, and
 * the manager does not write them.
 */
package net.braveno.skyblock.data;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.braveno.skyblock.skill.Skill;

/**
 * The complete persistent state of one player profile. Features mutate this object;
 * {@link PlayerDataManager} flushes it to disk. Serialisation to JSON lives in the manager so
 * this class stays a plain data holder.
 */
public final class PlayerData {

    private final UUID uuid;

    /**
     * Same value the manager uses as the load fallback when a saved profile has no name.
     */
    private String profileName = "Apple";

    private double purse;
    private double bank;

    /**
     * Seeded with 0 for every skill in the constructor, so lookups and saves cover every skill.
     */
    private final Map<Skill, Long> skillXp = new EnumMap<>(Skill.class);
    private final Map<String, Long> collections = new HashMap<>();
    private final Map<String, Integer> slayerXp = new HashMap<>();

    private final Set<String> unlockedRecipes = new HashSet<>();
    private final Set<String> craftedMinions = new HashSet<>();
    private final Set<Integer> fairySouls = new HashSet<>();
    private final Map<String, Integer> bestiary = new HashMap<>();

    /**
     * Mana starts at 0 and health at 100 for every new or loaded profile, since neither is read
     * back from disk.
     */
    private transient double mana;
    private transient double health = 100.0;
    private transient long lastAbilityUse;

    /**
     * -1 means no island; hasIsland tests for zero or above.
     */
    private int islandIndex = -1;
    private int minionSlotBonus;

    private final List<String> pets = new ArrayList<>();
    private String activePet;

    private final List<String> accessories = new ArrayList<>();

    /** Ender chest contents as a raw byte array. */
    private byte[] enderChest;

    /** Backpack storage pages, page index → serialised contents. */
    private final Map<Integer, byte[]> storagePages = new HashMap<>();

    /** Wardrobe slot → serialised armor set. */
    private final Map<String, byte[]> wardrobe = new HashMap<>();

    private final List<byte[]> mailbox = new ArrayList<>();

    private int fairySoulsCollected;

    /**
     * Both timestamps start at construction time; loading replaces them with the saved values, or
     * with the load time when those are missing.
     */
    private long firstJoin = System.currentTimeMillis();
    private long lastSeen = System.currentTimeMillis();

    /**
     * Raised by mutators and markDirty, cleared only by clean.
     */
    private boolean dirty;

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        for (Skill s : Skill.values()) {
            // Direct put rather than setSkillXp, so a freshly built profile is not dirty.
            skillXp.put(s, 0L);
        }
    }

    public UUID uuid() {
        return uuid;
    }

    public String profileName() {
        return profileName;
    }

    public void profileName(String name) {
        this.profileName = name;
        markDirty();
    }

    // ---- Economy --------------------------------------------------------------------------

    public double purse() {
        return purse;
    }

    public double bank() {
        return bank;
    }

    public void addCoins(double amount) {
        // Clamped at zero, so a negative amount larger than the purse empties it: purse 50, amount
        // -80 gives 0.
        purse = Math.max(0.0, purse + amount);
        markDirty();
    }

    public boolean takeCoins(double amount) {
        // No change and false when short; an amount equal to the purse is allowed and leaves 0.
        if (purse < amount) {
            return false;
        }
        purse -= amount;
        markDirty();
        return true;
    }

    public void deposit(double amount) {
        // Non-positive amounts and overdrafts are ignored silently; callers cannot tell from the
        // return.
        if (amount <= 0 || purse < amount) {
            return;
        }
        purse -= amount;
        bank += amount;
        markDirty();
    }

    public void withdraw(double amount) {
        if (amount <= 0 || bank < amount) {
            return;
        }
        bank -= amount;
        purse += amount;
        markDirty();
    }

    public void setPurse(double value) {
        this.purse = Math.max(0.0, value);
        markDirty();
    }

    public void setBank(double value) {
        this.bank = Math.max(0.0, value);
        markDirty();
    }

    // ---- Skills ---------------------------------------------------------------------------

    public long skillXp(Skill skill) {
        return skillXp.getOrDefault(skill, 0L);
    }

    public int skillLevel(Skill skill) {
        // Levels are derived from stored XP through Skill.levelFor each time, never stored.
        return skill.levelFor(skillXp(skill));
    }

    /**
     * Adds XP to a skill.
     *
     * @return the number of levels gained (0 if none)
     */
    public int addSkillXp(Skill skill, double amount) {
        if (amount <= 0) {
            return 0;
        }
        int before = skillLevel(skill);
        // Fractional XP rounds up before summing, so 2.1 adds 3. The return compares levels before
        // and after and can exceed 1.
        skillXp.merge(skill, (long) Math.ceil(amount), Long::sum);
        markDirty();
        return skillLevel(skill) - before;
    }

    public void setSkillXp(Skill skill, long xp) {
        // Negative values are clamped to 0.
        skillXp.put(skill, Math.max(0, xp));
        markDirty();
    }

    public double skillAverage() {
        double total = 0;
        int n = 0;
        for (Skill s : Skill.values()) {
            if (s.countsTowardAverage()) {
                total += skillLevel(s);
                n++;
            }
        }
        // Averages levels only over skills that count toward the average; 0 when none do, instead
        // of dividing by zero.
        return n == 0 ? 0 : total / n;
    }

    public Map<Skill, Long> allSkillXp() {
        return skillXp;
    }

    // ---- Collections ----------------------------------------------------------------------

    public long collection(String id) {
        return collections.getOrDefault(id, 0L);
    }

    public void addCollection(String id, long amount) {
        if (amount <= 0) {
            return;
        }
        // Sums onto the existing total; non-positive amounts are ignored without marking dirty.
        collections.merge(id, amount, Long::sum);
        markDirty();
    }

    public void setCollection(String id, long amount) {
        collections.put(id, Math.max(0, amount));
        markDirty();
    }

    public Map<String, Long> allCollections() {
        return collections;
    }

    // ---- Slayers --------------------------------------------------------------------------

    public int slayerXp(String slayer) {
        return slayerXp.getOrDefault(slayer, 0);
    }

    public void addSlayerXp(String slayer, int amount) {
        // No sign check. Loading restores saved values through this method, which sums onto any
        // existing entry.
        slayerXp.merge(slayer, amount, Integer::sum);
        markDirty();
    }

    public Map<String, Integer> allSlayerXp() {
        return slayerXp;
    }

    // ---- Crafting knowledge ---------------------------------------------------------------

    public Set<String> unlockedRecipes() {
        return unlockedRecipes;
    }

    public boolean hasRecipe(String recipeId) {
        return unlockedRecipes.contains(recipeId);
    }

    public void unlockRecipe(String recipeId) {
        // Set.add returns false for a recipe already held, so a duplicate does not mark the
        // profile dirty.
        if (unlockedRecipes.add(recipeId)) {
            markDirty();
        }
    }

    /** Keys of the minions this player has ever crafted. */
    public Set<String> craftedMinions() {
        return craftedMinions;
    }

    /** Records a minion craft; returns true if the key was not recorded before. */
    public boolean recordMinionCraft(String key) {
        boolean added = craftedMinions.add(key);
        if (added) {
            markDirty();
        }
        return added;
    }

    /**
     * The player's minion slot cap: 5 base, +1 for each unique-craft threshold reached, plus any
     * purchased bonus, capped at 31.
     */
    public int minionSlots() {
        int unique = craftedMinions.size();
        int[] thresholds = {0, 5, 15, 30, 50, 75, 100, 125, 150, 175, 200, 225, 250,
                275, 300, 350, 400, 450, 500, 550, 600, 650};
        int slots = 5;
        // Thresholds rise, so the last one reached sets the count; index 0 is skipped. With 16
        // unique crafts, 5 and 15 are reached but 30 is not, giving 7 slots.
        for (int i = 1; i < thresholds.length; i++) {
            if (unique >= thresholds[i]) {
                slots = 5 + i;
            }
        }
        // Reaching all 21 thresholds gives 26, and the largest bonus of 5 makes exactly the cap of
        // 31.
        return Math.min(slots + minionSlotBonus, 31);
    }

    public int minionSlotBonus() {
        return minionSlotBonus;
    }

    public void minionSlotBonus(int bonus) {
        // Clamped to 0 through 5: 8 becomes 5 and -2 becomes 0.
        this.minionSlotBonus = Math.max(0, Math.min(bonus, 5));
        markDirty();
    }

    // ---- Fairy souls & misc ---------------------------------------------------------------

    public Set<Integer> fairySouls() {
        return fairySouls;
    }

    public boolean collectFairySoul(int soulId) {
        // A soul id already in the set returns false and leaves the profile unchanged.
        boolean added = fairySouls.add(soulId);
        if (added) {
            fairySoulsCollected = fairySouls.size();
            markDirty();
        }
        return added;
    }

    public int fairySoulsCollected() {
        // Counts the set itself, not the separately assigned counter field.
        return fairySouls.size();
    }

    public Map<String, Integer> bestiary() {
        return bestiary;
    }

    public void addKill(String entityType) {
        bestiary.merge(entityType, 1, Integer::sum);
        markDirty();
    }

    // ---- Island ---------------------------------------------------------------------------

    public int islandIndex() {
        return islandIndex;
    }

    public void islandIndex(int index) {
        // Any value is stored; anything below 0 reads as having no island.
        this.islandIndex = index;
        markDirty();
    }

    public boolean hasIsland() {
        return islandIndex >= 0;
    }

    // ---- Pets & accessories ---------------------------------------------------------------

    public List<String> pets() {
        return pets;
    }

    public String activePet() {
        return activePet;
    }

    public void activePet(String petId) {
        // Null means no pet is active; the manager then leaves the key out of the saved profile.
        this.activePet = petId;
        markDirty();
    }

    public List<String> accessories() {
        return accessories;
    }

    // ---- Storage (raw blobs) --------------------------------------------------------------

    public byte[] enderChest() {
        return enderChest;
    }

    public void enderChest(byte[] data) {
        // The array is stored as given, so later changes to it by the caller show up in this
        // profile.
        this.enderChest = data;
        markDirty();
    }

    public Map<Integer, byte[]> storagePages() {
        return storagePages;
    }

    public Map<String, byte[]> wardrobe() {
        return wardrobe;
    }

    public List<byte[]> mailbox() {
        return mailbox;
    }

    public void mail(byte[] serialisedItem) {
        mailbox.add(serialisedItem);
        markDirty();
    }

    // ---- Transient runtime state ----------------------------------------------------------

    public double mana() {
        return mana;
    }

    public void mana(double value) {
        // Mana and health are floored at 0 and never mark the profile dirty.
        this.mana = Math.max(0, value);
    }

    public double health() {
        return health;
    }

    public void health(double value) {
        this.health = Math.max(0, value);
    }

    public long lastAbilityUse() {
        return lastAbilityUse;
    }

    public void lastAbilityUse(long millis) {
        this.lastAbilityUse = millis;
    }

    public long firstJoin() {
        return firstJoin;
    }

    public void firstJoin(long millis) {
        // These timestamp setters do not mark dirty. On save the manager writes the current time
        // as lastSeen, not this field.
        this.firstJoin = millis;
    }

    public long lastSeen() {
        return lastSeen;
    }

    public void lastSeen(long millis) {
        this.lastSeen = millis;
    }

    // ---- Dirty tracking -------------------------------------------------------------------

    public boolean dirty() {
        return dirty;
    }

    public void markDirty() {
        // Public so code that edits the live collections directly can flag the change for saving.
        this.dirty = true;
    }

    public void clean() {
        this.dirty = false;
    }
}
