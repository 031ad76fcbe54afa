/*
 * Lists the config file versions in declaration order, each with a version string and a release
 * string that the getters return. There is no 1.1 constant, so ordinal 1 is "1.2" and ordinals do
 * not match version numbers.
 */
package de.quanerio.clansystem.utils.config.versions;

public enum ConfigVersion {
    VERSION_1_0("1.0", "18.05.2023"),
    VERSION_1_2("1.2", "27.12.2023"),
    VERSION_1_3("1.3", "07.12.2024"),
    VERSION_1_4("1.4", "09.02.2025"),
    VERSION_1_5("1.5", "11.02.2025"),
    VERSION_1_6("1.6", "20.02.2025");

    private final String version;
    private final String release;

    ConfigVersion(String version, String release) {
        this.version = version;
        this.release = release;
    }

    public String getVersion() {
        return version;
    }

    public String getRelease() {
        return release;
    }
}
