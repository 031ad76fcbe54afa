// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit;

import java.util.UUID;

/** A player that may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();

    /** Null for a player this server has never seen. */
    String getName();

    boolean isOnline();
}
