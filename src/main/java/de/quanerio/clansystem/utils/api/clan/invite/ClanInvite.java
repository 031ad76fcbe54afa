/*
 * Holds one invitation from a clan to a player. The clan's name and id are copied out of the Clan
 * at construction, together with the inviting and invited ClanPlayer and the creation time, so
 * later changes to the Clan object do not show here.
 */
package de.quanerio.clansystem.utils.api.clan.invite;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;

import java.sql.Timestamp;

import org.bukkit.Bukkit;

public class ClanInvite {

    private final String clanName;
    private final int clanUniqueId;

    private final ClanPlayer inviterClanPlayer;
    private final ClanPlayer targetClanPlayer;

    /**
     * Stamped with the wall-clock time when the object is built, before the constructor body runs,
     * so the debug broadcast below can already read it.
     */
    private final Timestamp invitedAt = new Timestamp(System.currentTimeMillis());


    public ClanInvite(Clan clan, ClanPlayer inviterClanPlayer, ClanPlayer targetClanPlayer) {
        this.clanName = clan.getClanName();
        this.clanUniqueId = clan.getClanId();
        this.inviterClanPlayer = inviterClanPlayer;
        this.targetClanPlayer = targetClanPlayer;
        // In debug mode every online player sees the creation time in GMT and the clan name.
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7New Clan Invite - §c" + getInvitedAt().toGMTString() + " §7- §3" + clanName);
        }
    }


    public String getClanName() {
        return clanName;
    }

    public int getClanUniqueId() {
        return clanUniqueId;
    }


    public ClanPlayer getInviterClanPlayer() {
        return inviterClanPlayer;
    }

    public ClanPlayer getTargetClanPlayer() {
        return targetClanPlayer;
    }

    public Timestamp getInvitedAt() {
        return invitedAt;
    }
}
