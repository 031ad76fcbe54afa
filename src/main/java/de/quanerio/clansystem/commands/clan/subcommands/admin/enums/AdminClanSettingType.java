/*
 * Lists the admin adjustments to a clan's member limit and contracts.
 */
package de.quanerio.clansystem.commands.clan.subcommands.admin.enums;

public enum AdminClanSettingType {

    INCREASE_MAX_MEMBERS,
    DECREASE_MAX_MEMBERS,
    INCREASE_CONTRACTS;

}
