// Stand-in for the Paper server API.
package org.bukkit.potion;

/** Potion effects are not simulated by the stand-in, so nothing of the effect is kept. */
public final class PotionEffect {
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {}
}
