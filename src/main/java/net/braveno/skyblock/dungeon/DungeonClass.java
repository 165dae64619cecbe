/*
 * Defines the fixed set of dungeon classes, each pairing a display name, a menu icon and a
 * description with one stat and a numeric bonus to that stat. The constants only carry this data
 * through read-only accessors, and applying the bonus is left to the code that reads them.
 */
package net.braveno.skyblock.dungeon;

import net.braveno.skyblock.item.Stat;

import org.bukkit.Material;

/**
 * Dungeon classes. A class grants a stat bonus and a perk.
 */
public enum DungeonClass {
    /**
     * Arguments follow the constructor order: display name, icon, description, bonus stat, then
     * bonus value. HEALER and MAGE both use INTELLIGENCE, so the stat alone does not identify a
     * class.
     */
    HEALER("Healer", Material.POTION, "Heals nearby teammates and revives the fallen.", Stat.INTELLIGENCE, 50),
    MAGE("Mage", Material.BLAZE_ROD, "Reduced ability mana cost and faster mana regeneration.", Stat.INTELLIGENCE, 100),
    BERSERK("Berserk", Material.DIAMOND_SWORD, "Extra melee damage and lifesteal on every hit.", Stat.STRENGTH, 50),
    ARCHER("Archer", Material.BOW, "Increased bow damage, scaling with distance.", Stat.CRITICAL_DAMAGE, 40),
    TANK("Tank", Material.SHIELD, "Grants defence to the whole party and draws aggro.", Stat.DEFENSE, 100);

    private final String display;
    private final Material icon;
    private final String description;
    private final Stat bonusStat;
    private final double bonusValue;

    DungeonClass(String display, Material icon, String description, Stat bonusStat, double bonusValue) {
        this.display = display;
        this.icon = icon;
        this.description = description;
        this.bonusStat = bonusStat;
        this.bonusValue = bonusValue;
    }

    public String display() {
        return display;
    }

    public Material icon() {
        return icon;
    }

    public String description() {
        return description;
    }

    public Stat bonusStat() {
        return bonusStat;
    }

    public double bonusValue() {
        return bonusValue;
    }
}
