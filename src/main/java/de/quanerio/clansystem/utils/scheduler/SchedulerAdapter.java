package de.quanerio.clansystem.utils.scheduler;

import de.quanerio.clansystem.ClanSystem;

import org.bukkit.Bukkit;

/**
 * Runs plug-in work on the server's scheduler, so callers need not know which scheduler it is.
 */
public class SchedulerAdapter {

    public void runAsync(Runnable task) {
        // Needs getInstance set, so this works only once onEnable has begun. The task runs off the
        // main thread.
        Bukkit.getScheduler().runTaskAsynchronously(ClanSystem.getInstance(), task);
    }
}
