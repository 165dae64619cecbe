/*
 * Runs dungeon sessions inside one shared void world, and loadWorld must succeed before start can
 * work. start reserves a fresh x-offset region, builds the rooms block by block, spawns their mobs
 * and schedules the boss, then teleports the player once the entrance chunk has loaded. Each Run
 * is reachable two ways: runsByPlayer finds a player's run for kill, death and boss events, while
 * the runs list is what tick walks to refresh boss bars. onBossKilled marks the run finished and
 * pays out through complete, which later sends each member to the hub via leave. leave and
 * handleQuit drop the run from the list once its last player is gone.
 */
package net.braveno.skyblock.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.island.VoidGenerator;
import net.braveno.skyblock.mob.CustomMob;
import net.braveno.skyblock.skill.Skill;
import net.braveno.skyblock.util.Text;
import net.braveno.skyblock.world.Zone;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Biome;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * The dungeon core: each run gets its own instance (an offset region of a shared
 * dungeon world), a generated room layout and a final boss.
 */
public final class DungeonManager {

    /** An active (or finished) dungeon run. */
    public static final class Run {
        private final DungeonFloor floor;
        /**
         * Holds the UUIDs of everyone in the run. start adds only the starting player, and leave
         * and handleQuit remove entries, discarding the run once this list is empty.
         */
        private final List<UUID> players = new ArrayList<>();
        /**
         * Class chosen per player, filled by start alongside players. classOf returns null for a
         * UUID that is not in the run.
         */
        private final Map<UUID, DungeonClass> classes = new HashMap<>();
        private final Location origin; // start of the instance region
        /**
         * Captured when the Run is built, which start does just before generating, so elapsed time
         * includes generation and the chunk-load wait.
         */
        private final long startedAt = System.currentTimeMillis();
        /**
         * Advanced once per four mob kills by onMobKilled and forced to the floor's room count by
         * onBossKilled, so it tracks kills rather than rooms actually entered.
         */
        private int roomsCleared;
        private int mobsKilled;
        private int deaths;
        /**
         * Null until spawnBoss succeeds 40 ticks after generation. isBossOf and tick both treat
         * null as no boss.
         */
        private LivingEntity boss;
        /**
         * Created together with the boss, and stays null if the boss spawn returned null.
         */
        private BossBar bar;
        /**
         * Set once by onBossKilled so that a second boss-kill event cannot pay out twice.
         */
        private boolean finished;

        Run(DungeonFloor floor, Location origin) {
            this.floor = floor;
            this.origin = origin;
        }

        public DungeonFloor floor() {
            return floor;
        }

        public List<UUID> players() {
            return players;
        }

        public Location origin() {
            return origin;
        }

        /** Where the run's players enter: inside the entrance room. */
        public Location entrance() {
            // The entrance room is 13 by 13, starting at origin's z and centred on its x. Adding
            // 6.5 on z and 0.5 on x puts the player in the middle of the centre block, one block
            // above the floor shell.
            return origin.clone().add(0.5, 1, 6.5);
        }

        public int roomsCleared() {
            return roomsCleared;
        }

        public int mobsKilled() {
            return mobsKilled;
        }

        public int deaths() {
            return deaths;
        }

        public boolean finished() {
            return finished;
        }

        public DungeonClass classOf(UUID player) {
            return classes.get(player);
        }

        /**
         * Whole seconds, truncated by integer division.
         */
        public long elapsedSeconds() {
            return (System.currentTimeMillis() - startedAt) / 1000;
        }

        /** A 0-330 score: room clears, deaths, completion speed and mobs killed. */
        public int score() {
            // Percentage of rooms cleared, capped at 100; for example, 3 of F1's 5 rooms gives 300
            // / 5 = 60. The max(1, ...) guard keeps the divisor positive.
            int completion = Math.min(100, roomsCleared * 100 / Math.max(1, floor.roomCount()));
            // Loses 20 per death and reaches 0 at five deaths.
            int skill = Math.max(0, 100 - deaths * 20);
            // Loses one point per 6 seconds, so 180 seconds gives 70 and 600 seconds or more gives
            // 0.
            int speed = (int) Math.max(0, 100 - elapsedSeconds() / 6);
            // One point per four kills, capped at 30, so 40 kills gives 10.
            int bonus = Math.min(30, mobsKilled / 4);
            // Worked example: a finished F1 run has completion 100; with one death (80), 180
            // seconds (70) and 40 kills (10) it sums to 260.
            return completion + skill + speed + bonus;
        }

        /** S+ / S / A / B / C / D grades by score. */
        public String grade() {
            // Thresholds are checked from the highest down and the first match wins, so 260 falls
            // through to the 240 check and yields A. The returned strings hold ampersand colour
            // codes and are passed to Text.of by complete.
            int score = score();
            if (score >= 300) {
                return "&6&lS+";
            }
            if (score >= 270) {
                return "&6&lS";
            }
            if (score >= 240) {
                return "&a&lA";
            }
            if (score >= 200) {
                return "&e&lB";
            }
            if (score >= 160) {
                return "&c&lC";
            }
            return "&4&lD";
        }
    }

    /**
     * Distance in blocks between instance origins along x. Rooms extend along z, and the widest
     * piece, the 31-block boss arena, spans 15 blocks either side of x, so neighbouring instances
     * do not overlap.
     */
    private static final int INSTANCE_SPACING = 400;

    private final SkyblockPlugin plugin;
    /**
     * Maps each player to their run. An entry exists from start until leave or handleQuit.
     */
    private final Map<UUID, Run> runsByPlayer = new HashMap<>();
    /**
     * Every run that still holds players, including finished runs waiting for their delayed leave;
     * tick iterates this list.
     */
    private final List<Run> runs = new ArrayList<>();
    private final Random random = new Random();
    private World world;
    /**
     * Only ever incremented, so each started run gets a new region index and regions are not
     * reused.
     */
    private int nextInstance;

    public DungeonManager(SkyblockPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reuses the world if it is already loaded, otherwise creates it with a void generator. If
     * creation fails, world stays null and start refuses new runs.
     */
    public void loadWorld() {
        world = Bukkit.getWorld("sb_dungeons");
        if (world != null) {
            return;
        }

        world = new WorldCreator("sb_dungeons")
                .generator(new VoidGenerator(Biome.DEEP_DARK))
                .environment(World.Environment.NORMAL)
                .generateStructures(false)
                .createWorld();

        if (world == null) {
            plugin.getLogger().severe("Failed to create the dungeon world!");
            return;
        }

        world.setGameRule(GameRule.DO_MOB_SPAWNING, false); // a manager spawns & controls every mob
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        world.setGameRule(GameRule.KEEP_INVENTORY, true);
        world.setGameRule(GameRule.MOB_GRIEFING, false);
        // 18000 is midnight on Minecraft's day clock, and the disabled daylight cycle keeps it
        // there.
        world.setTime(18000);
    }

    /**
     * Null when the player has no run.
     */
    public Run runOf(Player player) {
        return runsByPlayer.get(player.getUniqueId());
    }

    /** Starts a dungeon run for a player in a new instance region. */
    public boolean start(Player player, DungeonFloor floor, DungeonClass chosenClass) {
        // Fetched before the checks because the level check needs it.
        PlayerData data = plugin.players().get(player);

        // A player can be in one run at a time, since runsByPlayer maps each UUID to a single run.
        if (runsByPlayer.containsKey(player.getUniqueId())) {
            player.sendMessage(Text.of("&cYou're already in a dungeon!"));
            return false;
        }
        int level = data.skillLevel(Skill.CATACOMBS);
        if (level < floor.requiredLevel()) {
            player.sendMessage(Text.of("&cYou need Catacombs level &e" + floor.requiredLevel()
                    + " &cto enter " + floor.display() + "!"));
            return false;
        }
        if (world == null) {
            player.sendMessage(Text.of("&cThe dungeon world isn't ready."));
            return false;
        }

        // Post-increment gives the first run's origin x = 0, the second x = 400, and so on, all at
        // y = 64 and z = 0.
        Location origin = new Location(world, nextInstance++ * INSTANCE_SPACING, 64, 0);
        Run run = new Run(floor, origin);
        // The run is registered in both structures before generate, so tick and the event handlers
        // can see it as soon as its mobs and boss exist.
        run.players.add(player.getUniqueId());
        run.classes.put(player.getUniqueId(), chosenClass);
        runs.add(run);
        runsByPlayer.put(player.getUniqueId(), run);

        // Building and room-mob spawning happen synchronously here; only the boss spawn is
        // deferred.
        generate(run);

        Location spawn = run.entrance();
        // getChunkAtAsync's future may complete off the main thread, so the teleport and messages
        // are rescheduled onto it with runTask.
        world.getChunkAtAsync(spawn).thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
            player.teleport(spawn);
            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("  &6&lTHE CATACOMBS &8- &e" + floor.display()));
            player.sendMessage(Text.of("   &7Class: &a" + chosenClass.display()));
            player.sendMessage(Text.of("   &7Boss: &c" + floor.bossName()));
            player.sendMessage(Text.of("   &7Clear every room, then face the boss."));
            player.sendMessage(Text.of(""));
            player.playSound(spawn, Sound.BLOCK_PORTAL_TRAVEL, 1f, 0.6f);
        }));
        return true;
    }

    /** Builds the dungeon: a chain of rooms ending in a boss arena. */
    private void generate(Run run) {
        Location origin = run.origin;
        int x = origin.getBlockX();
        int y = origin.getBlockY();
        int z = origin.getBlockZ();

        // Entrance room
        room(x, y, z, 13, 6, 13, Material.DEEPSLATE_BRICKS);
        // The entrance is 13 deep, so the first corridor starts at z + 13, past its far edge.
        int corridorZ = z + 13;

        // Each iteration advances corridorZ by 23. With z = 0, the first corridor covers z 12 to
        // 21, the room spans 21 to 35, mobs spawn at z 28.5, and the next corridor starts at 36 -
        // 1 = 35, which is the room's far wall.
        for (int i = 0; i < run.floor.roomCount(); i++) {
            // Each corridor is built after the room it leads to and runs through the walls at both
            // ends, leaving a doorway in each.
            room(x, y, corridorZ + 8, 15, 7, 15, Material.DEEPSLATE_BRICKS);
            corridor(x, y, corridorZ - 1, 10);
            // After adding 8, corridorZ sits on the room's near wall, so adding 7.5 reaches its
            // middle. The later 15 moves past the room's 15-block depth.
            corridorZ += 8;
            // spawn a pack of mobs in the room centre
            spawnRoomMobs(run,
                    new Location(world, x + 0.5, y + 1, corridorZ + 7.5),
                    i);
            corridorZ += 15;
        }

        // Final corridor + boss arena
        bossArena(run, x, y, corridorZ + 10);
        // Built after the arena, so its 12 blocks run from the last room's far wall to the arena's
        // near wall at corridorZ + 10, cutting doorways through both.
        corridor(x, y, corridorZ - 1, 12);
    }

    /** Hollows out a room of the given size with the given walls and lighting. */
    private void room(int x, int y, int z, int width, int height, int depth, Material wall) {
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < depth; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    // Any block on an outer face becomes wall and the rest becomes air, so calling
                    // room over existing blocks also clears the interior.
                    boolean shell = dx == 0 || dz == 0 || dx == width - 1 || dz == depth - 1
                            || dy == 0 || dy == height - 1;
                    Material m;
                    if (!shell) {
                        m = Material.AIR;
                    } else {
                        // vary wall blocks for texture
                        m = random.nextDouble() < 0.16
                                ? Material.CRACKED_DEEPSLATE_BRICKS
                                : wall;
                    }
                    // Subtracting width / 2 centres odd widths on x (13 gives x - 6 to x + 6),
                    // while z runs from z to z + depth - 1. Physics updates are skipped for each
                    // block set.
                    world.getBlockAt(x + dx - width / 2, y + dy, z + dz).setType(m, false);
                }
            }
        }
        // sea lanterns just below the ceiling
        for (int dx = 2; dx < width - 2; dx += 4) {
            for (int dz = 2; dz < depth - 2; dz += 4) {
                world.getBlockAt(x + dx - width / 2, y + height - 2, z + dz)
                        .setType(Material.SEA_LANTERN, false);
            }
        }
    }

    /** A small corridor connecting rooms. */
    private void corridor(int x, int y, int z, int length) {
        // Each slice along z is 5 wide and 5 tall around a 3-by-3 air opening. The lantern on
        // every fourth slice sits in the top air row, at dz 0, 4 and 8 for a length of 10.
        for (int dz = 0; dz < length; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = 0; dy < 5; dy++) {
                    // No wall is placed across z, so both ends stay open and carve through
                    // whatever wall they overlap.
                    boolean shell = Math.abs(dx) == 2 || dy == 0 || dy == 4;
                    world.getBlockAt(x + dx, y + dy, z + dz)
                            .setType(shell ? Material.DEEPSLATE_TILES : Material.AIR, false);
                }
            }
            if (dz % 4 == 0) {
                world.getBlockAt(x, y + 3, z + dz).setType(Material.SOUL_LANTERN, false);
            }
        }
    }

    private void bossArena(Run run, int x, int y, int z) {
        room(x, y, z, 31, 12, 31, Material.POLISHED_DEEPSLATE);
        // The arena is 31 by 12 by 31, so +15.5 on z is its centre column. The boss appears there
        // 40 ticks after the arena is built.
        Location bossSpot = new Location(world, x + 0.5, y + 1, z + 15.5);
        // spawn the boss after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> spawnBoss(run, bossSpot), 40L);
    }

    private void spawnRoomMobs(Run run, Location centre, int roomIndex) {
        // Later rooms hold more mobs: room index 0 has 3, and index 4 has 7.
        int count = 3 + roomIndex;
        // Health scales with the floor number and rises 15% per room. On F2, room index 2 gets 500
        // * 3 * 1.3 = 1950 health and 60 * 3 = 180 damage.
        double health = 500 * (run.floor.number() + 1) * (1 + roomIndex * 0.15);
        double damage = 60 * (run.floor.number() + 1);
        for (int i = 0; i < count; i++) {
            // Each mob lands at a random offset of -4 to 4 blocks on x and z, inside the 13-block
            // interior of a 15-wide room.
            Location spot = centre.clone().add(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            // The four types are equally likely, and the floor's bossType plays no part.
            EntityType type = switch (random.nextInt(4)) {
                case 0 -> EntityType.ZOMBIE;
                case 1 -> EntityType.SKELETON;
                case 2 -> EntityType.SPIDER;
                default -> EntityType.WITHER_SKELETON;
            };
            // Level is 20 plus 10 per floor number, so 40 on F2. The last argument is health / 40,
            // which is 48.75 in that example.
            CustomMob.spawn(plugin, spot, type, "DUNGEON_MOB", "&cLost Adventurer",
                    20 + run.floor.number() * 10, health, damage, health / 40);
        }
    }

    private void spawnBoss(Run run, Location spot) {
        DungeonFloor floor = run.floor;
        LivingEntity boss = CustomMob.spawnBoss(plugin, spot, floor.bossType(),
                "&c&l" + floor.bossName(), floor.bossHealth(), floor.bossDamage());
        // If spawning fails, the run keeps a null boss and gets no bar, so tick skips it and
        // isBossOf does not match.
        if (boss == null) {
            return;
        }
        run.boss = boss;
        // a boss bar showing its health
        run.bar = Bukkit.createBossBar(floor.bossName(), BarColor.RED, BarStyle.SEGMENTED_20, new BarFlag[0]);
        for (UUID uuid : run.players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                run.bar.addPlayer(p);
            }
        }
    }

    /** Records a killed dungeon mob. */
    public void onMobKilled(Player player) {
        Run run = runsByPlayer.get(player.getUniqueId());
        if (run == null) {
            return;
        }
        // Kills count toward roomsCleared in steps of four, so the 8th kill brings it to 2
        // whichever room the mob was in. score caps the resulting completion at 100.
        run.mobsKilled++;
        if (run.mobsKilled % 4 == 0) {
            run.roomsCleared++;
        }
    }

    /** True when the killed entity is the player's dungeon boss. */
    public boolean isBossOf(Player player, LivingEntity entity) {
        Run run = runsByPlayer.get(player.getUniqueId());
        // Compared with equals against the stored entity, so only the boss of the player's own run
        // matches.
        return run != null && run.boss != null && run.boss.equals(entity);
    }

    /** Completes the run when the boss dies. */
    public void onBossKilled(Player player) {
        Run run = runsByPlayer.get(player.getUniqueId());
        if (run == null || run.finished) {
            return;
        }
        // Flagged before complete so any further boss-kill event stops at the guard above. Forcing
        // roomsCleared to the full count gives completion 100 in score.
        run.finished = true;
        run.roomsCleared = run.floor.roomCount();
        complete(run);
    }

    public boolean inDungeon(Player player) {
        return runsByPlayer.containsKey(player.getUniqueId());
    }

    /** Records a player death in their run. */
    public void onPlayerDeath(Player player) {
        Run run = runsByPlayer.get(player.getUniqueId());
        if (run != null) {
            // Counted only while the player is mapped to a run; each death costs 20 score.
            run.deaths++;
        }
    }

    /** Finishes a run successfully and hands out Catacombs XP and coins. */
    private void complete(Run run) {
        // Pays each run member who is online at this moment; offline members are skipped.
        for (UUID uuid : run.players) {
            Player player = Bukkit.getPlayer(uuid);
            if (player == null) {
                continue;
            }
            PlayerData data = plugin.players().get(player);
            // XP is the floor reward plus twice the score, for example 100 + 2 * 260 = 620 on F1.
            int xp = run.floor.xpReward() + run.score() * 2;
            // The level before the XP is kept so the message below can report a level-up.
            int before = data.skillLevel(Skill.CATACOMBS);
            // When addSkillXp returns a positive value, the coin reward for the new Catacombs
            // level is added on top.
            if (data.addSkillXp(Skill.CATACOMBS, xp) > 0) {
                data.addCoins(Skill.CATACOMBS.coinReward(data.skillLevel(Skill.CATACOMBS)));
            }
            // Coins are eight times the floor's XP reward, 800 on F1, regardless of score.
            double coins = run.floor.xpReward() * 8.0;
            data.addCoins(coins);

            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("               &6&lDUNGEON CLEARED!"));
            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("  &7Floor: &e" + run.floor.display()));
            player.sendMessage(Text.of("  &7Time: &e" + run.elapsedSeconds() + "s"));
            player.sendMessage(Text.of("  &7Mobs killed: &e" + run.mobsKilled));
            player.sendMessage(Text.of("  &7Deaths: &e" + run.deaths));
            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("  &7Score: &e" + run.score() + " &7Grade: " + run.grade()));
            player.sendMessage(Text.of(""));
            player.sendMessage(Text.of("  &a&lREWARDS"));
            player.sendMessage(Text.of("    &8+ &b" + Text.comma(xp) + " Catacombs XP"));
            player.sendMessage(Text.of("    &8+ &6" + Text.comma(coins) + " coins"));
            if (data.skillLevel(Skill.CATACOMBS) > before) {
                player.sendMessage(Text.of("    &8+ &d&lCATACOMBS LEVEL "
                        + data.skillLevel(Skill.CATACOMBS)));
            }
            player.sendMessage(Text.of(""));
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            plugin.statEngine().recompute(player);

            // return them to the hub after a moment
            Bukkit.getScheduler().runTaskLater(plugin, () -> leave(player), 100L);
        }
        // Hides the bar from everyone once all members are paid, while the run itself stays
        // registered until the delayed leave calls remove its players.
        if (run.bar != null) {
            run.bar.removeAll();
        }
    }

    /** Returns a player to the dungeon hub and closes their run. */
    public void leave(Player player) {
        // Removing the map entry first means a repeated leave finds no run and only teleports
        // again.
        Run run = runsByPlayer.remove(player.getUniqueId());
        if (run != null) {
            run.players.remove(player.getUniqueId());
            // The last member out hides the bar and drops the run from runs, so tick stops
            // visiting it.
            if (run.players.isEmpty()) {
                if (run.bar != null) {
                    run.bar.removeAll();
                }
                runs.remove(run);
            }
        }
        // The teleport happens even when the player had no run.
        player.teleport(plugin.worlds().spawnOf(Zone.DUNGEON_HUB));
        player.sendMessage(Text.of("&7You left the dungeon."));
    }

    public void handleQuit(Player player) {
        // Unlike leave, this sends no teleport or message, and when the last member quits it also
        // removes a boss that is still alive.
        Run run = runsByPlayer.remove(player.getUniqueId());
        if (run == null) {
            return;
        }
        run.players.remove(player.getUniqueId());
        if (run.bar != null) {
            // Only the quitting player is taken off the bar, so the remaining members still see
            // it.
            run.bar.removePlayer(player);
        }
        if (run.players.isEmpty()) {
            if (run.bar != null) {
                run.bar.removeAll();
            }
            if (run.boss != null && !run.boss.isDead()) {
                run.boss.remove();
            }
            runs.remove(run);
        }
    }

    /** Ticks boss bar progress. Called from the main tick loop. */
    public void tick() {
        // Skips runs with no bar, no boss or a dead boss, so a run's bar stops updating once its
        // boss dies.
        for (Run run : runs) {
            if (run.bar == null || run.boss == null || run.boss.isDead()) {
                continue;
            }
            AttributeInstance attr = run.boss.getAttribute(Attribute.MAX_HEALTH);
            // A missing or non-positive max health is skipped so that the division below never
            // divides by zero.
            if (attr == null || attr.getValue() <= 0) {
                continue;
            }
            double max = attr.getValue();
            // BossBar.setProgress rejects values outside 0 to 1, so the ratio is clamped. For
            // example, 2,000,000 of F7's 8,000,000 gives 0.25 and a title ending in 25%.
            run.bar.setProgress(Math.max(0, Math.min(1, run.boss.getHealth() / max)));
            run.bar.setTitle(Text.strip("\u00a7c" + run.floor.bossName()) + " \u2014 "
                    + Math.round(run.boss.getHealth() / max * 100) + "%");
        }
    }
}
