// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit;

/** The sounds the plug-in plays. */
public enum Sound {
    BLOCK_CHEST_OPEN,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_PLAYER_TELEPORT,
    ENTITY_VILLAGER_NO,
    ENTITY_VILLAGER_YES
}
