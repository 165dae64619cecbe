// Stand-in for the Paper server: entities (ids, location, custom name, persistent data; health for living ones).
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.EulerAngle;

class EntityImpl implements Entity {
    final StandinServer server;
    final int id;
    final UUID uuid;
    final EntityType type;
    Location location;
    boolean valid = true;
    boolean invulnerable;
    Component customName;
    private final PdcImpl data = new PdcImpl();

    EntityImpl(StandinServer server, int id, UUID uuid, EntityType type, Location location) {
        this.server = server;
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        if (!valid) return false;
        location = to.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }

    @Override
    public void remove() {
        valid = false;
        server.removeEntity(this);
    }

    @Override public boolean isValid() { return valid; }
    @Override public boolean isDead() { return !valid; }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component name) { customName = name; }
    @Override public void setInvulnerable(boolean value) { invulnerable = value; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    // Name tags, saving with the world, gravity and fire are not simulated by the stand-in.
    @Override public void setCustomNameVisible(boolean visible) {}
    @Override public void setPersistent(boolean persistent) {}
    @Override public void setGravity(boolean gravity) {}
    @Override public void setFireTicks(int ticks) {}

    static class LivingImpl extends EntityImpl implements LivingEntity {
        private final Attr maxHealth = new Attr(20);
        double health = 20;
        Player killer;

        LivingImpl(StandinServer server, int id, UUID uuid, EntityType type, Location location) {
            super(server, id, uuid, type, location);
        }

        @Override public double getHealth() { return Math.min(health, maxHealth.getValue()); }
        /** A living entity is dead from 0 health on, in its death event too, as on a server. */
        @Override public boolean isDead() { return health <= 0 || super.isDead(); }

        @Override
        public void setHealth(double value) {
            if (value < 0 || value > maxHealth.getValue()) {
                throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + maxHealth.getValue());
            }
            health = value;
            if (health <= 0) die();
        }

        @Override
        public AttributeInstance getAttribute(Attribute attribute) {
            // Any attribute but MAX_HEALTH gives null here, whereas Paper returns an instance for
            // each attribute the entity type has, such as movement speed on mobs.
            return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
        }

        /** Fires EntityDamageByEntityEvent for a source; the entity dies at 0 health. */
        @Override
        public void damage(double amount, Entity source) {
            if (invulnerable || !valid || health <= 0) return;
            if (source != null) {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
                server.events().fire(event);
                if (event.isCancelled()) return;
                amount = event.getDamage();
                if (source instanceof Player p) killer = p;
            }
            // Damage comes straight off health here: there is no armour or resistance reduction
            // and no hurt cooldown as on Paper, so two hits in the same tick both count in full.
            health = Math.max(0, getHealth() - amount);
            if (health <= 0) die();
        }

        /** EntityDeathEvent, what is left of the drops falls to the ground, and the body goes. */
        void die() {
            // The death event starts with an empty drop list, so only items that handlers add fall
            // to the ground; on Paper the list already holds the mob's loot.
            List<ItemStack> drops = new ArrayList<>();
            server.events().fire(new EntityDeathEvent(this, drops));
            for (ItemStack drop : drops) getWorld().dropItemNaturally(location, drop);
            remove();
        }

        @Override public Player getKiller() { return killer; }
        /**
         * Eye height is a fixed 1.62 for every living entity in this stub, whereas Paper uses the
         * eye height of each entity type and pose.
         */
        @Override public Location getEyeLocation() { return location.clone().add(0, 1.62, 0); }
        /** Worn and held items of mobs are not shown by the stand-in. */
        @Override public EntityEquipment getEquipment() { return (slot, item) -> {}; }

        // Potion effects, despawning and picking items up are not simulated by the stand-in.
        @Override public boolean addPotionEffect(PotionEffect effect) { return true; }
        @Override public void setRemoveWhenFarAway(boolean remove) {}
        @Override public void setCanPickupItems(boolean pickup) {}
    }

    static final class Attr implements AttributeInstance {
        private double base;

        Attr(double base) { this.base = base; }

        @Override public double getBaseValue() { return base; }
        @Override public void setBaseValue(double value) { base = value; }
        /**
         * The value is only the base here; Paper adds the instance's modifiers on top of it.
         */
        @Override public double getValue() { return base; }
    }

    static final class MobImpl extends LivingImpl implements Mob {
        MobImpl(StandinServer server, int id, UUID uuid, EntityType type, Location location) {
            super(server, id, uuid, type, location);
        }

        /** Mobs do not move or attack on their own in the stand-in. */
        @Override public void setTarget(LivingEntity target) {}
    }

    static final class ArmorStandImpl extends LivingImpl implements ArmorStand {
        private EulerAngle rightArm = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(10));
        final Set<EquipmentSlot> disabled = EnumSet.noneOf(EquipmentSlot.class);
        boolean marker;

        ArmorStandImpl(StandinServer server, int id, UUID uuid, EntityType type, Location location) {
            super(server, id, uuid, type, location);
        }

        @Override public void setMarker(boolean value) { marker = value; }
        @Override public EulerAngle getRightArmPose() { return rightArm; }
        @Override public void setRightArmPose(EulerAngle pose) { rightArm = pose; }
        @Override public void addDisabledSlots(EquipmentSlot... slots) { disabled.addAll(List.of(slots)); }

        // Looks only: the stand-in shows no models.
        @Override public void setVisible(boolean visible) {}
        @Override public void setSmall(boolean small) {}
        @Override public void setBasePlate(boolean basePlate) {}
        @Override public void setArms(boolean arms) {}
        @Override public void setLeftArmPose(EulerAngle pose) {}
    }

    /** A dropped item: the stack it holds. */
    static final class ItemImpl extends EntityImpl implements Item {
        ItemStack stack;

        ItemImpl(StandinServer server, int id, UUID uuid, EntityType type, Location location) {
            super(server, id, uuid, type, location);
        }
    }
}
