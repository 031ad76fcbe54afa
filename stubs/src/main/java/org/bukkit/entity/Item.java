// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A stack of items lying in a world. */
public interface Item extends Entity {

    ItemStack getItemStack();
}
