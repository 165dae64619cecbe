// Stand-in for the Paper server API.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    void setHalf(Half half);

    enum Half { TOP, BOTTOM }
}
