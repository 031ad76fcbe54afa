/*
 * Possible outcomes of a clan creation attempt: success or a reason it failed.
 */
package de.quanerio.clansystem.utils.api.enums;

public enum ClanCreatorStatus {
    PLAYER_HAS_OWN_CLAN,
    PLAYER_IS_INSIDE_A_CLAN,
    ERROR,
    SUCCESS,
    CLAN_ALREADY_EXIST
}
