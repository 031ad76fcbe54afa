// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.entity;

/** Something in the world; here only players are made. */
public interface Entity {

    EntityType getType();
}
