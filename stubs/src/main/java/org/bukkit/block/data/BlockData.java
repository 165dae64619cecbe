// Stand-in for the Paper server API.
package org.bukkit.block.data;

public interface BlockData {
}
