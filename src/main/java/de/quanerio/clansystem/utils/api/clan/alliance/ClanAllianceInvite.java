/*
 * Holds one pending alliance request from one clan to another, copying each clan's name and id
 * when it is built so they stay fixed. The creation time is also taken once when the invite is
 * built and never changes. AllianceInviteManager files the invite under the target clan's id. When
 * debug mode is on, building an invite broadcasts a notice to the whole server.
 */
package de.quanerio.clansystem.utils.api.clan.alliance;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;

import java.sql.Timestamp;

import org.bukkit.Bukkit;

public class ClanAllianceInvite {

    private final String clanName;
    private final String targetClanName;

    private final int clanUniqueId;
    private final int targetClanUniqueId;

    private final Clan invitedClan;
    private ClanPlayer inviterClanPlayer = null;

    private final Clan clan;
    /**
     * Set when the object is built; the manager's five-minute expiry is timed by its map, and this
     * value is used in the debug and print output.
     */
    private final Timestamp invitedAt = new Timestamp(System.currentTimeMillis());

    /**
     * Both clans must be non-null, because their names and ids are read at once; the inviter is
     * stored as given.
     */
    public ClanAllianceInvite(Clan clan, Clan targetInvitedClan, ClanPlayer inviterClanPlayer) {
        this.invitedClan = targetInvitedClan;
        this.targetClanName = targetInvitedClan.getClanName();
        this.targetClanUniqueId = targetInvitedClan.getClanId();

        this.clan = clan;
        this.inviterClanPlayer = inviterClanPlayer;
        this.clanName = clan.getClanName();
        this.clanUniqueId = clan.getClanId();

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7New Clan alliance invite - §c" + getInvitedAt().toGMTString() + " §7- §3" + this.clanName);
        }
    }

    public String getClanName() {
        return clanName;
    }

    public String getTargetClanName() {
        return targetClanName;
    }

    public int getClanUniqueId() {
        return clanUniqueId;
    }

    public int getTargetClanUniqueId() {
        return targetClanUniqueId;
    }

    public Clan getInvitedClan() {
        return invitedClan;
    }

    public ClanPlayer getInviterClanPlayer() {
        return inviterClanPlayer;
    }

    public Clan getClan() {
        return clan;
    }

    public Timestamp getInvitedAt() {
        return invitedAt;
    }
}
