/*
 * Names the member-management actions a clan can allow, with no data attached.
 */
package de.quanerio.clansystem.utils.api.enums;

public enum ClanPermissions {
    MEMBER_ADD,
    MEMBER_REMOVE,
    MEMBER_INVITE,
    MEMBER_BAN,
    MEMBER_UNBAN
}
