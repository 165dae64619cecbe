// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    AttributeInstance getAttribute(Attribute attribute);
    void damage(double amount, Entity source);
    Player getKiller();
    Location getEyeLocation();
    EntityEquipment getEquipment();
    boolean addPotionEffect(PotionEffect effect);
    void setRemoveWhenFarAway(boolean remove);
    void setCanPickupItems(boolean pickup);
}
