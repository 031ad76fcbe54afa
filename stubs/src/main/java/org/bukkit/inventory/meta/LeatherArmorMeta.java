// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** Meta of leather armour: its colour. */
public interface LeatherArmorMeta extends ItemMeta {

    void setColor(Color color);
}
