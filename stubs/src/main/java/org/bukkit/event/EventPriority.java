// Stand-in for the Paper server API.
package org.bukkit.event;

/** Declared in the order handlers run: NORMAL before HIGH. */
public enum EventPriority {
    NORMAL, HIGH
}
