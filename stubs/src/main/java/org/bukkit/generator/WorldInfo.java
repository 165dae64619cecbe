// Stand-in for the Paper server API.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
    int getMinHeight();
    int getMaxHeight();
}
