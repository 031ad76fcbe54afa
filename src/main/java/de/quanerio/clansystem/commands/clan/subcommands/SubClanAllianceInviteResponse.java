/*
 * Answers a pending alliance invite: the invite is looked up in the invite manager's map by the
 * responder's clan id, and the first argument decides between denial and acceptance. Denying
 * removes the invite, then informs online members of both clans and the sender. Accepting notifies
 * both clans, stores the alliance through Clan.createAlliance and removes the invite only if that
 * call succeeds, so a failed creation leaves the invite in place. Both broadcast helpers match
 * clan members to online players by case-insensitive name; acceptedBroadcast logs a CRITICAL
 * message only for unmatched inviting-clan members, while denyBroadcast logs one for unmatched
 * members of both clans.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.alliance.ClanAllianceInvite;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanAllianceInviteResponse implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        // args[0] must exist; it holds the word that chose this subcommand and is reused as the
        // accept or deny decision.
        final String subCommand = args[0];

        final int clanPlayerClanId = clanPlayer.getClanId();

        // The invites map is keyed by clan id, so the responder's own clan id finds the invite
        // addressed to that clan, and at most one invite per clan id can be found.
        final ClanAllianceInvite clanAllianceInvite = ClanSystem.getClanAllianceInviteManager().getInvites().get(clanPlayerClanId);

        if (clanAllianceInvite == null) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_FAILURE_NO_INVITES).translateAlternateColorCodes().send();
            return;
        }

        // getClan on the invite returns the clan that sent the request and is checked for null
        // before use.
        final Clan inviterClan = clanAllianceInvite.getClan();

        if (inviterClan == null) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_FAILURE_CLAN_NULL).translateAlternateColorCodes().send();
            return;
        }

        final Clan clan = clanPlayer.getClan();

        if (clan == null) {
            new Msg(sender, ":prefix: &cYou clan is not available").translateAlternateColorCodes().send();
            return;
        }

        final Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();

        // Only "deny", in any letter case, counts as a refusal; every other first argument falls
        // to the accept branch.
        if (subCommand.equalsIgnoreCase("deny")) {

            // The invite is removed before anyone is notified, so denial completes even if
            // messaging fails for some members.
            ClanSystem.getClanAllianceInviteManager().removeInvite(clanAllianceInvite);

            if (denyBroadcast(sender, inviterClan, onlinePlayers, clan))
                return;

            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_DENIED).translateAlternateColorCodes().replace("%clan_name%", inviterClan.getClanName()).send();

        } else { // Invite accepted

            if (acceptedBroadcast(sender, inviterClan, onlinePlayers, clan))
                return;

            // Members are notified before the alliance is stored; if createAlliance returns false,
            // the sender gets an error and the invite stays registered.
            if(!Clan.createAlliance(inviterClan.getClanId(), clanPlayerClanId)) {
                new Msg(sender, ":prefix: Error! Please contact server team.").translateAlternateColorCodes().send();
                return;
            }

            // Removed only after the alliance is stored, so the invite is cleared only when the
            // alliance exists.
            ClanSystem.getClanAllianceInviteManager().removeInvite(clanAllianceInvite);

            new Msg(sender, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_ACCEPTED).translateAlternateColorCodes().replace("%clan_name%", inviterClan.getClanName()).send();
        }
    }

    /**
     * Sends the ACCEPTED text to the online members of both clans, naming the sender and the other
     * clan; only unmatched members of the inviting clan are logged as CRITICAL, while unmatched
     * members of the invited clan are skipped silently.
     */
    private boolean acceptedBroadcast(@NotNull CommandSender sender, Clan inviterClan, Collection<? extends Player> onlinePlayers, Clan clan) {
        // Broadcast to inviters (Clan A)
        for (ClanPlayer member : inviterClan.getOnlineMemberList()) {

            Player targetPlayer = null;

            for (Player onlinePlayer : onlinePlayers) {
                if (onlinePlayer.getName().equalsIgnoreCase(member.getPlayerName()))
                    targetPlayer = onlinePlayer;
            }

            // The log uses the member's UUID, while the lookup above matched by name.
            if (targetPlayer == null) {
                new LogMessage(LogType.CRITICAL).setClassName(this.getClass()).setText("Player with UUID " + member.getPlayerUUID() + " not found, unable to send message").send();
                continue;
            }

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_ACCEPTED).replace("%player_name%", sender.getName()).replace("%clan_name%", clan.getClanName()).translateAlternateColorCodes().send();
        }

        // Broadcast to invited clan (Clan B)
        for (ClanPlayer member : clan.getOnlineMemberList()) {

            Player targetPlayer = null;

            for (Player onlinePlayer : onlinePlayers) {
                if (onlinePlayer.getName().equalsIgnoreCase(member.getPlayerName()))
                    targetPlayer = onlinePlayer;
            }

            if (targetPlayer == null)
                continue;

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_ACCEPTED).replace("%player_name%", sender.getName()).replace("%clan_name%", inviterClan.getClanName()).translateAlternateColorCodes().send();
        }
        return false;
    }

    /**
     * Sends the DENIED text to the online members of both clans, naming the sender and the other
     * clan; an unmatched member in either clan produces a CRITICAL log entry and is skipped.
     */
    private boolean denyBroadcast(@NotNull CommandSender sender, Clan inviterClan, Collection<? extends Player> onlinePlayers, Clan clan) {
        // Broadcast to inviters (Clan A)
        for (ClanPlayer member : inviterClan.getOnlineMemberList()) {

            Player targetPlayer = null;

            for (Player onlinePlayer : onlinePlayers) {
                if (onlinePlayer.getName().equalsIgnoreCase(member.getPlayerName()))
                    targetPlayer = onlinePlayer;
            }

            if (targetPlayer == null) {
                new LogMessage(LogType.CRITICAL).setClassName(this.getClass()).setText("Player with UUID " + member.getPlayerUUID() + " not found, unable to send message").send();
                continue;
            }

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_DENIED).replace("%player_name%", sender.getName()).replace("%clan_name%", clan.getClanName()).translateAlternateColorCodes().send();
        }

        // Broadcast to invited clan (Clan B)
        for (ClanPlayer member : clan.getOnlineMemberList()) {

            Player targetPlayer = null;

            for (Player onlinePlayer : onlinePlayers) {
                if (onlinePlayer.getName().equalsIgnoreCase(member.getPlayerName()))
                    targetPlayer = onlinePlayer;
            }

            if (targetPlayer == null) {
                new LogMessage(LogType.CRITICAL).setClassName(this.getClass()).setText("Player with UUID " + member.getPlayerUUID() + " not found, unable to send message").send();
                continue;
            }

            // In debug mode, each delivery to the invited clan is announced to the whole server.
            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage("Send message to player: " + targetPlayer.getName());

            new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_ALLIANCE_INVITE_BROADCAST_DENIED).replace("%player_name%", sender.getName()).replace("%clan_name%", inviterClan.getClanName()).translateAlternateColorCodes().send();
        }
        return false;
    }


}
