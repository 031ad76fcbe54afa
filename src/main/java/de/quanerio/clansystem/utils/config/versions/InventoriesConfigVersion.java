package de.quanerio.clansystem.utils.config.versions;

/**
 * Versions of inventories.json in declaration order from oldest to newest; 1.1 moved the clan
 * members page buttons.
 */
public enum InventoriesConfigVersion {
    VERSION_1_0("1.0", "07.12.2024"),
    /**
     * getLastInventoriesConfigVersion returns the final constant, here "1.1", so a newer version
     * must be appended after it.
     */
    VERSION_1_1("1.1", "20.02.2025");

    private final String version;
    private final String release;

    InventoriesConfigVersion(String version, String release) {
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
