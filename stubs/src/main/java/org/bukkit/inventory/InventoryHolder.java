// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

/** Something that owns an inventory: a player or a chest. */
public interface InventoryHolder {

    Inventory getInventory();
}
