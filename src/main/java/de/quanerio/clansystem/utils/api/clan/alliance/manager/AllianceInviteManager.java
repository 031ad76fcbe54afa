/*
 * Keeps pending alliance invites in memory, at most one per invited clan, and drops each one five
 * minutes after it was stored. addInvite refuses a second invite while the target clan's id is
 * still a key, returning a status instead of throwing. Both removeInvite and expiry clear the
 * entry, and an expiry logs a warning from the listener thread. printInvites writes every pending
 * invite to the server chat. getInvites hands out the live map, so callers share and can change
 * the same state.
 */
package de.quanerio.clansystem.utils.api.clan.alliance.manager;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.alliance.ClanAllianceInvite;
import de.quanerio.clansystem.utils.api.clan.alliance.manager.enums.ClanAllianceInviteStatus;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

import org.bukkit.Bukkit;

public class AllianceInviteManager {

    // Pending invites keyed by the invited clan's id; each entry expires on its own timer
    private ExpiringMap<Integer, ClanAllianceInvite> invites = ExpiringMap.builder().maxSize(2000).variableExpiration().asyncExpirationListener((key, value) -> {
        // The listener fires when an entry times out and runs asynchronously; the cast is needed
        // because the builder gives the listener an untyped value.
        ClanAllianceInvite invite = (ClanAllianceInvite) value;
        ClanSystem.getLoggerContext().getLogger(AllianceInviteManager.class).warn("Removed invite for guild " + invite.getTargetClanName() + " from guild " + invite.getClanName() + ". DONE.");

    }).build();

    private Timestamp started = new Timestamp(System.currentTimeMillis());

    public ClanAllianceInviteStatus addInvite(ClanAllianceInvite invite) {

        ClanAllianceInviteStatus result = ClanAllianceInviteStatus.SUCCESS;
        int targetClanUniqueId = invite.getTargetClanUniqueId();

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Clan Invite Added");

        // The key is the target clan only, so a pending invite from one clan blocks every other
        // clan's invite to the same target. Example: A invites C, stored under C's id; B then
        // invites C within five minutes and gets CLAN_HAS_PENDING_REQUEST.
        if (invites.containsKey(targetClanUniqueId)) {
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Target has active clan invite pending request");
            result = ClanAllianceInviteStatus.CLAN_HAS_PENDING_REQUEST;
        } else {
            // With CREATED, the five-minute timer starts at insertion and is not reset when the
            // entry is read.
            invites.put(targetClanUniqueId, invite, ExpirationPolicy.CREATED, 5, TimeUnit.MINUTES);

            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §aDONE");
        }

        return result;
    }

    public void removeInvite(ClanAllianceInvite invite) {

        int targetClanUniqueId = invite.getTargetClanUniqueId();

        // Removes only while this exact invite object is still stored, since the invite class
        // keeps identity equality. Removing an already expired invite therefore leaves a newer
        // invite to the same target clan untouched.
        if (invites.containsValue(invite)) {
            invites.remove(targetClanUniqueId);
        }

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Clan Invite Removed");

    }

    public void printInvites() {
        if (invites != null && !invites.isEmpty()) {
            for (ClanAllianceInvite invite : invites.values()) {
                Bukkit.broadcastMessage("");
                Bukkit.broadcastMessage("§a§lClanID §6§l#" + invite.getTargetClanUniqueId());
                Bukkit.broadcastMessage("§cPRINT §8| §7ClanName: §6" + invite.getTargetClanName());
                Bukkit.broadcastMessage("§cPRINT §8| §7InvitedAt: §6" + invite.getInvitedAt());
                Bukkit.broadcastMessage("");
                Bukkit.broadcastMessage("§cPRINT §8| §7InviterGuild: §c" + invite.getClanName());
                // Requires every stored invite to carry a non-null inviter.
                Bukkit.broadcastMessage("§cPRINT §8| §7InvitedByPlayer: §c" + invite.getInviterClanPlayer().getPlayerName());
                Bukkit.broadcastMessage("");
            }
        } else {
            Bukkit.broadcastMessage("§4Nothing to print here. There are no invites atm.");
        }

    }

    public ExpiringMap<Integer, ClanAllianceInvite> getInvites() {
        return invites;
    }
}
