// Stand-in for the Paper server API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World extends WorldInfo {
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(Location location);
    boolean setSpawnLocation(int x, int y, int z);
    void setDifficulty(Difficulty difficulty);
    <T> boolean setGameRule(GameRule<T> rule, T value);
    void setTime(long time);
    CompletableFuture<Chunk> getChunkAtAsync(Location location);
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);
    Item dropItemNaturally(Location location, ItemStack item);
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                       double offsetZ, double extra);

    /**
     * Only NORMAL is listed, where Bukkit's Environment also has NETHER, THE_END and CUSTOM.
     */
    enum Environment { NORMAL }
}
