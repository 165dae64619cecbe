// Stand-in for the Paper server API.
package org.bukkit;

public enum Particle {
    CLOUD, CRIT, END_ROD, HAPPY_VILLAGER, HEART, PORTAL, SMOKE, SWEEP_ATTACK
}
