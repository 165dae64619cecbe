// Stand-in for the Paper server API.
package org.bukkit.event;

/** Identifies the handlers of one event class; the stand-in's plugin manager keeps them. */
public final class HandlerList {
}
