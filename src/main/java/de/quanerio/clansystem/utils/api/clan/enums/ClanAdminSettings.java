package de.quanerio.clansystem.utils.api.clan.enums;

/**
 * Each setting pairs a stored key with a default value, kept as a string. Values such as "true"
 * are meant to be parsed by callers.
 */
public enum ClanAdminSettings {

    ALLOW_CLAN_BASE_WARPING("allow_clan_base_warping", "true"),
    ALLOW_CLAN_FRIENDLY_FIRE("allow_clan_friendly_fire", "false"),


    ALLOW_CLAN_RANK_DOWNGRADE("allow_clan_rank_downgrade", "true"),

    ALLOW_CLAN_RANK_UPGRADE("allow_clan_rank_upgrade", "true"),


            ;


    private String namee;
    private String defaultValue;

    ClanAdminSettings(String namee, String defaultValue) {
        this.namee = namee;
        this.defaultValue = defaultValue;
    }

    public String getNamee() {
        return namee;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
