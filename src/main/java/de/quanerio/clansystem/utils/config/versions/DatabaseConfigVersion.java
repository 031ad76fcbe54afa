package de.quanerio.clansystem.utils.config.versions;

/**
 * Versions of database.json in declaration order from oldest to newest; the last one is written
 * into a new file.
 */
public enum DatabaseConfigVersion {
    VERSION_1_0("1.0", "07.12.2024");

    private final String version;
    /**
     * release is plain text in day.month.year form and is never parsed in this enum.
     */
    private final String release;

    DatabaseConfigVersion(String version, String release) {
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
