// Stand-in for the Paper server API.
package org.bukkit.block;

public enum BlockFace {
    NORTH, SOUTH, WEST
}
