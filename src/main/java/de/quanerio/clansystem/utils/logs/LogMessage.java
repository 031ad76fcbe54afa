/*
 * Formats one log entry and sends it to the server console and to a logger for a chosen class. The
 * constructor fixes the level and its colored prefix, fluent setters add the logger class, an
 * addon prefix and the text, and send writes both outputs.
 */
package de.quanerio.clansystem.utils.logs;

import de.quanerio.clansystem.ClanSystem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class LogMessage {
    private String text;
    private String addonPrefix;
    private String prefix;
    private LogType logType;
    private Class className;

    public LogMessage(LogType logType) {
        this.logType = logType;
        this.prefix = logType.getPrefix();
        // Default class, so a message sent without setClassName is logged under ClanSystem.
        className = ClanSystem.class;
    }

    public LogMessage setClassName(Class className) {
        this.className = className;
        return this;
    }

    public LogMessage setAddonName(String addonNamePrefix) {
        this.addonPrefix = addonNamePrefix;
        return this;
    }

    public LogMessage setText(String text) {
        this.text = text;
        return this;
    }

    public void send() {
        String log = addonPrefix != null ? addonPrefix : "";
        if(!log.equalsIgnoreCase("")) {
            log = log + " ";
        }
        // DEBUG entries reach neither console nor file unless debug mode is on.
        if(!ClanSystem.isDebugMode() && logType == LogType.DEBUG) {
            return;
        }

        Bukkit.getConsoleSender().sendMessage(log + prefix + " " + text);

        // The file copy leaves out the level prefix and strips color codes; e.g. addon [X] with
        // text §aHi is written as [X] Hi.
        String logText = log + text;
        logText = ChatColor.stripColor(logText);

        // CRITICAL goes to the file logger at error level.
        if (logType == LogType.CRITICAL) {
            ClanSystem.getLoggerContext().getLogger(className).error(logText);
        }

        if (logType == LogType.WARNING) {
            ClanSystem.getLoggerContext().getLogger(className).warn(logText);
        }

        if (logType == LogType.INFO) {
            ClanSystem.getLoggerContext().getLogger(className).info(logText);
        }

        if (logType == LogType.DEBUG) {
            ClanSystem.getLoggerContext().getLogger(className).debug(logText);
        }
    }
}
