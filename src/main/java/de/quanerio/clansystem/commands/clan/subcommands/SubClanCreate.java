/*
 * Creates a new clan for the player running the create sub-command. It first rejects players who
 * are already in a clan, then builds the name from the remaining arguments and enforces a minimum
 * length. The name and owner are handed to ClanCreator, and the status returned by create()
 * decides which message is sent back, with any unhandled status ending in an unknown-error
 * message.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.ClanCreator;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanCreatorStatus;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanCreate implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {
        // The cast requires the sender to be a Player; any other sender would throw
        // ClassCastException here.
        Player player = (Player) sender;
        int uid = clanPlayer.getUid();

        if (ClanSystem.isDebugMode())
            Bukkit.broadcastMessage("§cDEBUG §8| §7UID: " + uid);

        if (ClanCommand.check(sender, !clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_OWN_CLAN)) return;

        // ClanCommand only calls this with a name after "create"; a bare "/clan create" gets the
        // usage text there.
        String clanNameArg = args[1];
        // The default is true when the setting is not configured.
        boolean allowSpacesInClanName = (boolean) ConfigPath.DEFAULTS_CLAN_ALLOW_SPACES_IN_CLAN_NAME.getOrElse(true);

        // More than two arguments means the name contains spaces, and the command stops here when
        // spaces are disallowed.
        if (args.length > 2) {
            if (ClanCommand.check(sender, allowSpacesInClanName, LanguagePath.COMMANDS_CLAN_CREATE_SPACES_NOT_ALLOWED)) return;

            StringBuilder clanNameBuilder = new StringBuilder();
            // For example, "/clan create Red Fox" gives args {"create", "Red", "Fox"}, which joins
            // to "Red Fox"; trim() removes the trailing space.
            for (int i = 1; i < args.length; i++) {
                clanNameBuilder.append(args[i]).append(" ");
            }
            clanNameArg = clanNameBuilder.toString().trim();
        }

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7ClanNameLength: " + clanNameArg.length());

        // Spaces count toward the length, so "A B" (3 characters) passes the default minimum of 3,
        // while "AB" fails.
        if (clanNameArg.length() < (int) ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3)) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_NAME_TO_SHORT).replace(":min_clan_length:", String.valueOf(ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3))).translateAlternateColorCodes().send();
            return;
        }

        ClanCreator clanCreator = new ClanCreator();
        clanCreator.setClanName(clanNameArg);
        clanCreator.setClanOwner(player.getUniqueId().toString(), uid);

        // ClanCreator checks ownership, membership and name uniqueness again, and each status it
        // returns is mapped to a message in the order below.
        ClanCreatorStatus status = clanCreator.create();

        if (status == ClanCreatorStatus.PLAYER_HAS_OWN_CLAN) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_OWN_CLAN).translateAlternateColorCodes().send();
            return;
        }

        if (status == ClanCreatorStatus.PLAYER_IS_INSIDE_A_CLAN) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_MEMBER_OF_EXISTING_CLAN).translateAlternateColorCodes().send();
            return;
        }

        if (status == ClanCreatorStatus.CLAN_ALREADY_EXIST) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NAME_ALREADY_EXIST).translateAlternateColorCodes().send();
            return;
        }

        if (status == ClanCreatorStatus.SUCCESS) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_SUCCESS_CREATED).translateAlternateColorCodes().send();
            return;
        }

        // Any status not matched above lands here.
        new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_UNKNOWN_ERROR).translateAlternateColorCodes().send();
    }
}
