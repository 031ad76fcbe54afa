/*
 * Contract for a clan subcommand; unlike the admin variant, it also receives the ClanPlayer of the
 * caller.
 */
package de.quanerio.clansystem.commands.clan.interfaces;

import de.quanerio.clansystem.utils.api.clan.ClanPlayer;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public interface ClanSubCommand {

    void onSubCommand(@NotNull final CommandSender sender, @NotNull final String commandLabel, @NotNull final String[] args, ClanPlayer clanPlayer);

}
