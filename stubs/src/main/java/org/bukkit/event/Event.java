// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event;

/**
 * Something that happened, handed to listeners by {@code PluginManager.callEvent}. The plug-in's own
 * events keep a static handler list and return it here, as on a server; the stand-in's events use
 * this shared one, since the plug-in manager matches handlers by parameter type.
 */
public abstract class Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
