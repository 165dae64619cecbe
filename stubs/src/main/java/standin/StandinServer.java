// Stand-in for the Paper server: the server core, its console and the control API the tests use.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandinServer {
    private static final String END = new String("end of input");

    private final Path folder;
    private final boolean realTime;
    private final Events events = new Events(this);
    private final Scheduler scheduler = new Scheduler(this);
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<UUID, EntityImpl> entities = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private PluginInfo plugin;
    private JavaPlugin instance;
    private int nextEntityId = 1;
    private long ticks;
    private long nextTickAt = System.nanoTime();
    private boolean stopped;

    private StandinServer(Path folder, boolean realTime) {
        this.folder = folder;
        this.realTime = realTime;
    }

    // ---- control API

    /** Server folder {@code folder}; loads plugin.yml from the class loader, creates the main class, enables it.
     *  realTime=false: {@code wait N} runs N*20 ticks at once; realTime=true: 20 ticks a second in real time. */
    public static StandinServer start(Path folder, ClassLoader pluginLoader, boolean realTime) {
        StandinServer server = new StandinServer(folder, realTime);
        Bukkit.setServer(server);
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The default world: a void with one stone block under its spawn.
        server.createWorld(new WorldCreator("world")).getBlockAt(0, 63, 0).setType(Material.STONE);
        server.plugin = PluginInfo.read(server, pluginLoader, folder.resolve("plugins").toFile());
        server.print("[INFO] Enabling " + server.plugin.name() + " v" + server.plugin.version());
        try {
            server.instance = (JavaPlugin) server.plugin.create();
            // Only onEnable is called here; a Paper server first calls the plug-in's onLoad and
            // only then onEnable.
            server.instance.onEnable();
        } catch (Throwable e) {
            server.print("[SEVERE] Error occurred while enabling " + server.plugin.name());
            server.print((e instanceof InvocationTargetException ? e.getCause() : e).toString());
            server.disable();
        }
        server.print("[INFO] Done");
        return server;
    }

    /** Runs one console line and returns the lines it printed. */
    public List<String> run(String line) {
        int mark = output.size();
        try {
            execute(line.trim().split("\\s+"));
        } catch (ArrayIndexOutOfBoundsException e) {
            print("! missing argument in: " + line.trim());
        } catch (RuntimeException e) {
            print("! " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
        return since(mark);
    }

    /** Runs n ticks now, returns the lines printed meanwhile. */
    public List<String> tick(int n) {
        int mark = output.size();
        for (int i = 0; i < n && !stopped; i++) tickOnce();
        return since(mark);
    }

    /** Everything printed since start. */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Disables the plug-in and saves every world to the server folder. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        print("[INFO] Stopping the server");
        disable();
        try {
            scheduler.shutdown();
            for (WorldImpl w : worlds.values()) w.save(folder.resolve(w.getName()));
            for (PlayerImpl p : players.values()) p.save(playerFile(p));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        print("[INFO] Saved " + worlds.size() + " worlds");
    }

    /** The console: one line of standard input at a time, between ticks at 20 a second, until stop or end of input. */
    public void console(InputStream in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException e) {
                print("! " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        while (!stopped) {
            String line = lines.poll(Math.max(0, nextTickAt - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == END) break;
            if (line == null) tickOnce();
            else run(line);
        }
        stop();
    }

    // ---- for the API classes

    void print(String line) {
        String text = strip(line);
        output.add(text);
        System.out.println(text);
    }

    static String strip(String text) { return text.replaceAll("§[0-9a-fk-orxA-FK-ORX]", ""); }

    static String plain(Component c) {
        return c == null ? "" : strip(PlainTextComponentSerializer.plainText().serialize(c));
    }

    public Events events() { return events; }
    public Scheduler scheduler() { return scheduler; }
    public List<Player> onlinePlayers() { return new ArrayList<>(players.values()); }
    /**
     * Only an exact, case-insensitive match is found here, whereas Bukkit.getPlayer(String) also
     * falls back to an online player whose name starts with the given text.
     */
    public Player player(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    public World world(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public List<World> worlds() { return new ArrayList<>(worlds.values()); }
    public Entity entity(UUID id) { return entities.get(id); }
    List<EntityImpl> entities() { return new ArrayList<>(entities.values()); }
    void removeEntity(EntityImpl e) { entities.remove(e.uuid); }
    boolean isOp(String name) { return ops.contains(name.toLowerCase(Locale.ROOT)); }

    public Player player(UUID id) {
        for (PlayerImpl p : players.values()) if (p.uuid.equals(id)) return p;
        return null;
    }

    /** A world already loaded, or a new one holding the blocks saved in its folder. */
    public World createWorld(WorldCreator creator) {
        WorldImpl w = worlds.get(creator.name().toLowerCase(Locale.ROOT));
        if (w != null) return w;
        // Only the creator's name is used here; its environment, seed and generator are ignored,
        // and a world with no saved blocks starts empty, whereas a server generates its terrain.
        w = new WorldImpl(this, creator.name());
        try {
            w.load(folder.resolve(creator.name()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        worlds.put(creator.name().toLowerCase(Locale.ROOT), w);
        return w;
    }

    /** As on a server: undeclared permissions and those with default op are for operators only. */
    boolean permitted(String permission, boolean op) {
        String d = plugin.permissionDefaults().getOrDefault(permission, "op");
        return switch (d) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            // Any other value, such as a misspelt one, counts as op here, whereas Bukkit rejects
            // an unknown permission default when it loads the plug-in; Bukkit's other spellings,
            // such as notoperator, also fall to op here.
            default -> op;
        };
    }

    EntityImpl spawn(EntityType type, Location at, Consumer<EntityImpl> setup) {
        int id = nextEntityId++;
        UUID uuid = UUID.randomUUID();
        EntityImpl e = type == EntityType.ARMOR_STAND ? new EntityImpl.ArmorStandImpl(this, id, uuid, type, at)
                : type == EntityType.ITEM ? new EntityImpl.ItemImpl(this, id, uuid, type, at)
                : type.isAlive() ? new EntityImpl.MobImpl(this, id, uuid, type, at)
                : new EntityImpl(this, id, uuid, type, at);
        if (setup != null) setup.accept(e);
        entities.put(uuid, e);
        return e;
    }

    void broadcast(Component message) {
        for (PlayerImpl p : new ArrayList<>(players.values())) p.sendMessage(message);
    }

    // ---- internals

    private List<String> since(int mark) {
        synchronized (output) {
            return new ArrayList<>(output.subList(mark, output.size()));
        }
    }

    private void disable() {
        if (instance == null) return;
        JavaPlugin p = instance;
        instance = null;
        print("[INFO] Disabling " + plugin.name() + " v" + plugin.version());
        try {
            p.onDisable();
        } catch (Throwable e) {
            print("[SEVERE] Error occurred while disabling " + plugin.name());
            print(e.toString());
        }
    }

    /** One tick: due tasks, and every 80 ticks each player's food drops by one. */
    private void tickOnce() {
        if (realTime) {
            long wait = nextTickAt - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            nextTickAt = Math.max(nextTickAt, System.nanoTime() - 50_000_000L) + 50_000_000L;
        }
        ticks++;
        scheduler.tick();
        // Hunger is a fixed one point per 80 ticks here, whereas a vanilla server lowers food from
        // exhaustion built up by moving, fighting and healing.
        if (ticks % 80 != 0) return;
        for (PlayerImpl p : new ArrayList<>(players.values())) {
            if (p.food <= 0 || p.health <= 0) continue;
            FoodLevelChangeEvent event = new FoodLevelChangeEvent(p.food - 1);
            events.fire(event);
            if (!event.isCancelled()) p.food = event.getFoodLevel();
        }
    }

    private void execute(String[] a) {
        switch (a[0]) {
            case "" -> { }
            case "join" -> join(a[1]);
            case "quit" -> quit(online(a[1]));
            case "op" -> {
                ops.add(a[1].toLowerCase(Locale.ROOT));
                print("[INFO] Made " + a[1] + " a server operator");
            }
            case "setblock" -> {
                Block b = loaded(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                b.setType(material(a[5]));
                if (a.length > 6) {
                    if (!(b.getBlockData() instanceof Ageable age)) throw new IllegalArgumentException(a[5] + " has no age");
                    age.setAge(Integer.parseInt(a[6]));
                    b.setBlockData(age, false);
                }
            }
            case "entities" -> {
                World only = a.length > 1 ? loaded(a[1]) : null;
                for (EntityImpl e : entities()) if (only == null || e.getWorld() == only) print(describe(e));
            }
            case "wait" -> tick((int) Math.round(Double.parseDouble(a[1]) * 20));
            case "stop" -> stop();
            default -> act(online(a[0]), a);
        }
    }

    private void act(PlayerImpl p, String[] a) {
        if (a[1].startsWith("/")) {
            dispatch(p, a[1].substring(1).toLowerCase(Locale.ROOT), Arrays.copyOfRange(a, 2, a.length));
            return;
        }
        switch (a[1]) {
            case "click" -> click(p, Integer.parseInt(a[2]),
                    a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> p.closeInventory();
            case "hold" -> {
                int slot = Integer.parseInt(a[2]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("slot " + slot + " is not between 0 and 8");
                // The slot just changes; no PlayerItemHeldEvent fires, unlike on a server, where
                // plug-ins can cancel the change.
                p.inventory.held = slot;
            }
            case "use" -> {
                Block b = a.length > 4 ? p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                        Integer.parseInt(a[4])) : null;
                ItemStack hand = p.inventory.getItem(p.inventory.held);
                // An empty hand clicking the air sends the server nothing.
                if (b != null || hand != null) {
                    // Nothing follows the event: left uncancelled on a server, it would go on to
                    // place the held block or use the item.
                    events.fire(new PlayerInteractEvent(p, b == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                            hand, b, EquipmentSlot.HAND));
                }
            }
            case "break" -> {
                Block b = p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                if (b.getType().isAir()) throw new IllegalArgumentException("no block at " + a[2] + " " + a[3] + " " + a[4]);
                BlockBreakEvent event = new BlockBreakEvent(b, p);
                events.fire(event);
                // Only the block becomes air: no items drop, unlike a survival break on a server.
                if (!event.isCancelled()) b.setType(Material.AIR);
            }
            case "tp" -> p.teleport(new Location(a.length > 5 ? loaded(a[5]) : p.getWorld(), Double.parseDouble(a[2]),
                    Double.parseDouble(a[3]), Double.parseDouble(a[4])));
            // Damage comes from the item type alone; the attack cooldown, critical hits and
            // enchantments such as sharpness, which vanilla applies, are left out.
            case "attack" -> living(a[2]).damage(attackDamage(p.inventory.getItemInMainHand().getType()), p);
            case "interact" -> interact(p, entity(a[2]));
            case "hurt" -> p.damage(2, living(a[2]));
            case "fish" -> {
                PlayerFishEvent event = new PlayerFishEvent(p, PlayerFishEvent.State.CAUGHT_FISH);
                events.fire(event);
                // Every catch is one cod here, whereas a server rolls the fishing loot table and
                // also fires the event's earlier states, such as casting.
                if (!event.isCancelled()) p.give(new ItemStack(Material.COD));
            }
            case "die" -> {
                if (p.health <= 0) throw new IllegalArgumentException(p.name + " is dead");
                p.die();
            }
            case "respawn" -> {
                if (p.health > 0) throw new IllegalArgumentException(p.name + " is not dead");
                PlayerRespawnEvent event = new PlayerRespawnEvent(p, worlds.get("world").spawnLocation().add(0.5, 0, 0.5));
                events.fire(event);
                p.teleport(event.getRespawnLocation());
                p.health = p.getAttribute(Attribute.MAX_HEALTH).getValue();
                p.food = 20;
                p.killer = null;
            }
            case "give" -> p.give(new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "inv" -> {
                print(p.name + " held " + p.inventory.held);
                for (int i = 0; i < 36; i++) {
                    ItemStack s = p.inventory.getItem(i);
                    if (s != null) print(p.name + " slot " + i + ": " + describe(s));
                }
                String[] armor = {"FEET", "LEGS", "CHEST", "HEAD"};
                for (int i = 3; i >= 0; i--) {
                    ItemStack s = p.inventory.getItem(36 + i);
                    if (s != null) print(p.name + " armor " + armor[i] + ": " + describe(s));
                }
            }
            case "screen" -> {
                if (p.view == null) {
                    print(p.name + " screen none");
                    return;
                }
                Inventory top = p.view.top();
                print(p.name + " screen \"" + plain(((InventoryImpl) top).title) + "\" (" + top.getSize() + " slots)");
                for (int i = 0; i < top.getSize(); i++) {
                    ItemStack s = top.getItem(i);
                    if (s == null) continue;
                    print(p.name + "   [" + i + "] " + describe(s));
                    ItemMeta meta = s.getItemMeta();
                    if (meta != null && meta.hasLore()) for (Component line : meta.lore()) print(p.name + "       | " + plain(line));
                }
            }
            default -> throw new IllegalArgumentException("unknown action " + a[1]);
        }
    }

    private void join(String name) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException(name + " is already online");
        PlayerImpl p = new PlayerImpl(this, nextEntityId++, name, worlds.get("world").spawnLocation().add(0.5, 0, 0.5));
        try {
            p.load(playerFile(p));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.put(name.toLowerCase(Locale.ROOT), p);
        entities.put(p.uuid, p);
        PlayerJoinEvent event = new PlayerJoinEvent(p, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        events.fire(event);
        if (event.joinMessage() != null) broadcast(event.joinMessage());
    }

    private void quit(PlayerImpl p) {
        p.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(p, Component.text(p.name + " left the game", NamedTextColor.YELLOW));
        events.fire(event);
        players.remove(p.name.toLowerCase(Locale.ROOT));
        p.online = false;
        try {
            p.save(playerFile(p));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        p.remove();
        if (event.quitMessage() != null) broadcast(event.quitMessage());
    }

    /** The command's executor, after the permission check; usage when it returns false. */
    private void dispatch(PlayerImpl p, String label, String[] args) {
        PluginCommand command = null;
        if (instance != null) {
            for (PluginCommand c : plugin.commands().values()) {
                if (c.getName().equalsIgnoreCase(label) || c.getAliases().stream().anyMatch(label::equalsIgnoreCase)) command = c;
            }
        }
        if (command == null) {
            p.tell("Unknown command.");
            return;
        }
        if (command.getPermission() != null && !p.hasPermission(command.getPermission())) {
            p.tell("You do not have permission to use this command.");
            return;
        }
        try {
            boolean done = command.getExecutor() != null && command.getExecutor().onCommand(p, command, label, args);
            if (!done && !command.getUsage().isEmpty()) {
                for (String line : command.getUsage().replace("<command>", label).split("\n")) p.tell(line);
            }
        } catch (Throwable e) {
            print("[SEVERE] Unhandled exception executing command '" + label + "' in plugin " + plugin.name());
            print(e.toString());
            p.tell("An internal error occurred while attempting to perform this command");
        }
    }

    /** InventoryClickEvent; unless cancelled, a click swaps the cursor with the slot (merging equal stacks)
     *  and a shift-click moves the stack into the other inventory. */
    private void click(PlayerImpl p, int raw, ClickType type) {
        if (p.view == null) throw new IllegalArgumentException(p.name + " has no open inventory");
        Inventory inv = p.view.getInventory(raw);
        if (inv == null) throw new IllegalArgumentException("no slot " + raw);
        InventoryClickEvent event = new InventoryClickEvent(p.view, raw, type);
        events.fire(event);
        if (event.isCancelled() || p.view == null || p.view != event.getView()) return;
        int slot = p.view.convertSlot(raw);
        ItemStack current = inv.getItem(slot);
        if (type.isShiftClick()) {
            if (current == null) return;
            Inventory other = inv == p.view.top() ? p.view.bottom() : p.view.top();
            inv.setItem(slot, other.addItem(current).get(0));
        } else if (current != null && current.isSimilar(p.cursor)) {
            int moved = Math.min(p.cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
            current.setAmount(current.getAmount() + moved);
            p.cursor.setAmount(p.cursor.getAmount() - moved);
            if (p.cursor.getAmount() <= 0) p.cursor = null;
        } else {
            inv.setItem(slot, p.cursor);
            p.cursor = current;
        }
    }

    /** Right-click on an entity: PlayerInteractAtEntityEvent, then for an armour stand the manipulation
     *  (unless it is a marker or its hand slot is locked), for anything else PlayerInteractEntityEvent. */
    private void interact(PlayerImpl p, EntityImpl e) {
        PlayerInteractAtEntityEvent at = new PlayerInteractAtEntityEvent(p, e, EquipmentSlot.HAND);
        events.fire(at);
        if (at.isCancelled()) return;
        if (e instanceof EntityImpl.ArmorStandImpl stand) {
            if (!stand.marker && !stand.disabled.contains(EquipmentSlot.HAND)) {
                events.fire(new PlayerArmorStandManipulateEvent(p, stand, EquipmentSlot.HAND));
            }
        } else {
            events.fire(new PlayerInteractEntityEvent(p, e, EquipmentSlot.HAND));
        }
    }

    /** Base melee damage of the held item: by tool kind and tier, 1 by hand. */
    private static double attackDamage(Material held) {
        String n = held.name();
        int tier = n.startsWith("STONE_") ? 1 : n.startsWith("IRON_") ? 2 : n.startsWith("DIAMOND_") ? 3
                : n.startsWith("NETHERITE_") ? 4 : 0;
        // Swords, pickaxes and shovels give vanilla's values, but axes get 7 plus the tier (stone
        // 8, diamond 10, netherite 11), where vanilla has 9 for stone, iron and diamond and 10 for
        // netherite; a trident deals 1 here against vanilla's 9.
        return n.endsWith("_SWORD") ? 4 + tier : n.endsWith("_AXE") ? 7 + tier : n.endsWith("_PICKAXE") ? 2 + tier
                : n.endsWith("_SHOVEL") ? 2.5 + tier : 1;
    }

    /** Where a player's state is kept between logins: playerdata/ in the server folder. */
    private Path playerFile(PlayerImpl p) { return folder.resolve("playerdata").resolve(p.uuid + ".dat"); }

    private PlayerImpl online(String name) {
        PlayerImpl p = players.get(name.toLowerCase(Locale.ROOT));
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private World loaded(String name) {
        World w = world(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private EntityImpl entity(String id) {
        for (EntityImpl e : entities.values()) if (String.valueOf(e.id).equals(id)) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    private EntityImpl.LivingImpl living(String id) {
        if (entity(id) instanceof EntityImpl.LivingImpl living) return living;
        throw new IllegalArgumentException("entity " + id + " is not alive");
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown material " + name);
        return m;
    }

    private static String describe(ItemStack s) {
        ItemMeta meta = s.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? plain(meta.displayName()) : "";
        return s.getAmount() + "x " + s.getType() + " \"" + name + "\"";
    }

    private static String describe(EntityImpl e) {
        Location l = e.location;
        String hp = e instanceof EntityImpl.LivingImpl le
                ? " hp " + num(le.getHealth()) + "/" + num(le.getAttribute(Attribute.MAX_HEALTH).getValue()) : "";
        String stack = e instanceof EntityImpl.ItemImpl item ? " holds " + describe(item.stack) : "";
        return "entity " + e.id + " " + e.type + " \"" + plain(e.customName) + "\" " + l.getWorld().getName() + " "
                + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()) + hp + stack;
    }

    private static String num(double v) { return String.format(Locale.ROOT, "%.1f", v); }
}
