/*
 * Outcomes of adding an alliance invite; the manager shown returns SUCCESS or
 * CLAN_HAS_PENDING_REQUEST.
 */
package de.quanerio.clansystem.utils.api.clan.alliance.manager.enums;

public enum ClanAllianceInviteStatus {
    ERROR,
    SUCCESS,
    CLAN_HAS_PENDING_REQUEST
}
