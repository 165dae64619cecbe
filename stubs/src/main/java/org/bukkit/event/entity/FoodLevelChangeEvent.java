// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class FoodLevelChangeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private int level;
    private boolean cancelled;

    /**
     * Holds no entity, unlike Paper, whose event names the player through getEntity.
     */
    public FoodLevelChangeEvent(int level) { this.level = level; }

    public int getFoodLevel() { return level; }
    public void setFoodLevel(int level) { this.level = level; }
    @Override public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
