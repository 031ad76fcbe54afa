/*
 * Lists the language file versions as a sequence separate from ConfigVersion. Here "1.4" is the
 * last constant, while ConfigVersion continues to "1.6". As there, ordinal 1 is "1.2".
 */
package de.quanerio.clansystem.utils.config.versions;

public enum LanguageConfigVersion {
    VERSION_1_0("1.0", "18.05.2023"),
    VERSION_1_2("1.2", "27.12.2023"),
    VERSION_1_3("1.3", "14.11.2024"),
    VERSION_1_4("1.4", "08.01.2025");

    private final String version;
    private final String release;

    LanguageConfigVersion(String version, String release) {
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
