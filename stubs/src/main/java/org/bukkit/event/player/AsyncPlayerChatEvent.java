// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

import stubs.CancellableEvent;

/** A player typed a chat line; cancelled, nobody sees it. */
public class AsyncPlayerChatEvent extends CancellableEvent {

    private final Player player;
    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }
}
