// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task handed to the {@link BukkitScheduler}. */
public class BukkitTask {

    private final int taskId;
    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    /** The task will not run (again); a run already going on is not stopped. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
