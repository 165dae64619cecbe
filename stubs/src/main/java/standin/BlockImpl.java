// Stand-in for the Paper server: a block position in a world; reads and writes go to the world's store.
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

final class BlockImpl implements Block {
    private final WorldImpl world;
    private final int x, y, z;

    BlockImpl(WorldImpl world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public int getY() { return y; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.type(x, y, z); }
    @Override public void setType(Material type) { world.set(x, y, z, type, 0); }
    /**
     * The applyPhysics flag is ignored in this stub; on Paper, false skips the physics updates
     * that true triggers in neighbouring blocks.
     */
    @Override public void setType(Material type, boolean applyPhysics) { setType(type); }
    @Override public BlockData getBlockData() { return BlockDataImpl.of(getType(), world.state(x, y, z)); }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        BlockDataImpl d = (BlockDataImpl) data;
        world.set(x, y, z, d.material, d.state);
    }
    @Override public Block getRelative(int dx, int dy, int dz) { return new BlockImpl(world, x + dx, y + dy, z + dz); }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
