/*
 * Turns a freshly spawned living entity into a tagged custom mob and reads those tags back. init
 * builds the namespaced keys. spawn writes the id, stats, level and block home into the entity's
 * persistent data container and sets a name ending in a health readout. The getters and home()
 * read those values back, with defaults, and updateName rewrites only the health readout. Every
 * other method goes through the static keys, which stay null until init runs, so init must come
 * first.
 */
package net.braveno.skyblock.mob;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.util.Text;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class CustomMob {

    /**
     * Keys into each entity's persistent data container, shared by every method here and by
     * MobSpawner.
     */
    public static NamespacedKey KEY_MOB_ID;
    public static NamespacedKey KEY_MAX_HEALTH;
    public static NamespacedKey KEY_DAMAGE;
    public static NamespacedKey KEY_XP;
    public static NamespacedKey KEY_SLAYER_OWNER;
    public static NamespacedKey KEY_LEVEL;
    public static NamespacedKey KEY_HOME;

    private CustomMob() {
    }

    public static void init(SkyblockPlugin plugin) {
        KEY_MOB_ID = new NamespacedKey(plugin, "mob_id");
        KEY_MAX_HEALTH = new NamespacedKey(plugin, "sb_max_health");
        KEY_DAMAGE = new NamespacedKey(plugin, "sb_damage");
        KEY_XP = new NamespacedKey(plugin, "sb_xp");
        KEY_SLAYER_OWNER = new NamespacedKey(plugin, "slayer_owner");
        KEY_LEVEL = new NamespacedKey(plugin, "sb_level");
        KEY_HOME = new NamespacedKey(plugin, "sb_home");
    }

    /**
     * Returns null when the location has no world or the spawned entity is not living. Name
     * example: level 4 and display &cMiner Zombie give &8[&7Lv4&8] &cMiner Zombie &a, then the
     * Text.comma form of the health, then &c❤, which is the tail updateName later replaces.
     */
    public static LivingEntity spawn(SkyblockPlugin plugin, Location location, EntityType type,
                                     String id, String displayName, int level, double maxHealth, double damage,
                                     double combatXp) {
        World world = location.getWorld();
        if (world == null) {
            return null;
        }
        Entity spawned = world.spawnEntity(location, type);
        if (!(spawned instanceof LivingEntity entity)) {
            return null;
        }

        entity.customName(Text.of("&8[&7Lv" + level + "&8] " + displayName + " &a" + Text.comma(maxHealth) + "&c❤"));
        entity.setCustomNameVisible(true);
        entity.setRemoveWhenFarAway(true);

        // Only the attribute and current health are capped at 1024; the data container below keeps
        // the full value, so a 13000-health Zealot has 1024 on the attribute while maxHealth()
        // returns 13000.
        AttributeInstance healthAttribute = entity.getAttribute(Attribute.MAX_HEALTH);
        if (healthAttribute != null) {
            healthAttribute.setBaseValue(Math.min(maxHealth, 1024.0));
            entity.setHealth(Math.min(maxHealth, 1024.0));
        }
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
        }

        PersistentDataContainer data = entity.getPersistentDataContainer();
        data.set(KEY_MOB_ID, PersistentDataType.STRING, id);
        data.set(KEY_MAX_HEALTH, PersistentDataType.DOUBLE, maxHealth);
        data.set(KEY_DAMAGE, PersistentDataType.DOUBLE, damage);
        data.set(KEY_XP, PersistentDataType.DOUBLE, combatXp);
        data.set(KEY_LEVEL, PersistentDataType.INTEGER, level);
        // Stored as floored block coordinates, so a spawn at x 10.7, y 64, z -3.2 is saved as
        // 10,64,-4.
        data.set(KEY_HOME, PersistentDataType.STRING,
                location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ());
        return entity;
    }

    public static LivingEntity spawnBoss(SkyblockPlugin plugin, Location location, EntityType type,
                                         String displayName, double maxHealth, double damage) {
        // Level 100, an id built from the entity type (a zombie boss gets BOSS_ZOMBIE) and combat
        // XP of a hundredth of max health, so 50000 health yields 500 XP.
        LivingEntity boss = spawn(plugin, location, type, "BOSS_" + type.name(), displayName, 100,
                maxHealth, damage, maxHealth / 100.0);
        if (boss != null) {
            // Undoes spawn's far-away removal and marks the boss to be saved with its chunk.
            boss.setRemoveWhenFarAway(false);
            boss.setPersistent(true);
        }
        return boss;
    }

    /**
     * The string id alone marks a custom mob; MobSpawner's checks rely on it.
     */
    public static boolean isCustom(LivingEntity entity) {
        return entity.getPersistentDataContainer().has(KEY_MOB_ID, PersistentDataType.STRING);
    }

    public static String idOf(LivingEntity entity) {
        return entity.getPersistentDataContainer().get(KEY_MOB_ID, PersistentDataType.STRING);
    }

    /**
     * Each getter falls back when its key is absent: 20 max health here, then 1 damage, 0 XP and
     * level 1.
     */
    public static double maxHealth(LivingEntity entity) {
        Double value = entity.getPersistentDataContainer().get(KEY_MAX_HEALTH, PersistentDataType.DOUBLE);
        return value == null ? 20.0 : value;
    }

    public static double damage(LivingEntity entity) {
        Double value = entity.getPersistentDataContainer().get(KEY_DAMAGE, PersistentDataType.DOUBLE);
        return value == null ? 1.0 : value;
    }

    public static double combatXp(LivingEntity entity) {
        Double value = entity.getPersistentDataContainer().get(KEY_XP, PersistentDataType.DOUBLE);
        return value == null ? 0.0 : value;
    }

    public static int level(LivingEntity entity) {
        Integer value = entity.getPersistentDataContainer().get(KEY_LEVEL, PersistentDataType.INTEGER);
        return value == null ? 1 : value;
    }

    /**
     * Rebuilds the stored block at its centre in the entity's current world, so 10,64,-4 becomes
     * 10.5, 64, -3.5; returns null when the value is missing, lacks exactly three parts or holds a
     * non-number.
     */
    public static Location home(LivingEntity entity) {
        String raw = entity.getPersistentDataContainer().get(KEY_HOME, PersistentDataType.STRING);
        if (raw == null) {
            return null;
        }
        String[] parts = raw.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new Location(entity.getWorld(),
                    Double.parseDouble(parts[0]) + 0.5,
                    Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]) + 0.5);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Does nothing if the entity has no name or the name lacks the health part at its end.
     */
    public static void updateName(LivingEntity entity, double health) {
        Component name = entity.customName();
        if (name == null) {
            return;
        }
        String plain = LegacyComponentSerializer.legacySection().serialize(name);
        // The split falls where the health number begins. The serialiser drops a repeated §a, so
        // the number of a green display name has no §a of its own.
        String base = plain.replaceFirst(" (§a)?[0-9,]+§c❤$", "");
        // No match means there is no health tail, so the name is left unchanged.
        if (base.equals(plain)) {
            return;
        }
        // Puts the kept prefix back into the & form that spawn passed to Text.of.
        base = base.replace('§', '&');
        // Negative health is shown as 0.
        entity.customName(Text.of(base + " &a" + Text.comma(Math.max(0, health)) + "&c❤"));
    }
}
