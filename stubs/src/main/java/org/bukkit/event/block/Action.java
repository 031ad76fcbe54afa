// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.block;

/** What a {@code PlayerInteractEvent} click was. */
public enum Action {
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
