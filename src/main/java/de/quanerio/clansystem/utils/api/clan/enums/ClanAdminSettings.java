/*
 * Defines the admin toggles for a clan, each pairing a lowercase storage key with a default value
 * that is stored as the text "true" or "false" and not as a boolean.
 */
package de.quanerio.clansystem.utils.api.clan.enums;

public enum ClanAdminSettings {

    ALLOW_CLAN_BASE_WARPING("allow_clan_base_warping", "true"),
    ALLOW_CLAN_FRIENDLY_FIRE("allow_clan_friendly_fire", "false"),


    ALLOW_CLAN_RANK_DOWNGRADE("allow_clan_rank_downgrade", "true"),

    ALLOW_CLAN_RANK_UPGRADE("allow_clan_rank_upgrade", "true"),


            ;


    /**
     * Both values are set once by the constructor and only read through the getters, so a reader
     * must parse the default string itself.
     */
    private String key;
    private String defaultValue;

    ClanAdminSettings(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
