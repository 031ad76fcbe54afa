/*
 * Handles a clan alliance request by reading the target clan name from the arguments after the
 * subcommand word, checking it against the configured minimum length and resolving it to a clan.
 * The request is refused when the target does not exist or is already allied with the caller's
 * clan. Otherwise a ClanAllianceInvite is handed to the shared invite manager, and the status it
 * returns decides the reply. On SUCCESS, broadcastTarget and broadcastApplicant notify both clans,
 * sharing one snapshot of online players and messaging only online members whose rank tier is at
 * least MEMBER's.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.alliance.ClanAllianceInvite;
import de.quanerio.clansystem.utils.api.clan.alliance.manager.enums.ClanAllianceInviteStatus;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.functions.ClanFunctions;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanAlliance implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        Clan playerClan = clanPlayer.getClan();

        // args[0] holds the subcommand word, so at least two entries are needed before a clan name
        // exists.
        if (args.length < 2) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_FAILURE_CLAN_NAME_MISSING).translateAlternateColorCodes().send();
            return;
        }

        // The cast requires the sender to be a Player; any other CommandSender throws
        // ClassCastException here.
        final Player inviterPlayer = (Player) sender;
        final ClanPlayer inviterClanPlayer = new ClanPlayer(inviterPlayer.getUniqueId());

        String name = args[1];
        // The config value is cast to boolean, with true passed as the getOrElse fallback.
        final boolean allowSpacesInClanName = (boolean) ConfigPath.DEFAULTS_CLAN_ALLOW_SPACES_IN_CLAN_NAME.getOrElse(true);

        if (args.length > 2) {

            // With more than one name word, ClanCommand.check decides from the allow-spaces flag
            // whether to stop; a true result ends the command before the name is joined.
            if (ClanCommand.check(sender, allowSpacesInClanName, LanguagePath.COMMANDS_CLAN_CREATE_SPACES_NOT_ALLOWED))
                return;

            final StringBuilder clanNameBuilder = new StringBuilder();

            // Starts at index 1 to skip the subcommand word; for example, args ["alliance", "Red",
            // "Wolves"] builds "Red Wolves " and trim turns it into "Red Wolves".
            for (int i = 1; i < args.length; i++) {
                clanNameBuilder.append(args[i]).append(" ");
            }

            name = clanNameBuilder.toString().trim();
        }

        if (ClanSystem.isDebugMode())
            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanNameLength: " + name.length());

        // The length is compared after joining and trimming, with 3 as the fallback minimum; for
        // example, "AB" has length 2, which is below 3, so the reply shows 3 as :min_clan_length:.
        if (name.length() < (int) ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3)) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_NAME_TO_SHORT).replace(":min_clan_length:", String.valueOf(ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3))).translateAlternateColorCodes().send();
            return;
        }

        // A Clan is built from whatever id the name lookup returns, and a null clan name on it is
        // treated as "no such clan".
        final int clanIdByClanName = ClanFunctions.getClanIdByClanName(name);
        final Clan targetClan = new Clan(clanIdByClanName);

        if (targetClan.getClanName() == null) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_FAILURE_CLAN_NULL).replace("%clan_name%", name).translateAlternateColorCodes().send();
            return;
        }

        // Compared by clan id, so an existing alliance is detected no matter how the name was
        // typed.
        if (playerClan.isClanAlliedWith(targetClan.getClanId())) {
            new Msg(sender, ":prefix: &cYour clan already has an alliance with &6%clan_name%&c.").replace("%clan_name%", name).translateAlternateColorCodes().send();

            if (sender.isOp())
                new Msg(sender, "&c[ADMINS] &6(WiP)Possibility to remove alliance with chat answer").translateAlternateColorCodes().send();

            return;
        }

        final ClanAllianceInvite invite = new ClanAllianceInvite(playerClan, targetClan, inviterClanPlayer);
        // The manager, not this class, decides whether the invite is accepted; only its returned
        // status drives the replies below.
        final ClanAllianceInviteStatus clanAllianceInviteStatus = ClanSystem.getClanAllianceInviteManager().addInvite(invite);

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("clanAllianceInviteStatus: " + clanAllianceInviteStatus);
        }

        // Only CLAN_HAS_PENDING_REQUEST and SUCCESS produce a reply; any other status ends the
        // command with no message.
        switch (clanAllianceInviteStatus) {
            case CLAN_HAS_PENDING_REQUEST -> {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_NO_REQUEST_POSSIBLE)
                        .replace("%player_name%", name)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }
            case SUCCESS -> {
                // Taken once so both broadcasts look up players in the same snapshot.
                final Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();

                // Broadcast to target clan
                broadcastTarget(sender, targetClan, onlinePlayers, playerClan);

                // Broadcast to applicant clan
                broadcastApplicant(sender, playerClan, onlinePlayers, targetClan);
            }
        }
    }

    /**
     * Notifies the requesting clan: each online member whose rank tier is at least MEMBER's is
     * matched to an online Player by case-insensitive name and told who sent the request and to
     * which clan.
     */
    private static void broadcastApplicant(@NotNull final CommandSender sender, Clan playerClan, Collection<? extends Player> onlinePlayers, Clan targetClan) {
        for (ClanPlayer player : playerClan.getOnlineMemberList()) {

            // Members whose tier is lower than MEMBER's are skipped and get no message.
            if (player.getClanRank().getRankTier() < ClanMemberRank.MEMBER.getRankTier()) {

                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage("Player is not admin: " + " " + player.getPlayerName());
                continue;
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("Player Name: " + " " + player.getPlayerName());
                Bukkit.broadcastMessage("Player UUID: " + " " + player.getPlayerUUID());
            }

            Player targetPlayer = null;

            // Linear scan over all online players; if several names match, the last one wins, and
            // if none match, targetPlayer stays null.
            for (Player onlinePlayer : onlinePlayers) {

                if (onlinePlayer.getName().equalsIgnoreCase(player.getPlayerName()))
                    targetPlayer = onlinePlayer;

            }

            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage("targetPlayer: " + " " + (targetPlayer != null && targetPlayer.getName() != null ? targetPlayer.getName() : "empty"));

            // Members with no matching online Player are skipped without a message or log entry.
            if (targetPlayer == null)
                continue;

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_REQUEST_APPLICANT)
                    .replace("%inviter_name%", sender.getName())
                    .replace("%clan_name%", targetClan.getClanName())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Mirrors broadcastApplicant for the invited clan, sending the TARGET text with the sender's
     * name and the requesting clan's name.
     */
    private static void broadcastTarget(@NotNull final CommandSender sender, Clan targetClan, Collection<? extends Player> onlinePlayers, Clan playerClan) {
        for (ClanPlayer player : targetClan.getOnlineMemberList()) {

            // The same MEMBER tier threshold as in broadcastApplicant limits who is told about the
            // request.
            if (player.getClanRank().getRankTier() < ClanMemberRank.MEMBER.getRankTier()) {

                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage("Player is not admin: " + " " + player.getPlayerName());
                continue;
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("Player Name: " + " " + player.getPlayerName());
                Bukkit.broadcastMessage("Player UUID: " + " " + player.getPlayerUUID());
            }

            Player targetPlayer = null;

            for (Player onlinePlayer : onlinePlayers) {

                if (onlinePlayer.getName().equalsIgnoreCase(player.getPlayerName()))
                    targetPlayer = onlinePlayer;

            }

            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage("targetPlayer: " + " " + (targetPlayer != null && targetPlayer.getName() != null ? targetPlayer.getName() : "empty"));

            // An unmatched member is skipped silently, so other members still receive the message.
            if (targetPlayer == null)
                continue;

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_REQUEST_TARGET)
                    .replace("%player_name%", sender.getName())
                    .replace("%clan_name%", playerClan.getClanName())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

}
