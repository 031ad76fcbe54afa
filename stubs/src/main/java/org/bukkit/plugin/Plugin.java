// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.plugin;

/** A plug-in as the server sees it. */
public interface Plugin {

    String getName();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
