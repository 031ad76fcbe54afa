/*
 * Declares one no-argument hook for implementers that write their default configuration values.
 */
package de.quanerio.clansystem.utils.config.defaults.interfaces;

public interface ClanDefaultConfig {
    void generateDefaultValues();
}
