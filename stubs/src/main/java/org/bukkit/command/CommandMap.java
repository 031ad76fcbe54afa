// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Commands by lower-case label: name, aliases and "prefix:name"; the first one registered under a label keeps it. */
public class CommandMap {

    private final Map<String, Command> known = new ConcurrentHashMap<>();

    /** Registers the command under its name, its aliases and "fallbackPrefix:" + each; false if the name was taken. */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean nameFree = known.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command) == null;
        known.putIfAbsent(prefix + ":" + command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
            known.putIfAbsent(prefix + ":" + alias.toLowerCase(Locale.ROOT), command);
        }
        return nameFree;
    }

    /**
     * Runs a command line (a leading '/' is ignored): the first word picks the command by name or
     * alias, case-insensitively, and the rest, split at spaces, are the arguments. False when no
     * command has that label. Whatever the command throws is passed on.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String label = parts[0];
        Command command = known.get(label.toLowerCase(Locale.ROOT));
        if (command == null) return false;
        // The label goes on as typed and exceptions pass through; Bukkit lowercases the label and
        // wraps exceptions in a CommandException.
        command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
