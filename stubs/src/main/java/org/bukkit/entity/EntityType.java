// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.entity;

/** Entity kinds; only players and dropped items exist in this stand-in. */
public enum EntityType {
    PLAYER, DROPPED_ITEM
}
