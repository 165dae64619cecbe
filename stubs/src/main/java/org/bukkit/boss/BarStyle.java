// Stand-in for the Paper server API.
package org.bukkit.boss;

public enum BarStyle {
    SEGMENTED_10, SEGMENTED_20
}
