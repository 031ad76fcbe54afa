// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.entity;

/** A human entity, as inventory events name the player; the plug-in casts it to {@link Player}. */
public interface HumanEntity extends Entity {
}
