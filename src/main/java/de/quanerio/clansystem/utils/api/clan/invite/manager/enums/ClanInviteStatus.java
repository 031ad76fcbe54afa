/*
 * Outcome of an invite attempt; InviteManager.addInvite returns every value except ERROR.
 */
package de.quanerio.clansystem.utils.api.clan.invite.manager.enums;

public enum ClanInviteStatus {

    PLAYER_HAS_OWN_CLAN,
    PLAYER_IS_INSIDE_A_CLAN,
    ERROR,
    SUCCESS,
    PLAYER_HAS_PENDING_REQUEST
}
