// Stand-in for the Paper server API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    void remove();
    boolean isValid();
    boolean isDead();
    Component customName();
    void customName(Component name);
    void setCustomNameVisible(boolean visible);
    void setPersistent(boolean persistent);
    void setInvulnerable(boolean invulnerable);
    void setGravity(boolean gravity);
    void setFireTicks(int ticks);
    PersistentDataContainer getPersistentDataContainer();
}
