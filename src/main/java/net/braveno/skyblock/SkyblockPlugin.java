/*
 * Serves as the plugin's entry point and the single place where its managers are created and
 * looked up. onEnable builds every manager in a fixed order, loads the worlds, registers listeners
 * and commands, and then schedules the repeating jobs. Other code reaches the managers through the
 * static get() and the accessors below. Each timer job is wrapped by guarded, so a thrown
 * Exception is logged with the task's name instead of escaping. onDisable saves markets, minions
 * and profiles, checking each manager for null first.
 */
package net.braveno.skyblock;

import java.util.List;
import java.util.logging.Level;

import net.braveno.skyblock.collection.CollectionManager;
import net.braveno.skyblock.combat.AbilityListener;
import net.braveno.skyblock.combat.StatEngine;
import net.braveno.skyblock.command.SkyblockCommands;
import net.braveno.skyblock.data.Database;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.data.PlayerDataManager;
import net.braveno.skyblock.dungeon.DungeonManager;
import net.braveno.skyblock.economy.AuctionHouse;
import net.braveno.skyblock.economy.Bazaar;
import net.braveno.skyblock.economy.TradeManager;
import net.braveno.skyblock.gui.MenuManager;
import net.braveno.skyblock.gui.StorageTracker;
import net.braveno.skyblock.island.IslandManager;
import net.braveno.skyblock.item.ItemRegistry;
import net.braveno.skyblock.item.ReforgeManager;
import net.braveno.skyblock.listener.CombatListener;
import net.braveno.skyblock.listener.GatheringListener;
import net.braveno.skyblock.listener.MinionListener;
import net.braveno.skyblock.listener.PlayerListener;
import net.braveno.skyblock.minion.MinionManager;
import net.braveno.skyblock.mob.CustomMob;
import net.braveno.skyblock.mob.MobSpawner;
import net.braveno.skyblock.slayer.SlayerManager;
import net.braveno.skyblock.util.Text;
import net.braveno.skyblock.world.FairySouls;
import net.braveno.skyblock.world.MapRenderer;
import net.braveno.skyblock.world.WorldManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class SkyblockPlugin extends JavaPlugin {

    /**
     * Assigned as the first step of onEnable, so get() returns null until the plugin has started
     * enabling.
     */
    private static SkyblockPlugin instance;

    private Database database;
    private ItemRegistry items;
    private PlayerDataManager players;
    private CollectionManager collections;
    private StatEngine statEngine;
    private IslandManager islands;
    private WorldManager worlds;
    private MinionManager minions;
    private SlayerManager slayers;
    private FairySouls fairySouls;
    private Bazaar bazaar;
    private AuctionHouse auctionHouse;
    private StorageTracker storageTracker;
    private MobSpawner mobSpawner;
    private DungeonManager dungeons;
    private MapRenderer mapRenderer;
    private TradeManager trades;
    private ReforgeManager reforges;
    private AbilityListener abilities;

    public static SkyblockPlugin get() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        long start = System.currentTimeMillis();
        // Writes the bundled config.yml to the data folder only when no file is there yet.
        saveDefaultConfig();

        CustomMob.init(this);
        // Database is built first because ItemRegistry, CollectionManager, MinionManager and
        // ReforgeManager all take it in their constructors.
        database = new Database(this);
        items = new ItemRegistry(this, database);
        players = new PlayerDataManager(this);
        collections = new CollectionManager(this, database);
        statEngine = new StatEngine(this);
        islands = new IslandManager(this);
        worlds = new WorldManager(this);
        minions = new MinionManager(this, database);
        slayers = new SlayerManager(this);
        fairySouls = new FairySouls(this);
        bazaar = new Bazaar(this);
        auctionHouse = new AuctionHouse(this);
        storageTracker = new StorageTracker(this);
        mobSpawner = new MobSpawner(this);
        dungeons = new DungeonManager(this);
        mapRenderer = new MapRenderer(this);
        trades = new TradeManager(this);
        reforges = new ReforgeManager(this, database);
        abilities = new AbilityListener(this);

        // Worlds are loaded only after every manager exists, and fairy souls are placed into the
        // world that WorldManager has just loaded, or, while its islands are still being built,
        // once the build is done.
        islands.loadWorld();
        worlds.loadAll();
        dungeons.loadWorld();
        if (!worlds.generating()) fairySouls.placeAll(worlds.world());

        // Listeners, commands and timers start only after the worlds are loaded, so no event or
        // tick runs against a world that is not there yet.
        registerListeners();
        new SkyblockCommands(this).register();
        startTasks();

        // The recipe count is read straight from the database's "recipes" data, since no recipe
        // manager is kept here.
        getLogger().info("SkyBlock enabled in " + (System.currentTimeMillis() - start) + "ms — "
                + items.size() + " items, " + minions.types().size() + " minion types, "
                + collections.size() + " collections, " + database.size("recipes") + " recipes, "
                + worlds.count() + " islands.");
    }

    private void registerListeners() {
        PluginManager manager = Bukkit.getPluginManager();
        // MenuManager is registered without keeping a reference. storageTracker and abilities are
        // the held instances, so their accessors return the same objects that receive events.
        manager.registerEvents(new MenuManager(), this);
        manager.registerEvents(storageTracker, this);
        manager.registerEvents(new PlayerListener(this), this);
        manager.registerEvents(new MinionListener(this), this);
        manager.registerEvents(new GatheringListener(this), this);
        manager.registerEvents(new CombatListener(this), this);
        manager.registerEvents(abilities, this);
    }

    /**
     * Catches Exception only, so an Error still propagates. A failure is logged at SEVERE with the
     * job's name and is then swallowed.
     */
    private Runnable guarded(String name, Runnable job) {
        return () -> {
            try {
                job.run();
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Error in the " + name + " task (it will keep running)", e);
            }
        };
    }

    private void startTasks() {
        // Timer arguments are delay and period in ticks, where 20 ticks is one second at full
        // speed. Minions tick every second, and slayers and dungeons tick every half second, each
        // starting after one second.
        statEngine.start();
        Bukkit.getScheduler().runTaskTimer(this, guarded("minion", minions::tick), 20L, 20L);
        Bukkit.getScheduler().runTaskTimer(this, guarded("slayer", slayers::tick), 20L, 10L);
        Bukkit.getScheduler().runTaskTimer(this, guarded("dungeon", dungeons::tick), 20L, 10L);
        // Every second, starting after two seconds, particles are drawn first and then each online
        // player is checked for a soul pickup.
        Bukkit.getScheduler().runTaskTimer(this, guarded("fairy soul", () -> {
            fairySouls.tickParticles();
            Bukkit.getOnlinePlayers().forEach(fairySouls::checkPickup);
        }), 40L, 20L);

        // Mobs spawn every 5 seconds. Containment runs every 2 seconds, starting at 3 seconds.
        Bukkit.getScheduler().runTaskTimer(this, guarded("mob spawning", mobSpawner::tick), 100L, 100L);
        Bukkit.getScheduler().runTaskTimer(this, guarded("mob containment", mobSpawner::containMobs), 60L, 40L);

        // Every 2 minutes the dirty profiles are copied on the main thread, and only that snapshot
        // is written off-thread. When the snapshot is empty, no async task is started.
        Bukkit.getScheduler().runTaskTimer(this, guarded("autosave", () -> {
            List<PlayerDataManager.PendingWrite> pending = players.snapshotDirty();
            if (pending.isEmpty()) return;
            Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                players.flush(pending);
                getLogger().fine("Autosaved " + pending.size() + " profiles.");
            });
        }), 2400L, 2400L);
        // Offline profiles are evicted every 3 minutes, which is less often than the 2-minute
        // autosave.
        Bukkit.getScheduler().runTaskTimer(this, guarded("profile eviction", players::evictOffline), 3600L, 3600L);

        // 24000 ticks is 20 minutes, one full Minecraft day.
        Bukkit.getScheduler().runTaskTimer(this, guarded("bank interest", this::payInterest), 24000L, 24000L);

        // Every 30 seconds, expired auctions are settled and old trades are expired together.
        Bukkit.getScheduler().runTaskTimer(this, guarded("auction settle", () -> {
            auctionHouse.settleExpired();
            trades.expireOld();
        }), 600L, 600L);
        // The bazaar and auction house are saved every 5 minutes, and again in onDisable.
        Bukkit.getScheduler().runTaskTimer(this, guarded("market save", () -> {
            bazaar.save();
            auctionHouse.save();
        }), 6000L, 6000L);

        // This runs once, 10 seconds after startup, and is skipped when the island world is
        // absent.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (islands.world() != null) minions.cleanupOrphans(islands.world());
        }, 200L);
    }

    /**
     * Pays interest to every loaded profile with a positive balance, including loaded profiles
     * whose players are offline; only online players get the message. The rate is 2% on the first
     * 10,000,000 and 0.5% above that. For example, 15,000,000 earns 200,000 + 25,000 = 225,000,
     * and 500 earns 10.
     */
    private void payInterest() {
        for (PlayerData data : players.loaded()) {
            double bank = data.bank();
            if (bank <= 0) continue;
            double interest = Math.min(bank, 10_000_000) * 0.02
                    + Math.max(0, bank - 10_000_000) * 0.005;
            data.setBank(bank + interest);
            Player player = Bukkit.getPlayer(data.uuid());
            if (player != null) {
                player.sendMessage(Text.of("&eYou earned &6" + Text.comma(interest)
                        + " coins &eas interest in your bank account!"));
            }
        }
    }

    /**
     * Each field is null-checked because onEnable may have thrown before assigning it. The stat
     * engine is stopped first, and profiles are saved last, with the count logged.
     */
    @Override
    public void onDisable() {
        if (statEngine != null) statEngine.stop();
        if (minions != null) minions.saveAll();
        if (bazaar != null) bazaar.save();
        if (auctionHouse != null) auctionHouse.save();
        if (players != null) {
            int saved = players.saveAll();
            getLogger().info("Saved " + saved + " profiles on shutdown.");
        }
    }

    /**
     * Each accessor returns null until onEnable has assigned its field.
     */
    public Database database() { return database; }
    public ItemRegistry items() { return items; }
    public PlayerDataManager players() { return players; }
    public CollectionManager collections() { return collections; }
    public StatEngine statEngine() { return statEngine; }
    public IslandManager islands() { return islands; }
    public WorldManager worlds() { return worlds; }
    public MinionManager minions() { return minions; }
    public SlayerManager slayers() { return slayers; }
    public FairySouls fairySouls() { return fairySouls; }
    public Bazaar bazaar() { return bazaar; }
    public AuctionHouse auctionHouse() { return auctionHouse; }
    public StorageTracker storageTracker() { return storageTracker; }
    public MobSpawner mobSpawner() { return mobSpawner; }
    public DungeonManager dungeons() { return dungeons; }
    public MapRenderer mapRenderer() { return mapRenderer; }
    public TradeManager trades() { return trades; }
    public ReforgeManager reforges() { return reforges; }
    public AbilityListener abilities() { return abilities; }
}
