// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event;

/**
 * The per-event-class handler list every event exposes. In this stand-in the handlers themselves
 * are kept and called by {@code PluginManager}, which matches them by parameter type.
 */
public class HandlerList {
}
