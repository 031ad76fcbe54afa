// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event;

/** An event whose effect a listener can cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
