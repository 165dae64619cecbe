// Stand-in for the Paper server API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Slab extends BlockData {
    void setType(Type type);

    enum Type { TOP, BOTTOM, DOUBLE }
}
