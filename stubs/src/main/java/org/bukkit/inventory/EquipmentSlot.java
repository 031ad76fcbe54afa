// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

/** The hands a click can be made with. */
public enum EquipmentSlot {
    HAND, OFF_HAND
}
