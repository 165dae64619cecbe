/*
 * Lists every stat that item data can name, each with a display name, symbol, colour code, percent
 * flag and base number. fromApi resolves data keys through a table built once in the static block:
 * each constant's own name plus hand-added aliases. The format, loreLine and statLine methods
 * render values for lore and stat text.
 */
package net.braveno.skyblock.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The stat vocabulary of item data, with display names, symbols and colours. */
public enum Stat {
    /**
     * Declaration order is display order, because orderedStats and ReforgeManager.rerender both
     * walk values().
     */
    DAMAGE("Damage", "❈", "&c", false, 0),
    STRENGTH("Strength", "❁", "&c", false, 0),
    CRITICAL_CHANCE("Crit Chance", "☣", "&9", true, 30),
    CRITICAL_DAMAGE("Crit Damage", "☠", "&9", true, 50),
    ATTACK_SPEED("Bonus Attack Speed", "⚔", "&e", true, 0),
    FEROCITY("Ferocity", "⫽", "&c", false, 0),
    ABILITY_DAMAGE_PERCENT("Ability Damage", "\u0fed", "&c", true, 0),
    HEALTH("Health", "❤", "&c", false, 100),
    DEFENSE("Defense", "❈", "&a", false, 0),
    TRUE_DEFENSE("True Defense", "❂", "&f", false, 0),
    SPEED("Speed", "✦", "&f", false, 100),
    INTELLIGENCE("Intelligence", "✎", "&b", false, 100),
    SEA_CREATURE_CHANCE("Sea Creature Chance", "α", "&3", true, 20),
    MAGIC_FIND("Magic Find", "✯", "&b", false, 0),
    PET_LUCK("Pet Luck", "♣", "&d", false, 0),
    FISHING_SPEED("Fishing Speed", "☘", "&b", false, 0),
    HEALTH_REGEN("Health Regen", "❤", "&c", false, 100),
    VITALITY("Vitality", "♥", "&4", false, 100),
    MENDING("Mending", "☄", "&a", false, 100),
    SWING_RANGE("Swing Range", "↯", "&e", false, 3),
    MINING_SPEED("Mining Speed", "✳", "&6", false, 0),
    BREAKING_POWER("Breaking Power", "┃", "&2", false, 0),
    PRISTINE("Pristine", "✧", "&5", false, 0),
    FORAGING_FORTUNE("Foraging Fortune", "☘", "&6", false, 0),
    FARMING_FORTUNE("Farming Fortune", "☘", "&6", false, 0),
    MINING_FORTUNE("Mining Fortune", "☘", "&6", false, 0),
    ORE_FORTUNE("Ore Fortune", "☘", "&6", false, 0),
    BLOCK_FORTUNE("Block Fortune", "☘", "&6", false, 0),
    GEMSTONE_FORTUNE("Gemstone Fortune", "☘", "&6", false, 0),
    DWARVEN_METAL_FORTUNE("Dwarven Metal Fortune", "☘", "&6", false, 0),
    COLD_RESISTANCE("Cold Resistance", "❄", "&b", false, 0),
    HEAT_RESISTANCE("Heat Resistance", "♨", "&c", false, 0),
    PRESSURE_RESISTANCE("Pressure Resistance", "☘", "&b", false, 0),
    RESPIRATION("Respiration", "☘", "&b", false, 0),
    FEAR("Fear", "☠", "&5", false, 0),
    SWEEP("Sweep", "↻", "&a", false, 0),
    TRUE_DAMAGE("True Damage", "❂", "&f", false, 0),
    TREASURE_CHANCE("Treasure Chance", "☘", "&6", true, 0),
    TROPHY_FISH_CHANCE("Trophy Fish Chance", "α", "&3", true, 0),
    DOUBLE_HOOK_CHANCE("Double Hook Chance", "α", "&3", true, 0),
    BONUS_PEST_CHANCE("Bonus Pest Chance", "☘", "&2", true, 0),
    COMBAT_WISDOM("Combat Wisdom", "☘", "&3", false, 0),
    MINING_WISDOM("Mining Wisdom", "☘", "&3", false, 0),
    FARMING_WISDOM("Farming Wisdom", "☘", "&3", false, 0),
    FORAGING_WISDOM("Foraging Wisdom", "☘", "&3", false, 0),
    FISHING_WISDOM("Fishing Wisdom", "☘", "&3", false, 0),
    ALCHEMY_WISDOM("Alchemy Wisdom", "☘", "&3", false, 0),
    ENCHANTING_WISDOM("Enchanting Wisdom", "☘", "&3", false, 0),
    RIFT_TIME("Rift Time", "⏱", "&a", false, 0),
    RIFT_DAMAGE("Rift Damage", "❈", "&c", false, 0),
    RIFT_INTELLIGENCE("Rift Intelligence", "✎", "&b", false, 0),
    RIFT_HEALTH("Rift Health", "❤", "&c", false, 0),
    RIFT_MANA_REGEN("Rift Mana Regen", "✎", "&b", false, 0),
    RIFT_WALK_SPEED("Rift Speed", "✦", "&f", false, 0);

    private final String display;
    private final String symbol;
    private final String colour;
    private final boolean percent;
    /**
     * The fifth constructor argument, e.g. 100 for HEALTH and 0 for DAMAGE, exposed through
     * base().
     */
    private final double base;

    Stat(String display, String symbol, String colour, boolean percent, double base) {
        this.display = display;
        this.symbol = symbol;
        this.colour = colour;
        this.percent = percent;
        this.base = base;
    }

    public String display() { return display; }
    public String symbol() { return symbol; }
    public String colour() { return colour; }
    public boolean percent() { return percent; }
    public double base() { return base; }

    /**
     * Separate from colour(): it groups the damage stats, the crit pair and attack speed, and
     * gives every other stat one shared code. For example, HEALTH has colour "&c" but loreColour
     * "&a".
     */
    public String loreColour() {
        return switch (this) {
            case DAMAGE, STRENGTH, FEROCITY, ABILITY_DAMAGE_PERCENT, TRUE_DAMAGE, RIFT_DAMAGE -> "&c";
            case CRITICAL_CHANCE, CRITICAL_DAMAGE -> "&9";
            case ATTACK_SPEED -> "&e";
            default -> "&a";
        };
    }

    /**
     * A plus sign is added only for values of zero or more, and format supplies the minus. For
     * example, CRITICAL_CHANCE at 12.5 gives "&7Crit Chance: &9+12.5%".
     */
    public String loreLine(double value) {
        return "&7" + display + ": " + loreColour()
                + (value >= 0 ? "+" : "") + format(value) + (percent ? "%" : "");
    }

    /**
     * Has no sign and puts the symbol last, using the constant's own colour instead of loreColour.
     */
    public String statLine(double value) {
        return colour + format(value) + (percent ? "%" : "") + symbol;
    }

    public static String format(double value) {
        // Whole values print without a decimal point through the long cast, so 5.0 gives "5".
        if (value == Math.rint(value)) return String.valueOf((long) value);
        // Other values are rounded to one decimal: 3.14 gives 31 / 10.0 = "3.1", and -0.25 gives
        // Math.round(-2.5) = -2, which is "-0.2".
        return String.valueOf(Math.round(value * 10) / 10.0);
    }

    /**
     * A case-sensitive HashMap from exact key strings to constants.
     */
    private static final Map<String, Stat> BY_API = new HashMap<>();

    static {
        // Registering every constant under its own name first lets all-caps data keys match
        // directly.
        for (Stat s : values()) BY_API.put(s.name(), s);
        // The data spells a few stats its own way.
        alias("WALK_SPEED", SPEED);
        alias("walk_speed", SPEED);
        alias("health_regeneration", HEALTH_REGEN);
        alias("rift_Time", RIFT_TIME);
        alias("WEAPON_ABILITY_DAMAGE", ABILITY_DAMAGE_PERCENT);
        alias("weapon_ability_damage", ABILITY_DAMAGE_PERCENT);
        // These two keys map onto unrelated-looking stats.
        alias("pull", FISHING_SPEED);
        alias("tracking", MAGIC_FIND);
        // Per-crop fortunes all count as farming fortune.
        for (String crop : new String[] {"wheat", "carrot", "potato", "pumpkin", "melon", "cactus",
                "cocoa_beans", "sugar_cane", "mushroom", "nether_stalk", "fig", "mangrove"}) {
            // Stored in lowercase only, e.g. "wheat_fortune".
            alias(crop + "_fortune", FARMING_FORTUNE);
        }
    }

    /**
     * A later put for the same key replaces the earlier mapping.
     */
    private static void alias(String key, Stat stat) { BY_API.put(key, stat); }

    /**
     * Tries the exact key first, then the key in upper case. So "strength" finds STRENGTH, but
     * "WHEAT_FORTUNE" finds nothing because that alias is stored only in lowercase. Null means
     * unknown, and parse skips it.
     */
    public static Stat fromApi(String key) {
        if (key == null) return null;
        Stat s = BY_API.get(key);
        if (s != null) return s;
        return BY_API.get(key.toUpperCase(Locale.ROOT));
    }
}
