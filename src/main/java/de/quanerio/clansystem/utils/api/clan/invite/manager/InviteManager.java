/*
 * Keeps pending clan invites in an expiring map keyed by the invited player's name, so each name
 * holds at most one invite at a time. addInvite checks the target's clan rank and any existing
 * entry before storing an invite for three minutes from creation. When an entry expires, the map's
 * listener tells the target if they are online and logs the removal. removeInvite drops an invite
 * early, and printInvites broadcasts every entry still in the map.
 */
package de.quanerio.clansystem.utils.api.clan.invite.manager;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.invite.ClanInvite;
import de.quanerio.clansystem.utils.api.clan.invite.manager.enums.ClanInviteStatus;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.messages.Msg;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class InviteManager {

    /**
     * Capped at 2000 entries; variableExpiration lets each put set its own lifetime. The listener
     * runs asynchronously, away from the calling thread, and has to cast the value back to
     * ClanInvite.
     */
    private ExpiringMap<String, ClanInvite> invites = ExpiringMap.builder()
            .maxSize(2000)
            .variableExpiration()
            .asyncExpirationListener(
                    (key, value) -> {
                        ClanInvite invite = (ClanInvite) value;
                        String targetPlayerName = invite.getTargetClanPlayer().getPlayerName();
                        // The player is looked up by name, so a target who has gone offline gets
                        // no message and only the log line is written.
                        Player targetPlayer = Bukkit.getPlayer(targetPlayerName);

                        if (targetPlayer != null && targetPlayer.isOnline()) {
                            new Msg(targetPlayer, "§cClan Invite from clan §6%clan_name% §cexpired")
                                    .translateAlternateColorCodes()
                                    .replace("%clan_name%", invite.getClanName())
                                    .send();
                        }

                        // Logged at warn level for every expiry, whether or not the player was
                        // online.
                        ClanSystem.getLoggerContext().getLogger(InviteManager.class).warn(
                                "Removed invite for user " +
                                        invite.getTargetClanPlayer().getPlayerName() +
                                        " from guild " +
                                        invite.getClanName() +
                                        ". DONE."
                        );
                    })
            .build();

    private Timestamp started = new Timestamp(System.currentTimeMillis());


    public InviteManager() {
    }

    //Add invite to you invite list
    //Methode to add invites to your list, status check if it was successful
    public ClanInviteStatus addInvite(ClanInvite invite) {
        // Starts as SUCCESS and is replaced by the first check that fails, so exactly one status
        // comes back.
        ClanInviteStatus result = ClanInviteStatus.SUCCESS; //Result status
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Clan Invite Added");
        }
        //Check if user already has own guild
        ClanPlayer targetClanPlayer = invite.getTargetClanPlayer();
        // The checks run in order: an OWNER gets PLAYER_HAS_OWN_CLAN, any other rank except
        // NO_CLAN gets PLAYER_IS_INSIDE_A_CLAN, and only a player without a clan reaches the
        // pending-invite check.
        ClanMemberRank clanRank = targetClanPlayer.getClanRank();
        if (clanRank == ClanMemberRank.OWNER) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target ist Owner of a clan");
            }
            result = ClanInviteStatus.PLAYER_HAS_OWN_CLAN;
            //Check if user is inside guild
        } else if (clanRank != ClanMemberRank.NO_CLAN) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target has a clan");
            }
            result = ClanInviteStatus.PLAYER_IS_INSIDE_A_CLAN;
            //Check if user has already pending request
        } else if (invites.containsKey(targetClanPlayer.getPlayerName())) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target has active clan invite pending request");
            }
            result = ClanInviteStatus.PLAYER_HAS_PENDING_REQUEST;
        } else {
            //Add invite to invite list with expire duration
            invites.put(targetClanPlayer.getPlayerName(), invite, ExpirationPolicy.CREATED, 3, TimeUnit.MINUTES);
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §aDONE");
            }
        }
        return result;
    }

    //Remove invite from invite list
    public void removeInvite(ClanInvite invite) {
        // The map is keyed by name, so the key is rebuilt from the invite's target.
        String playerName = invite.getTargetClanPlayer().getPlayerName();
        // This guard removes nothing when the given invite is absent, for example when a different
        // invite is stored under the same name. containsValue scans every entry.
        if (invites.containsValue(invite)) {
            invites.remove(playerName);
        }
        // The debug message is sent even when nothing was removed.
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Clan Invite Removed");
        }
    }

    //Printing all active invites as a list
    public void printInvites() {
        if (invites == null || invites.isEmpty()) {
            Bukkit.broadcastMessage("§4Nothing to print here. There are no invites atm.");
        } else {
            // Each invite is broadcast to all online players as a block framed by blank lines,
            // showing clan id, name, time, inviter and target.
            for (ClanInvite invite : (invites.values())) {
                Bukkit.broadcastMessage("");
                Bukkit.broadcastMessage("§a§lClanID §6§l#"+invite.getClanUniqueId());
                Bukkit.broadcastMessage("§cPRINT §8| §7ClanName: §6"+invite.getClanName());
                Bukkit.broadcastMessage("§cPRINT §8| §7InvitedAt: §6"+invite.getInvitedAt());
                Bukkit.broadcastMessage("");
                Bukkit.broadcastMessage("§cPRINT §8| §7InvitedBy: §c"+invite.getInviterClanPlayer().getPlayerName());
                Bukkit.broadcastMessage("§cPRINT §8| §7Invited: §c"+invite.getTargetClanPlayer().getPlayerName());
                Bukkit.broadcastMessage("");
            }
        }
    }

    /**
     * Returns the map itself, so callers can read or change entries without the checks that
     * addInvite applies.
     */
    public ExpiringMap<String, ClanInvite> getInvites() {
        return invites;
    }

}
