// Stand-in for the Paper server API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Slab extends BlockData {
    Type getType();
    void setType(Type type);

    enum Type { TOP, BOTTOM, DOUBLE }
}
