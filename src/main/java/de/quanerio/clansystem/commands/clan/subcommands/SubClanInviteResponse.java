/*
 * Handles answering a pending clan invite. The word in args[0] selects the action: "deny" refuses
 * the invite, and any other word accepts it. Before the invite is looked up, the sender must be
 * clanless and args[1] (plus any further words) must pass the clan-name space and length rules.
 * The invite itself is found by the sender's player name in the invite manager's map. Its clan is
 * reloaded by id, so a vanished clan, a deny, or a full clan each end the flow before the player
 * is added.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.invite.ClanInvite;
import de.quanerio.clansystem.utils.api.listeners.PlayerClanJoinEvent;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanInviteResponse implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        // Only "deny" is matched, ignoring case; every other value falls through to the accept
        // path.
        String subCommand = args[0];
        // The cast assumes the command is run by a player, since the player's name keys the invite
        // lookup and the player is added to the clan.
        Player player = (Player) sender;

        // The condition passed to check is the requirement, so here the sender must not already
        // belong to a clan.
        if (ClanCommand.check(sender, !clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_OWN_CLAN)) {
            return;
        }

        String clanNameArg = args[1];
        boolean allowSpacesInClanName = (boolean) ConfigPath.DEFAULTS_CLAN_ALLOW_SPACES_IN_CLAN_NAME.getOrElse(true);

        // More than two arguments means a multi-word name, which the config flag (default true)
        // must allow. The loop appends a space after every word, so args {accept, My, Clan} gives
        // "My Clan " with length 8.
        if (args.length > 2) {
            if (ClanCommand.check(sender, allowSpacesInClanName, LanguagePath.COMMANDS_CLAN_CREATE_SPACES_NOT_ALLOWED)) {
                return;
            }
            StringBuilder clanNameBuilder = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                clanNameBuilder.append(args[i]).append(" ");
            }
            clanNameArg = clanNameBuilder.toString();
        }

        if (ClanSystem.isDebugMode())
            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanNameLength: " + clanNameArg.length());

        // The minimum length defaults to 3, and the same default is used for the number shown in
        // the message.
        if (clanNameArg.length() < (int) ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3)) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_NAME_TO_SHORT)
                    .replace(":min_clan_length:", String.valueOf(ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3)))
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        // Invites are keyed by player name, so each sender finds at most one pending invite.
        ClanInvite clanInvite = ClanSystem.getClanInviteManager().getInvites().get(player.getName());
        if (clanInvite == null) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_NO_CLAN_INVITES)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }
        int clanUniqueId = clanInvite.getClanUniqueId();
        Clan clan = new Clan(clanUniqueId);
        // A clan deleted since the invite has no name.
        if (clan.getClanName() == null) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_CLAN_NOT_FOUND)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        String playerName = clanInvite.getInviterClanPlayer().getPlayerName();
        // The inviter is looked up among online players by the name stored in the invite, and may
        // be null.
        Player inviterPlayer = Bukkit.getPlayer(playerName);

        // Denying removes the invite before replying, and needs no capacity check. The inviter
        // hears about it only while online.
        if (subCommand.equalsIgnoreCase("deny")) {
            ClanSystem.getClanInviteManager().removeInvite(clanInvite);
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_DENY_YOU)
                    .translateAlternateColorCodes()
                    .replace("%clan_name%", clan.getClanName())
                    .send();
            if (inviterPlayer != null && inviterPlayer.isOnline()) {
                new Msg(inviterPlayer, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_DENY_INVITER)
                        .translateAlternateColorCodes()
                        .replace("%invited_user%", sender.getName())
                        .send();
            }
            return;
        }

        int clanMemberCount = clan.getClanMemberCount();
        int clanMaxMemberSize = clan.getClanMaxMemberSize();

        // With 10 members and a maximum of 10, the join is refused. The invite is not removed on
        // this path, so the player can accept again once a slot frees up.
        if (clanMemberCount >= clanMaxMemberSize) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_CLAN_FULL)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        // The player is added before the join event fires. The event carries no arguments, so
        // listeners must query state themselves.
        clan.addUserToClan(player);
        Bukkit.getPluginManager().callEvent(new PlayerClanJoinEvent());
        new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_ACCEPTED_YOU)
                .translateAlternateColorCodes()
                .replace("%clan_name%", clan.getClanName())
                .send();

        // The inviter may have gone offline since the invite was sent, so take the UUID from the invite
        clanPlayer.setInvitedByUUIDAndJoinedAt(clanPlayer.getPlayerUUID(), clanInvite.getInviterClanPlayer().getPlayerUUID().toString());

        // The inviter is told only if online; offline inviters get no notice.
        if (inviterPlayer != null && inviterPlayer.isOnline()) {
            new Msg(inviterPlayer, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_ACCEPTED_OTHER)
                    .translateAlternateColorCodes()
                    .replace("%invited_user%", sender.getName())
                    .send();
        }

        // The invite is removed only after the join and the messages, so any failure earlier in
        // the accept path leaves it in place.
        ClanSystem.getClanInviteManager().removeInvite(clanInvite);
    }

}
