// Stand-in for the Paper server API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;

public interface Stairs extends Bisected, Directional {
}
