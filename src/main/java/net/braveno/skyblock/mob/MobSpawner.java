/*
 * Keeps the zones stocked with custom mobs and holds them near where they appeared. A fixed table
 * maps each zone to the mob kinds it can hold. tick picks a random kind from the table of the
 * player's zone and hands its stats to CustomMob.spawn at a spot found by randomSpawnNear.
 * containMobs later walks the live custom mobs, sending strays back to the home that spawn stored
 * and removing those with no player near. definitionOf looks a kind up by the id stamped on the
 * entity.
 */
package net.braveno.skyblock.mob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.world.Zone;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public final class MobSpawner {

    /**
     * One spawnable mob kind. tick passes every field except the three drop fields to
     * CustomMob.spawn; callers reach the drop fields through definitionOf.
     */
    public record MobDef(String id, String display, EntityType type, int level,
                         double health, double damage, double combatXp,
                         String dropItem, int dropMin, int dropMax) {
    }

    /**
     * Filled once in the static block below, with an immutable list per zone; a zone with no entry
     * gets no spawns from tick.
     */
    private static final Map<Zone, List<MobDef>> TABLES = new HashMap<>();

    static {
        TABLES.put(Zone.HUB, List.of(
                new MobDef("ZOMBIE", "&cZombie", EntityType.ZOMBIE, 1, 100, 20, 4, "Rotten Flesh", 1, 3),
                new MobDef("SKELETON", "&cSkeleton", EntityType.SKELETON, 1, 100, 25, 4, "Bone", 1, 3),
                new MobDef("SPIDER", "&cSpider", EntityType.SPIDER, 2, 120, 25, 5, "String", 1, 3),
                new MobDef("ENDERMAN", "&5Enderman", EntityType.ENDERMAN, 10, 500, 70, 25, "Ender Pearl", 1, 1),
                new MobDef("CREEPER", "&aCreeper", EntityType.CREEPER, 3, 120, 40, 6, "Gunpowder", 1, 2)));

        TABLES.put(Zone.THE_BARN, List.of(
                new MobDef("COW", "&fCow", EntityType.COW, 1, 50, 5, 1, "Leather", 1, 2),
                new MobDef("PIG", "&dPig", EntityType.PIG, 1, 50, 5, 1, "Porkchop", 1, 3),
                new MobDef("CHICKEN", "&fChicken", EntityType.CHICKEN, 1, 40, 4, 1, "Feather", 1, 2),
                new MobDef("SHEEP", "&fSheep", EntityType.SHEEP, 1, 50, 5, 1, "White Wool", 1, 1),
                new MobDef("RABBIT", "&6Rabbit", EntityType.RABBIT, 1, 40, 4, 1, "Rabbit Hide", 1, 1)));

        TABLES.put(Zone.SPIDERS_DEN, List.of(
                new MobDef("DASHER_SPIDER", "&cDasher Spider", EntityType.SPIDER, 6, 400, 65, 12, "String", 1, 3),
                new MobDef("WEAVER_SPIDER", "&cWeaver Spider", EntityType.CAVE_SPIDER, 5, 300, 60, 10, "String", 1, 3),
                new MobDef("SPLITTER_SPIDER", "&cSplitter Spider", EntityType.SPIDER, 8, 750, 90, 18, "Spider Eye", 1, 2),
                new MobDef("VORACIOUS_SPIDER", "&cVoracious Spider", EntityType.CAVE_SPIDER, 7, 500, 75, 15, "String", 2, 4)));

        TABLES.put(Zone.GOLD_MINE, List.of(
                new MobDef("MINER_ZOMBIE", "&cMiner Zombie", EntityType.ZOMBIE, 4, 250, 40, 8, "Rotten Flesh", 1, 3),
                new MobDef("MINER_SKELETON", "&cMiner Skeleton", EntityType.SKELETON, 4, 250, 45, 8, "Bone", 1, 3),
                new MobDef("GHOST", "&7Ghost", EntityType.ZOMBIE, 12, 700, 100, 30, "Bone", 1, 2)));

        TABLES.put(Zone.DEEP_CAVERNS, List.of(
                new MobDef("LAPIS_ZOMBIE", "&9Lapis Zombie", EntityType.ZOMBIE, 9, 450, 60, 20, "Lapis Lazuli", 1, 4),
                new MobDef("REDSTONE_PIGMAN", "&cRedstone Pigman", EntityType.ZOMBIFIED_PIGLIN, 11, 600, 80, 25, "Redstone", 2, 5),
                new MobDef("EMERALD_SLIME", "&aEmerald Slime", EntityType.SLIME, 10, 500, 70, 22, "Emerald", 1, 2),
                new MobDef("DIAMOND_SKELETON", "&bDiamond Skeleton", EntityType.SKELETON, 13, 800, 110, 35, "Diamond", 1, 2),
                new MobDef("SNEAKY_CREEPER", "&aSneaky Creeper", EntityType.CREEPER, 12, 700, 95, 30, "Gunpowder", 1, 3)));

        // These health values exceed the 1024 cap that CustomMob.spawn puts on the attribute, so
        // only the stored max health carries the full figure.
        TABLES.put(Zone.THE_END, List.of(
                new MobDef("ZEALOT", "&5Zealot", EntityType.ENDERMAN, 55, 13000, 350, 500, "Ender Pearl", 1, 2),
                new MobDef("OBSIDIAN_DEFENDER", "&5Obsidian Defender", EntityType.ENDERMAN, 45, 25000, 400, 400, "Obsidian", 1, 3),
                new MobDef("WATCHER", "&5Watcher", EntityType.ENDERMAN, 60, 20000, 500, 600, "Ender Pearl", 2, 4)));

        TABLES.put(Zone.CRIMSON_ISLE, List.of(
                new MobDef("BLAZE", "&6Blaze", EntityType.BLAZE, 20, 1200, 150, 60, "Blaze Rod", 1, 2),
                new MobDef("MAGMA_CUBE", "&cMagma Cube", EntityType.MAGMA_CUBE, 18, 1000, 130, 50, "Magma Cream", 1, 2),
                new MobDef("WITHER_SKELETON", "&8Wither Skeleton", EntityType.WITHER_SKELETON, 25, 2000, 200, 90, "Bone", 1, 3),
                new MobDef("GHAST", "&fGhast", EntityType.GHAST, 22, 1500, 180, 70, "Ghast Tear", 1, 1)));

        TABLES.put(Zone.THE_PARK, List.of(
                new MobDef("WOLF", "&7Wolf", EntityType.WOLF, 15, 800, 100, 40, "Bone", 1, 2),
                new MobDef("HOWLING_SPIRIT", "&bHowling Spirit", EntityType.WOLF, 22, 1500, 160, 70, "Bone", 2, 3)));

        TABLES.put(Zone.MUSHROOM_DESERT, List.of(
                new MobDef("MUSHROOM_COW", "&cMushroom Cow", EntityType.MOOSHROOM, 5, 200, 30, 8, "Red Mushroom", 1, 3),
                new MobDef("SAND_GIANT", "&eSand Giant", EntityType.HUSK, 14, 900, 120, 45, "Sand", 2, 5),
                new MobDef("HUSK", "&eHusk", EntityType.HUSK, 6, 300, 45, 12, "Rotten Flesh", 1, 3)));

        TABLES.put(Zone.DWARVEN_MINES, List.of(
                new MobDef("GOBLIN", "&2Goblin", EntityType.ZOMBIE, 30, 3000, 250, 120, "Mithril", 1, 3),
                new MobDef("ICE_WALKER", "&bIce Walker", EntityType.STRAY, 28, 2500, 220, 110, "Ice", 1, 3),
                new MobDef("TREASURE_HOARDER", "&6Treasure Hoarder", EntityType.PILLAGER, 32, 3500, 280, 140, "Gold Ingot", 1, 4)));
        TABLES.put(Zone.JERRYS_WORKSHOP, List.of(
                new MobDef("SNOWMAN", "&fMr. Snowman", EntityType.SNOW_GOLEM, 8, 400, 50, 15, "Snowball", 2, 5),
                new MobDef("SLEIGH_ZOMBIE", "&cScared Zombie", EntityType.ZOMBIE, 7, 350, 45, 14, "Rotten Flesh", 1, 3)));

        TABLES.put(Zone.CRYSTAL_HOLLOWS, List.of(
                new MobDef("BUTTERFLY", "&dButterfly", EntityType.BAT, 35, 4000, 300, 160, "Amethyst Shard", 1, 3),
                new MobDef("YOG", "&6Yog", EntityType.MAGMA_CUBE, 38, 4500, 330, 180, "Magma Cream", 1, 3),
                new MobDef("BOSS_CORLEONE", "&5Bal", EntityType.MAGMA_CUBE, 50, 12000, 500, 400, "Diamond", 2, 6)));

        TABLES.put(Zone.THE_FARMING_ISLANDS, List.of(
                new MobDef("PEST_MITE", "&8Mite", EntityType.SILVERFISH, 3, 150, 25, 5, "Wheat", 1, 3),
                new MobDef("PEST_SLUG", "&2Slug", EntityType.SLIME, 4, 200, 30, 7, "Slimeball", 1, 2)));
    }

    private final SkyblockPlugin plugin;
    private final Random random = new Random();

    /**
     * A custom mob more than 28 blocks from its home, measured in three dimensions, is sent back
     * there.
     */
    private static final double LEASH_RADIUS = 28.0;
    /**
     * A custom mob with no player in its world within 80 blocks is removed.
     */
    private static final double DESPAWN_RADIUS = 80.0;

    public MobSpawner(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only worlds whose name starts with "sb_" are scanned, except the dungeon world, whose runs keep
     * their mobs until killed; non-custom entities and players are left alone.
     */
    public void containMobs() {
        for (World world : Bukkit.getWorlds()) {
            if (!world.getName().startsWith("sb_") || world.getName().equals("sb_dungeons")) {
                continue;
            }
            for (LivingEntity entity : world.getLivingEntities()) {
                if (entity instanceof Player || !CustomMob.isCustom(entity)) {
                    continue;
                }
                // Mobs tagged with a slayer owner skip every check below.
                if (entity.getPersistentDataContainer().has(CustomMob.KEY_SLAYER_OWNER, PersistentDataType.STRING)) {
                    continue;
                }
                // Without a readable home a mob can't be leashed, and it also escapes the despawn
                // test further down.
                Location home = CustomMob.home(entity);
                if (home == null) {
                    continue;
                }
                // Checked first: with a home at y 64, a mob at y 38.9 is below 39 and is put back.
                if (entity.getLocation().getY() < home.getY() - 25) {
                    entity.teleport(home);
                    continue;
                }
                // Squared distances avoid a square root: 28 squared is 784, so a mob 30 blocks
                // away (900) is sent home and its target cleared.
                if (entity.getLocation().distanceSquared(home) > LEASH_RADIUS * LEASH_RADIUS) {
                    entity.teleport(home);
                    if (entity instanceof Mob mob) {
                        mob.setTarget(null);
                    }
                    continue;
                }
                // A mob inside a zone's safe circle, measured on x and z only from the zone
                // centre, is sent home; a safe radius of 0 means no circle.
                Zone zone = plugin.worlds().zoneAt(entity.getLocation());
                if (zone != null && zone.safeRadius() > 0) {
                    double distanceFromCentre = Math.hypot(
                            entity.getLocation().getX() - zone.x(),
                            entity.getLocation().getZ() - zone.z());
                    if (distanceFromCentre < zone.safeRadius()) {
                        entity.teleport(home);
                        if (entity instanceof Mob mob) {
                            mob.setTarget(null);
                        }
                        continue;
                    }
                }
                // Only mobs that passed every check above reach this despawn test.
                boolean anyoneClose = false;
                for (Player player : world.getPlayers()) {
                    if (player.getLocation().distanceSquared(entity.getLocation()) < DESPAWN_RADIUS * DESPAWN_RADIUS) {
                        anyoneClose = true;
                        break;
                    }
                }
                if (!anyoneClose) {
                    entity.remove();
                }
            }
        }
    }

    public void tick() {
        // Each online player in a zone with a mob table is a separate spawn centre, so two players
        // standing together each trigger spawns.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Zone zone = plugin.worlds().zoneAt(player.getLocation());
            if (zone == null) {
                continue;
            }
            List<MobDef> table = TABLES.get(zone);
            if (table == null || table.isEmpty()) {
                continue;
            }
            // getNearbyEntities takes half-sizes, so this counts custom living mobs in an 80 by 40
            // by 80 box, bosses included, since spawnBoss sets an id too.
            long nearby = player.getWorld().getNearbyEntities(player.getLocation(), 40, 20, 40)
                    .stream()
                    .filter(entity -> entity instanceof LivingEntity living && CustomMob.isCustom(living))
                    .count();
            // The cap is checked once before the attempts, so a player with 13 mobs nearby can end
            // up with 16.
            if (nearby >= 14) {
                continue;
            }
            // Up to three mobs per player per call; an attempt with no spot is skipped, and each
            // success takes a uniformly random kind from the zone's table.
            for (int attempt = 0; attempt < 3; attempt++) {
                Location spawnAt = randomSpawnNear(player, zone);
                if (spawnAt == null) {
                    continue;
                }
                MobDef def = table.get(random.nextInt(table.size()));
                CustomMob.spawn(plugin, spawnAt, def.type(), def.id(), def.display(),
                        def.level(), def.health(), def.damage(), def.combatXp());
            }
        }
    }

    /**
     * Returns a spot 12 to just under 30 blocks from the player, or null after 30 failed tries.
     */
    private Location randomSpawnNear(Player player, Zone zone) {
        int safe = zone.safeRadius();
        for (int tries = 0; tries < 30; tries++) {
            // A random angle and distance pick a point on a ring; the int cast truncates toward
            // zero, so an offset of -0.7 becomes 0.
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 12 + random.nextDouble() * 18;
            int x = player.getLocation().getBlockX() + (int) (Math.cos(angle) * distance);
            int z = player.getLocation().getBlockZ() + (int) (Math.sin(angle) * distance);
            // The mob stands on the column's highest block; a column whose top is no more than one
            // above the world's minimum height is skipped.
            int y = player.getWorld().getHighestBlockYAt(x, z);
            if (y <= player.getWorld().getMinHeight() + 1) {
                continue;
            }
            if (safe > 0) {
                double dx = x - zone.x();
                double dz = z - zone.z();
                // With a safe radius of 20, a point 15 blocks from the centre (225 below 400) is
                // rejected.
                if (dx * dx + dz * dz < (double) safe * safe) {
                    continue;
                }
            }
            Location location = new Location(player.getWorld(), x + 0.5, y + 1, z + 0.5);
            // Both the feet block and the block above must be air.
            if (location.getBlock().getType() != Material.AIR
                    || location.clone().add(0, 1, 0).getBlock().getType() != Material.AIR) {
                continue;
            }
            Material ground = location.clone().subtract(0, 1, 0).getBlock().getType();
            if (isBuilt(ground)) {
                continue;
            }
            return location;
        }
        return null;
    }

    private boolean isBuilt(Material material) {
        // Substring matching covers whole families, so OAK_PLANKS, WHITE_WOOL, GLASS_PANE and
        // SEA_LANTERN all count as built.
        String name = material.name();
        return name.contains("PLANKS") || name.contains("WOOL") || name.contains("GLASS")
                || name.contains("STAIRS") || name.contains("TERRACOTTA") || name.endsWith("_SLAB")
                || name.contains("LANTERN");
    }

    /**
     * Scans every zone table in turn; ids are unique across the tables, so at most one matches.
     * Ids made by spawnBoss, such as BOSS_ZOMBIE, appear in no table and give null.
     */
    public MobDef definitionOf(String id) {
        for (List<MobDef> table : TABLES.values()) {
            for (MobDef def : table) {
                if (def.id().equals(id)) {
                    return def;
                }
            }
        }
        return null;
    }
}
