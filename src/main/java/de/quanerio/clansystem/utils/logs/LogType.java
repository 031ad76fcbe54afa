/*
 * Log levels, each holding the colored bracketed tag that LogMessage prints before console text.
 */
package de.quanerio.clansystem.utils.logs;

public enum LogType {
    INFO("§7[§3INFO§7]"),
    WARNING("§7[§cWARNING§7]"),
    CRITICAL("§7[§4CRITICAL§7]"),
    DEBUG("§7[§6DEBUG§7]");

    String prefix;
    LogType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
