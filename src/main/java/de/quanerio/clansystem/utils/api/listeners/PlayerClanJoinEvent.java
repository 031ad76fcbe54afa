/*
 * Bukkit event with no payload that listeners can cancel; the flag starts false, and after the
 * event is fired its caller can read isCancelled to decide whether to proceed.
 */
package de.quanerio.clansystem.utils.api.listeners;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class PlayerClanJoinEvent extends Event implements Cancellable {

    private boolean isCancelled = false;
    /**
     * One list per event class: Bukkit reads it through the static getHandlerList, and the
     * instance getHandlers must return the same list.
     */
    private static final HandlerList handlers = new HandlerList();

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        isCancelled = b;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static @NotNull HandlerList getHandlerList() {
        return handlers;
    }
}
