/*
 * Contract for an admin-level clan subcommand, which receives the sender, the label used and the
 * raw argument array.
 */
package de.quanerio.clansystem.commands.clan.interfaces;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public interface ClanSubAdminCommand {

    void onSubAdminCommand(@NotNull final CommandSender sender, @NotNull final String commandLabel, @NotNull final String[] args);

}
