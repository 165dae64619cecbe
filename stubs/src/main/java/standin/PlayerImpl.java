// Stand-in for the Paper server: a player driven from the console; what it is shown goes to the output.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class PlayerImpl extends EntityImpl.LivingImpl implements Player {
    final String name;
    final InventoryImpl.PlayerInv inventory = new InventoryImpl.PlayerInv();
    private final InventoryImpl enderChest = new InventoryImpl(27, 27, Component.text("Ender Chest"));
    InventoryImpl.View view;
    ItemStack cursor;
    boolean online = true;
    int food = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private float walkSpeed = 0.2f;
    private String actionBar;

    PlayerImpl(StandinServer server, int id, String name, Location location) {
        super(server, id, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), EntityType.PLAYER, location);
        this.name = name;
    }

    void show(String text) { server.print(name + " " + text); }

    /** Writes the position, held slot, inventory (with armour) and ender chest, as a server keeps them. */
    void save(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeUTF(location.getWorld().getName());
            out.writeDouble(location.getX());
            out.writeDouble(location.getY());
            out.writeDouble(location.getZ());
            out.writeFloat(location.getYaw());
            out.writeFloat(location.getPitch());
            out.writeInt(inventory.held);
            for (InventoryImpl inv : List.of(inventory, enderChest)) {
                for (ItemStack s : inv.getContents()) {
                    byte[] bytes = s == null ? new byte[0] : s.serializeAsBytes();
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            }
        }
    }

    /** Reads what {@link #save} wrote, if the file exists; a position in a world not loaded is not kept. */
    void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            World world = server.world(in.readUTF());
            Location at = new Location(world, in.readDouble(), in.readDouble(), in.readDouble(), in.readFloat(),
                    in.readFloat());
            if (world != null) location = at;
            inventory.held = in.readInt();
            for (InventoryImpl inv : List.of(inventory, enderChest)) {
                for (int i = 0; i < inv.getSize(); i++) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    inv.setItem(i, bytes.length == 0 ? null : ItemStack.deserializeBytes(bytes));
                }
            }
        }
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    void tell(String message) { sendMessage(Component.text(message)); }

    @Override
    public void sendMessage(Component message) {
        for (String line : StandinServer.plain(message).split("\n", -1)) server.print(name + ": " + line);
    }

    @Override
    public void sendActionBar(Component message) {
        String text = StandinServer.plain(message);
        // A repeat of the last action-bar text is not printed again here, whereas Paper sends
        // every call on to the client.
        if (!text.equals(actionBar)) show("[actionbar] " + text);
        actionBar = text;
    }

    @Override
    public void showTitle(Title title) {
        show("[title] " + StandinServer.plain(title.title()) + " | " + StandinServer.plain(title.subtitle()));
    }

    boolean hasPermission(String permission) { return server.permitted(permission, server.isOp(name)); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }

    /** Closes the open screen first (its close event fires before this one opens). */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryImpl.View(inventory, this.inventory, this);
        return view;
    }

    @Override
    public InventoryView openWorkbench(Location location, boolean force) {
        // Both arguments are ignored and a ten-slot view always opens, whereas Bukkit returns null
        // when force is false and no crafting table stands at the location.
        return openInventory(new InventoryImpl(10, 10, Component.text("Crafting")));
    }

    /** Fires InventoryCloseEvent; the item on the cursor goes back into the inventory. */
    @Override
    public void closeInventory() {
        if (view == null) return;
        InventoryImpl.View closing = view;
        view = null;
        server.events().fire(new InventoryCloseEvent(closing));
        if (cursor != null) give(cursor);
        cursor = null;
    }

    /** Into the inventory; what does not fit drops at the player's feet. */
    void give(ItemStack item) {
        for (ItemStack rest : inventory.addItem(item).values()) getWorld().dropItemNaturally(location, rest);
    }

    /** PlayerDeathEvent; unless the inventory is kept its drops fall; the death message goes to everyone. */
    @Override
    void die() {
        health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inventory.getContents()) if (s != null) drops.add(s.clone());
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Component.text(name + " died"));
        server.events().fire(event);
        if (!event.getKeepInventory()) {
            inventory.clear();
            for (ItemStack drop : drops) getWorld().dropItemNaturally(location, drop);
        }
        closeInventory();
        if (event.deathMessage() != null) server.broadcast(event.deathMessage());
    }

    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * Only the mode is stored here: no PlayerGameModeChangeEvent fires, whereas Paper fires it
     * first and keeps the old mode when it is cancelled.
     */
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public void setFoodLevel(int level) { food = level; }
    @Override public boolean getAllowFlight() { return allowFlight; }
    @Override public void setAllowFlight(boolean flight) { allowFlight = flight; }

    // Sounds, particles, saturation, flying and client resyncs have no effect in the stand-in.
    @Override public void updateInventory() {}
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {}

    @Override public void setSaturation(float saturation) {}
    /**
     * Any value is kept here; Bukkit throws IllegalArgumentException for a walk speed below -1 or
     * above 1.
     */
    @Override public void setWalkSpeed(float speed) { walkSpeed = speed; }
    @Override public float getWalkSpeed() { return walkSpeed; }
    /**
     * The value is dropped without any check, whereas Bukkit throws IllegalArgumentException when
     * asked to fly while flight is not allowed.
     */
    @Override public void setFlying(boolean flying) {}
}
