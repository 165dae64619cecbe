// Stand-in for the Paper server API.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    /** The handler list of the nearest class that declares one: an event class without its own
     *  list reaches the handlers registered for its parent. */
    public abstract HandlerList getHandlers();
}
