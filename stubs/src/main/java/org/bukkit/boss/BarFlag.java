// Stand-in for the Paper server API.
package org.bukkit.boss;

/** The plug-in passes no flags, so none are listed. */
public enum BarFlag {
}
