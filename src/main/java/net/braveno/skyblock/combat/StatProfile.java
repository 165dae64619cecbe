package net.braveno.skyblock.combat;

import java.util.EnumMap;
import java.util.Map;

import net.braveno.skyblock.item.Stat;

/**
 * A bag of computed stats for one player.
 *
 * Missing entries read as zero, which lets us treat every stat uniformly in
 * the damage pipeline.
 */
public final class StatProfile {

    private final Map<Stat, Double> values = new EnumMap<>(Stat.class);

    /** The flat base stats every player starts with. */
    public static StatProfile base() {
        StatProfile profile = new StatProfile();
        for (Stat stat : Stat.values()) {
            if (stat.base() != 0) profile.set(stat, stat.base());
        }
        return profile;
    }

    /**
     * An absent stat reads as 0.0, so callers never see null.
     */
    public double get(Stat stat) { return values.getOrDefault(stat, 0.0); }

    public void set(Stat stat, double value) { values.put(stat, value); }

    public void add(Stat stat, double value) {
        // Zero additions are skipped, so they do not create entries. This matters to multiply,
        // which only touches stats that are present.
        if (value == 0) return;
        values.merge(stat, value, Double::sum);
    }

    public void addAll(Map<Stat, Double> other) { other.forEach(this::add); }

    /** Multiplies a stat by a factor if it is present. */
    public void multiply(Stat stat, double factor) {
        values.computeIfPresent(stat, (key, value) -> value * factor);
    }

    /**
     * Returns the live map. Writes through it change this profile.
     */
    public Map<Stat, Double> values() { return values; }

    // ----- derived pools -----

    public double maxHealth() { return Math.max(1, get(Stat.HEALTH)); }

    public double maxMana() { return Math.max(0, get(Stat.INTELLIGENCE)); }

    /** Effective health after defense is factored in. */
    public double effectiveHealth() {
        double def = get(Stat.DEFENSE);
        // Example: 500 health with 100 defense gives 1000 effective health.
        return maxHealth() * (1 + def / 100.0);
    }

    // ----- the combat formula in one place -----

    /**
     * Fraction of incoming damage removed by defense:
     *   reduction = defense / (defense + 100)
     */
    public double damageReduction() {
        double def = get(Stat.DEFENSE);
        // Example: 100 defense removes 50% of damage. Negative defense near -100 would divide by
        // zero.
        return def / (def + 100.0);
    }

    /**
     * Base player melee damage:
     * (5 + weaponDamage + strength/5) * (1 + strength/100), crits multiply last.
     */
    public double meleeDamage(double weaponDamage, boolean crit) {
        double str = get(Stat.STRENGTH);
        double base = (5 + weaponDamage + str / 5.0) * (1 + str / 100.0);
        if (crit) base *= 1 + get(Stat.CRITICAL_DAMAGE) / 100.0;
        return base;
    }

    /** Walk speed: a Speed stat of 100 maps to vanilla 0.2, clamped to 0.05..1.0. */
    public float walkSpeed() {
        double speed = get(Stat.SPEED);
        // Example: Speed 150 maps to 0.3. Speed 0 clamps up to 0.05, and anything at or above 500
        // clamps to 1.0, the Bukkit maximum.
        return (float) Math.max(0.05, Math.min(1.0, (speed / 100.0) * 0.2));
    }

    public StatProfile copy() {
        StatProfile copy = new StatProfile();
        copy.values.putAll(this.values);
        return copy;
    }
}
