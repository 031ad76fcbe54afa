/*
 * Handles removing a member from the sender's clan. The target in args[1] may be a name or a UUID
 * string, and may be online or offline. A name is resolved through Bukkit's online lookup with
 * ClanApi.getUUID as the fallback, while a UUID string is parsed directly. A ClanPlayer is then
 * built from either the live Player or the UUID, and the kick goes ahead only if the target is
 * registered. The sender must also rank at least MODERATOR, share the target's clan, and outrank
 * the target. Removal goes through the sender's Clan by UUID string, followed by a
 * PlayerClanLeaveEvent.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.api.listeners.PlayerClanLeaveEvent;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanKick implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        Clan playerClan = clanPlayer.getClan();

        // The condition passed to check is the requirement, so the sender must be in a clan.
        if (ClanCommand.check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) {
            return;
        }

        if (args.length < 2) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_MUST_ENTER_NAME)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        String name = args[1];
        if (sender.getName().equalsIgnoreCase(name)) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_KICK_YOURSELF)
                    .replace(":player_name:", args[1])
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        UUID target_UUID = null;
        boolean targetIsOnline = false;
        Player targetPlayer = null;
        // Unlike the name branch, parsing a UUID does not look up an online player. targetPlayer
        // stays null, and the target is later built from the UUID alone.
        if (args[1].contains("-")) {
            try {
                target_UUID = UUID.fromString(args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            targetPlayer = Bukkit.getPlayerExact(name);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                target_UUID = targetPlayer.getUniqueId();
                name = targetPlayer.getName();
                targetIsOnline = true;
            } else {
                target_UUID = ClanApi.getUUID(name);
            }
        }

        // When parsing failed, name still holds the raw argument, so the retry looks up that text
        // as a name. If that also fails, the command ends with only a debug broadcast and the
        // sender gets no message.
        if (target_UUID == null || target_UUID.toString().equalsIgnoreCase("null")) {
            target_UUID = ClanApi.getUUID(name);
            if (target_UUID == null || target_UUID.toString().equalsIgnoreCase("null")) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage("[DEBUG] UUID NOT FOUND");
                return;
            }
        }

        ClanPlayer clanTargetPlayer = null;
        // An online target is built from its Player object, and every other target is built from
        // its UUID.
        if (targetPlayer == null) {
            clanTargetPlayer = new ClanPlayer(target_UUID);
        } else {
            clanTargetPlayer = new ClanPlayer(targetPlayer);
        }

        // An unregistered target, such as one with no stored clan data, takes the else branch and
        // gets the "has not played before" reply.
        if (clanTargetPlayer != null && clanTargetPlayer.isRegistered()) {
            ClanMemberRank clanRank = clanPlayer.getClanRank();
            ClanMemberRank targetClanRank = clanTargetPlayer.getClanRank();
            int rankTier = clanRank.getRankTier();
            int targetRankTier = targetClanRank.getRankTier();

            // Ranks compare by numeric tier, so any rank whose tier is below MODERATOR's cannot
            // kick at all, whatever the target's rank.
            if (rankTier < ClanMemberRank.MODERATOR.getRankTier()) {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
                        .replace("%role%", ClanMemberRank.MODERATOR.name())
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            if (clanTargetPlayer.getClanId() != clanPlayer.getClanId()) {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_TRIED_TO_KICK_PPL_OUTSIDE_CLAN)
                        .replace(":player_name:", name)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            // An equal tier also blocks the kick, so two moderators cannot remove each other; the
            // sender needs a strictly higher tier.
            if (targetRankTier >= rankTier) {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_RANK_TO_LOW)
                        .replace(":player_name:", name)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            // Removal goes through the sender's clan by UUID string. This works for offline
            // targets because it does not need a Player object.
            playerClan.removeUserFromClan(target_UUID.toString());
            Bukkit.getPluginManager().callEvent(new PlayerClanLeaveEvent());
            new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_SUCCESS_YOU)
                    .replace(":player_name:", name)
                    .translateAlternateColorCodes()
                    .send();
        } else {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_KICK_FAILURE_TARGET_HAS_NOT_PLAYED_BEFORE)
                    .replace(":player_name:", name)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }
    }
}
