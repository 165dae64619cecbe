// Stand-in for the Paper server API.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
