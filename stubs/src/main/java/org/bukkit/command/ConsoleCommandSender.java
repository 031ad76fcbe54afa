// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;

/** The server console: has every permission; messages are recorded and printed as "[console] ...". */
public class ConsoleCommandSender implements CommandSender {

    private final Server server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.print("[console] " + message);
    }

    /** Stand-in only: every message the console has received, oldest first (a copy). */
    public List<String> getReceivedMessages() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
