// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** Meta of a player head: whose head it is. */
public interface SkullMeta extends ItemMeta {

    boolean setOwner(String owner);

    boolean setOwningPlayer(OfflinePlayer owner);
}
