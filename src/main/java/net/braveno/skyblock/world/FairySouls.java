/*
 * Scatters a fixed number of souls per zone onto the world surface, using offsets seeded from the
 * zone name so the same terrain yields the same spots. All souls live in one shared list whose
 * index is also the soul id, and player data stores collected ids against it. placeAll clears and
 * refills that list, so it must run before tickParticles or checkPickup can find anything. Any
 * change to zone order or counts renumbers ids that players already hold.
 */
package net.braveno.skyblock.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.item.Stat;
import net.braveno.skyblock.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Hunt for the hidden fairy souls scattered across the public islands.
 *
 * <p>Positions are deterministic (seeded per zone), so they stay put across
 * restarts.
 */
public final class FairySouls {

    /** One placed soul. */
    public record Soul(int id, String zone, Location location) {}

    /** Souls hidden per zone. */
    private static final Object[][] ZONE_COUNTS = {
        {"Hub", 79}, {"The Farming Islands", 20}, {"Spider's Den", 15},
        {"The End", 12}, {"Crimson Isle", 26}, {"Deep Caverns", 10},
        {"Dungeon Hub", 5}, {"Gold Mine", 9}, {"Dwarven Mines", 22},
        {"The Park", 11}, {"Jerry's Workshop", 8},
    };

    /**
     * Sums every zone's count (217 here), including zones without a Zone mapping or whose souls
     * could not all be placed, so this can exceed the number actually placed.
     */
    private static final int TOTAL = computeTotal();

    private static int computeTotal() {
        int sum = 0;
        for (Object[] z : ZONE_COUNTS) sum += (int) z[1];
        return sum;
    }

    public static int total() {
        return TOTAL;
    }

    private final SkyblockPlugin plugin;
    /**
     * Each soul's id is the list size when it was added, so id always equals its index here.
     */
    private final List<Soul> souls = new ArrayList<>();

    public FairySouls(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    public List<Soul> souls() { return souls; }

    /** Place the souls of every known zone in the world. */
    public void placeAll(World world) {
        souls.clear();
        for (Object[] z : ZONE_COUNTS) {
            String zone = (String) z[0];
            Zone info = zoneFor(zone);
            if (info == null) continue;
            // Souls spread over 85% of the zone radius, truncated: a radius of 200 gives 170.
            placeIn(world, zone, info.x(), info.z(), (int) (info.radius() * 0.85));
        }
        plugin.getLogger().info("Placed " + souls.size() + " fairy souls across the public islands.");
    }

    private static Zone zoneFor(String name) {
        return switch (name) {
            case "Hub" -> Zone.HUB;
            case "The Farming Islands" -> Zone.THE_FARMING_ISLANDS;
            case "Spider's Den" -> Zone.SPIDERS_DEN;
            case "The End" -> Zone.THE_END;
            case "Crimson Isle" -> Zone.CRIMSON_ISLE;
            case "Deep Caverns" -> Zone.DEEP_CAVERNS;
            case "Dungeon Hub" -> Zone.DUNGEON_HUB;
            case "Gold Mine" -> Zone.GOLD_MINE;
            case "Dwarven Mines" -> Zone.DWARVEN_MINES;
            case "The Park" -> Zone.THE_PARK;
            case "Jerry's Workshop" -> Zone.JERRYS_WORKSHOP;
            default -> null;
        };
    }

    /** Scatter a zone's souls, snapping each to the island's real surface. */
    public void placeIn(World world, String zone, int cx, int cz, int radius) {
        int count = 0;
        // Counts are looked up by name; a name missing from ZONE_COUNTS places nothing.
        for (Object[] z : ZONE_COUNTS) if (z[0].equals(zone)) { count = (int) z[1]; break; }
        if (count == 0) return;
        // The seed comes from the zone name's hash, so every run draws the same sequence of
        // offsets.
        Random rnd = new Random(zone.hashCode());
        int placed = 0;
        int attempts = 0;
        // Tries are capped at 60 per wanted soul (20 souls gives 1200), so a zone with little
        // surface can end up with fewer souls than its count.
        while (placed < count && attempts < count * 60) {
            attempts++;
            // nextInt(2r+1) - r gives offsets from -r to r inclusive; radius 0 puts every try on
            // the centre, and a negative radius makes nextInt throw.
            int x = cx + rnd.nextInt(radius * 2 + 1) - radius;
            int z = cz + rnd.nextInt(radius * 2 + 1) - radius;
            int y = world.getHighestBlockYAt(x, z);
            // Rejects columns whose highest block sits at or just above the world floor, i.e.
            // empty columns.
            if (y <= world.getMinHeight() + 1) continue;
            // Centres the soul on the block, 1.5 above the top block.
            Location loc = new Location(world, x + 0.5, y + 1.5, z + 0.5);
            souls.add(new Soul(souls.size(), zone, loc));
            placed++;
        }
    }

    /** Ambient glow for every uncollected soul within view of a player. */
    public void tickParticles() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData data = plugin.players().get(p);
            for (Soul s : souls) {
                if (!s.location().getWorld().equals(p.getWorld())) continue;
                // 400 is 20 blocks squared.
                if (s.location().distanceSquared(p.getLocation()) > 400) continue;
                if (data.fairySouls().contains(s.id())) continue;
                p.spawnParticle(Particle.HAPPY_VILLAGER, s.location(), 3, 0.2, 0.3, 0.2, 0);
                p.spawnParticle(Particle.END_ROD, s.location(), 1, 0.1, 0.1, 0.1, 0);
            }
        }
    }

    /** Collect the first uncollected soul within reach of a player, if any. */
    public void checkPickup(Player p) {
        PlayerData data = plugin.players().get(p);
        for (Soul s : souls) {
            if (data.fairySouls().contains(s.id())) continue;
            if (!s.location().getWorld().equals(p.getWorld())) continue;
            // 4 is 2 blocks squared, so the pickup reach is two blocks.
            if (s.location().distanceSquared(p.getLocation()) > 4) continue;
            data.collectFairySoul(s.id());
            int have = data.fairySoulsCollected();
            p.sendMessage(Text.of("&d&lSOUL! &fYou found a &dFairy Soul&f! &7("
                    + have + "/" + TOTAL + ")"));
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
            p.spawnParticle(Particle.HEART, s.location(), 8, 0.4, 0.4, 0.4, 0);
            // Stops after one soul, so each call collects at most one.
            return;
        }
    }

    /**
     * Flat stat bonus earned from collected souls: a small amount every 5 souls.
     * Returns the total for one stat.
     */
    public static double bonus(Stat stat, int collected) {
        // Integer division: 17 souls give 3 tiers, which is 9 health.
        int tiers = collected / 5;
        return switch (stat) {
            case HEALTH -> tiers * 3.0;
            case DEFENSE, STRENGTH -> tiers * 1.0;
            case INTELLIGENCE -> tiers * 2.0;
            case SPEED -> tiers * 0.4;
            default -> 0;
        };
    }
}
