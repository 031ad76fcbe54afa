// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event;

/**
 * Something that happened, handed to listeners by {@code PluginManager.callEvent}. As on a server,
 * each concrete event class has a static {@code getHandlerList()} and returns the same list here.
 */
public abstract class Event {

    public abstract HandlerList getHandlers();
}
