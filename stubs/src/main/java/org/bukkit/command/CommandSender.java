// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.command;

/** Whoever can run a command and receive messages: a player or the console. */
public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
