/*
 * Handles the invite subcommand. It resolves the target named in args[1], given either as a player
 * name or as a UUID string, into an online player, then asks the clan invite manager to register
 * an invite from the sender's clan. For names, Bukkit's online lookup runs first and
 * ClanApi.getUUID is the fallback. An offline player can therefore pass the known-player check but
 * is still refused by the online check. The status returned by addInvite picks the reply, and only
 * SUCCESS messages both the target and the sender.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.invite.ClanInvite;
import de.quanerio.clansystem.utils.api.clan.invite.manager.enums.ClanInviteStatus;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanInvite implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        Clan playerClan = clanPlayer.getClan();

        // args[0] holds the subcommand word itself, so a bare "/clan invite" has length 1 and
        // lacks a target.
        if (args.length < 2) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_ENTER_NAME)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        String name = args[1];
        // The comparison ignores case, so a sender named "Steve" typing "steve" is refused here.
        if (sender.getName().equalsIgnoreCase(name)) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_INVITE_URSELF)
                    .replace(":player_name:", args[1])
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        UUID target_UUID = null;
        boolean targetIsOnline = false;
        Player targetPlayer = null;
        // A hyphen routes the argument to UUID parsing, because Minecraft player names consist
        // only of letters, digits and underscores.
        if (args[1].contains("-")) {
            try {
                // UUID.fromString throws IllegalArgumentException on malformed text. The catch
                // then leaves target_UUID null, and the null check below reports it as an unknown
                // player.
                target_UUID = UUID.fromString(args[1]);
                targetPlayer = Bukkit.getPlayer(target_UUID);
                // Only an online player replaces name with their real name and sets
                // targetIsOnline. Otherwise the raw UUID text stays in name and appears in the
                // messages.
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    name = targetPlayer.getName();
                    targetIsOnline = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // getPlayerExact matches the whole name regardless of case, but only among online
            // players.
            targetPlayer = Bukkit.getPlayerExact(name);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                target_UUID = targetPlayer.getUniqueId();
                name = targetPlayer.getName();
                targetIsOnline = true;
            } else {
                // For an offline name, the UUID fetched here only separates a known player from
                // one never seen. The online check below still stops the invite.
                target_UUID = ClanApi.getUUID(name);
            }
        }

        // This reuses the kick command's "has not played before" message for a failed lookup or
        // parse.
        if (target_UUID == null || target_UUID.toString().equalsIgnoreCase("null")) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_TARGET_HAS_NOT_PLAYED_BEFORE)
                    .replace(":player_name:", name)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        // The target must be online, because the ClanPlayer below is built from the live Player
        // object and the target is messaged on success.
        if (!targetIsOnline) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_PLAYER_MUST_BE_ON)
                    .replace(":player_name:", name)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        ClanPlayer clanTargetPlayer = new ClanPlayer(targetPlayer);

        ClanInvite clanInvite = new ClanInvite(playerClan, clanPlayer, clanTargetPlayer);
        // addInvite decides whether the invite is valid and stores it; the returned status reports
        // which rule, if any, blocked it.
        ClanInviteStatus clanInviteStatus = ClanSystem.getClanInviteManager().addInvite(clanInvite);

        switch (clanInviteStatus) {
            // Both clan-membership statuses share one reply. From here on, messages fill
            // %player_name% tokens instead of the :player_name: form used above, so each language
            // entry must use the matching token style.
            case PLAYER_HAS_OWN_CLAN:
            case PLAYER_IS_INSIDE_A_CLAN: {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_PLAYER_GOT_OWN_CLAN)
                        .replace("%player_name%", name)
                        .translateAlternateColorCodes()
                        .send();
                break;
            }

            case PLAYER_HAS_PENDING_REQUEST: {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_FAILURE_PLAYER_IS_ALREADY_INVITED)
                        .replace("%player_name%", name)
                        .translateAlternateColorCodes()
                        .send();
                break;
            }

            // The target learns who invited them and to which clan. Statuses not listed in this
            // switch send no message at all.
            case SUCCESS: {
                new Msg(targetPlayer, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_SEND_TARGET)
                        .replace("%invite_name%", sender.getName())
                        .replace("%clan_name%", playerClan.getClanName())
                        .translateAlternateColorCodes()
                        .send();
                new Msg(sender, LanguagePath.COMMANDS_CLAN_INVITE_SUCCESS_SEND_YOU)
                        .replace("%player_name%", name)
                        .translateAlternateColorCodes()
                        .send();
                break;
            }
        }
    }
}
