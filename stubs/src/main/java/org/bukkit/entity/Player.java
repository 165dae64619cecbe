// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();
    void updateInventory();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                       double offsetZ, double extra);
    void setWalkSpeed(float speed);
    float getWalkSpeed();
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    void setFlying(boolean flying);
}
