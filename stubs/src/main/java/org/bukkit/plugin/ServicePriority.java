// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.plugin;

/** Which of several providers of one service wins: the highest. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
