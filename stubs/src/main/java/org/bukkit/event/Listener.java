// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
