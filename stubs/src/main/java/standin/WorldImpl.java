// Stand-in for the Paper server: a world, its blocks kept per 16x16 column in section arrays, saved as one file.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

final class WorldImpl implements World {
    static final int MIN_Y = -64, MAX_Y = 320, SECTIONS = (MAX_Y - MIN_Y) >> 4;
    private static final Material[] MATERIALS = Material.values();

    /** One 16x16 column: per 16-high section the material ordinal + 1 of each block (0 = air),
     *  and the non-default block data by index in the column. */
    private static final class Column {
        final short[][] sections = new short[SECTIONS][];
        final Map<Integer, Integer> states = new HashMap<>();
    }

    private final StandinServer server;
    private final String name;
    private final Map<Long, Column> columns = new HashMap<>();
    private Location spawn;

    WorldImpl(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0);
    }

    private static long key(int x, int z) { return (long) (x >> 4) << 32 | (z >> 4) & 0xFFFFFFFFL; }

    private static int index(int x, int y, int z) { return (y - MIN_Y) << 8 | (z & 15) << 4 | x & 15; }

    Material type(int x, int y, int z) {
        Column c = columns.get(key(x, z));
        if (c == null || y < MIN_Y || y >= MAX_Y) return Material.AIR;
        short[] s = c.sections[(y - MIN_Y) >> 4];
        int v = s == null ? 0 : s[index(x, y, z) & 4095];
        return v == 0 ? Material.AIR : MATERIALS[v - 1];
    }

    int state(int x, int y, int z) {
        Column c = columns.get(key(x, z));
        return c == null || y < MIN_Y || y >= MAX_Y ? 0 : c.states.getOrDefault(index(x, y, z), 0);
    }

    /** Blocks outside the world's height are not kept, as on a server. */
    void set(int x, int y, int z, Material type, int state) {
        if (y < MIN_Y || y >= MAX_Y) return;
        Column c = columns.computeIfAbsent(key(x, z), k -> new Column());
        int i = index(x, y, z);
        short[] s = c.sections[i >> 12];
        if (s == null) {
            if (type == Material.AIR) return;
            s = c.sections[i >> 12] = new short[4096];
        }
        s[i & 4095] = (short) (type == Material.AIR ? 0 : type.ordinal() + 1);
        if (state == 0) c.states.remove(i);
        else c.states.put(i, state);
    }

    // ---- saving: <server folder>/<world>/blocks.dat, GZIP of the material names, spawn and columns

    void save(Path folder) throws IOException {
        Files.createDirectories(folder);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(folder.resolve("blocks.dat")))))) {
            out.writeInt(MATERIALS.length);
            for (Material m : MATERIALS) out.writeUTF(m.name());
            out.writeInt(spawn.getBlockX());
            out.writeInt(spawn.getBlockY());
            out.writeInt(spawn.getBlockZ());
            out.writeInt(columns.size());
            for (Map.Entry<Long, Column> e : columns.entrySet()) {
                out.writeLong(e.getKey());
                Column c = e.getValue();
                int mask = 0;
                for (int s = 0; s < SECTIONS; s++) if (c.sections[s] != null) mask |= 1 << s;
                out.writeInt(mask);
                for (short[] s : c.sections) if (s != null) for (short v : s) out.writeShort(v);
                out.writeInt(c.states.size());
                for (Map.Entry<Integer, Integer> st : c.states.entrySet()) {
                    out.writeInt(st.getKey());
                    out.writeInt(st.getValue());
                }
            }
        }
    }

    void load(Path folder) throws IOException {
        Path file = folder.resolve("blocks.dat");
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            // Saved ordinals are mapped through the saved names; a name no longer known becomes air.
            short[] map = new short[in.readInt() + 1];
            for (int i = 1; i < map.length; i++) {
                Material m = Material.matchMaterial(in.readUTF());
                map[i] = (short) (m == null || m == Material.AIR ? 0 : m.ordinal() + 1);
            }
            spawn = new Location(this, in.readInt(), in.readInt(), in.readInt());
            for (int n = in.readInt(); n > 0; n--) {
                Column c = new Column();
                columns.put(in.readLong(), c);
                int mask = in.readInt();
                for (int s = 0; s < SECTIONS; s++) {
                    if ((mask & 1 << s) == 0) continue;
                    short[] sec = c.sections[s] = new short[4096];
                    for (int i = 0; i < 4096; i++) sec[i] = map[in.readShort()];
                }
                for (int k = in.readInt(); k > 0; k--) c.states.put(in.readInt(), in.readInt());
            }
        }
    }

    // ---- World

    @Override public String getName() { return name; }
    @Override public int getMinHeight() { return MIN_Y; }
    @Override public int getMaxHeight() { return MAX_Y; }
    @Override public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** The highest block that blocks movement or holds a liquid; below the world when the column is empty. */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            Material m = type(x, y, z);
            if (m.isSolid() || m == Material.WATER || m == Material.LAVA) return y;
        }
        return MIN_Y - 1;
    }

    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    Location spawnLocation() { return spawn.clone(); }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    // Difficulty, game rules and the time of day change nothing in the stand-in.
    @Override public void setDifficulty(Difficulty d) {}
    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) { return true; }
    @Override public void setTime(long t) {}

    /** Every chunk is always loaded here, so the future is already complete. */
    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(Location location) {
        // The returned chunk is empty and carries no world or coordinates, whereas Bukkit's future
        // completes with the chunk that contains the given location.
        return CompletableFuture.completedFuture(new Chunk() {});
    }

    List<Entity> entities() {
        List<Entity> list = new ArrayList<>();
        for (EntityImpl e : server.entities()) if (e.getWorld() == this) list.add(e);
        return list;
    }

    @Override
    public List<LivingEntity> getLivingEntities() { return new ArrayList<>(getEntitiesByClass(LivingEntity.class)); }

    @Override
    public List<Player> getPlayers() { return new ArrayList<>(getEntitiesByClass(Player.class)); }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities()) if (type.isInstance(e)) list.add(type.cast(e));
        return list;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities()) {
            Location p = ((EntityImpl) e).location;
            // Only each entity's location point is tested against the box, whereas Bukkit selects
            // entities whose bounding boxes overlap it.
            if (Math.abs(p.getX() - l.getX()) <= dx && Math.abs(p.getY() - l.getY()) <= dy
                    && Math.abs(p.getZ() - l.getZ()) <= dz) list.add(e);
        }
        return list;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) { return server.spawn(type, location, null); }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        // Only ArmorStand.class can be spawned here; any other class throws
        // IllegalArgumentException, whereas Bukkit spawns any spawnable entity class.
        EntityType kind = type == ArmorStand.class ? EntityType.ARMOR_STAND : null;
        if (kind == null) throw new IllegalArgumentException("The stand-in cannot spawn a " + type.getSimpleName());
        return type.cast(server.spawn(kind, location, e -> function.accept(type.cast(e))));
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item appears exactly at the given location, whereas Bukkit adds a small random
        // offset to where a naturally dropped item lands.
        return (Item) server.spawn(EntityType.ITEM, location, e -> ((EntityImpl.ItemImpl) e).stack = item.clone());
    }

    /** Steps along the ray and stops in the first solid block. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        Vector d = direction.clone().normalize();
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Location p = start.clone().add(d.clone().multiply(t));
            if (getBlockAt(p).getType().isSolid()) {
                // The hit carries only a point up to 0.05 inside the block, with no hit block or
                // face, whereas Bukkit reports the exact boundary point, the block and its face.
                return new RayTraceResult(new Vector(p.getX(), p.getY(), p.getZ()));
            }
        }
        return null;
    }

    /** Particles are not shown by the stand-in. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {}
}
