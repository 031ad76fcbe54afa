// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.inventory;

/** How an inventory slot was clicked. */
public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT
}
