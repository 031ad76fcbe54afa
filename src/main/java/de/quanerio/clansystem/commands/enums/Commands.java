/*
 * Maps each command to a key prefix in the command config file and to the class that handles it.
 * Every getter reads that command's name, permission, usage, description or aliases from the
 * config on each call; nothing is cached in the enum.
 */
package de.quanerio.clansystem.commands.enums;

import de.quanerio.clansystem.commands.clan.ClanCommand;

import java.util.ArrayList;

public enum Commands {

    CLAN("commands.clan", ClanCommand.class);

    /**
     * Key prefix in the command config. Each getter appends a suffix, so CLAN reads
     * commands.clan.command, commands.clan.permission, commands.clan.usage and so on.
     */
    final String path;
    final Class<? extends Object> commandClass;

    Commands(String path, Class<? extends Object> commandClass) {
        this.path = path;
        this.commandClass = commandClass;
    }

    public String getCommand() {
        Object commandRaw = de.quanerio.clansystem.ClanSystem.getCommandFileConfig().getOrElse(path + ".command", null);
        // A missing key and a key set to an empty string both come back as null, so callers need
        // only a null check.
        if (commandRaw == null || commandRaw.toString().equalsIgnoreCase(""))
            commandRaw = null;
        return (String) commandRaw;
    }

    public Class<? extends Object> getClassFrom() {
        return commandClass;
    }

    public String getPermission() {
        Object permissionRaw = de.quanerio.clansystem.ClanSystem.getCommandFileConfig().getOrElse(path + ".permission", null);
        if (permissionRaw == null || permissionRaw.toString().equalsIgnoreCase(""))
            permissionRaw = null;
        return (String) permissionRaw;
    }

    public String getUsage() {
        Object usageRaw = de.quanerio.clansystem.ClanSystem.getCommandFileConfig().getOrElse(path + ".usage", null);
        if (usageRaw == null || usageRaw.toString().equalsIgnoreCase(""))
            usageRaw = null;
        return (String) usageRaw;
    }

    public String getDescription() {
        Object descriptionRaw = de.quanerio.clansystem.ClanSystem.getCommandFileConfig().getOrElse(path + ".description", null);
        if (descriptionRaw == null || descriptionRaw.toString().equalsIgnoreCase(""))
            descriptionRaw = null;
        return (String) descriptionRaw;
    }

    public ArrayList<String> getAliases() {
        // A missing aliases key yields a fresh empty list instead of null.
        return de.quanerio.clansystem.ClanSystem.getCommandFileConfig().getOrElse(path + ".aliases", new ArrayList<>());
    }



}
