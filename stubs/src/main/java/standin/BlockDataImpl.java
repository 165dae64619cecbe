// Stand-in for the Paper server: block data (crop age, facing, stair half, slab type) packed in one int.
package standin;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Stairs;

/** Bits 0-3 age, 4-8 facing, 9 top half, 10-11 slab type; 0 is every field's default. */
class BlockDataImpl implements BlockData {
    final Material material;
    int state;

    BlockDataImpl(Material material, int state) {
        this.material = material;
        this.state = state;
    }

    static BlockDataImpl of(Material material, int state) {
        String name = material.name();
        int maxAge = switch (name) {
            case "WHEAT", "CARROTS", "POTATOES" -> 7;
            case "BEETROOTS", "NETHER_WART" -> 3;
            case "COCOA" -> 2;
            case "SUGAR_CANE", "CACTUS" -> 15;
            default -> 0;
        };
        if (maxAge > 0) return new AgeableData(material, state, maxAge);
        if (name.endsWith("_STAIRS")) return new StairsData(material, state);
        if (name.endsWith("_SLAB")) return new SlabData(material, state);
        if (name.equals("LADDER")) return new DirectionalData(material, state);
        return new BlockDataImpl(material, state);
    }

    int field(int shift, int bits) { return state >> shift & (1 << bits) - 1; }

    void field(int shift, int bits, int value) {
        state = state & ~((1 << bits) - 1 << shift) | value << shift;
    }

    static final class AgeableData extends BlockDataImpl implements Ageable {
        private final int maxAge;

        AgeableData(Material material, int state, int maxAge) {
            super(material, state);
            this.maxAge = maxAge;
        }

        @Override public int getAge() { return field(0, 4); }
        @Override public int getMaximumAge() { return maxAge; }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > maxAge) throw new IllegalArgumentException("age must be between 0 and " + maxAge);
            field(0, 4, age);
        }
    }

    static class DirectionalData extends BlockDataImpl implements Directional {
        DirectionalData(Material material, int state) { super(material, state); }

        /**
         * Accepts any face, whereas Paper throws IllegalArgumentException for a face the block
         * cannot have, such as UP on a ladder.
         */
        @Override public void setFacing(BlockFace facing) { field(4, 5, facing.ordinal()); }
    }

    static final class StairsData extends DirectionalData implements Stairs {
        StairsData(Material material, int state) { super(material, state); }

        @Override public void setHalf(Half half) { field(9, 1, half == Half.TOP ? 1 : 0); }
    }

    static final class SlabData extends BlockDataImpl implements Slab {
        private static final Type[] BY_CODE = {Type.BOTTOM, Type.TOP, Type.DOUBLE};

        SlabData(Material material, int state) { super(material, state); }

        @Override public void setType(Type type) { field(10, 2, java.util.Arrays.asList(BY_CODE).indexOf(type)); }
    }
}
