// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * A tick clock that only moves when {@link #tick(long)} is called (20 ticks are one second).
 * Delayed and repeating tasks, sync or async, run on the thread calling {@code tick} once the clock
 * reaches their tick; a delay below 1 means the next tick. Only {@link #runTaskAsynchronously}
 * runs at once, on a background thread.
 */
public class BukkitScheduler {

    private final AtomicInteger ids = new AtomicInteger();
    private final List<BukkitTask> pending = new ArrayList<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async worker");
        t.setDaemon(true);
        return t;
    });
    private final Queue<Future<?>> asyncRunning = new ConcurrentLinkedQueue<>();
    private long currentTick;

    /** Runs the task at the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    /** Runs the task on a background thread now. */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(ids.incrementAndGet(), plugin, task, getCurrentTick(), -1);
        asyncRunning.add(asyncPool.submit(() -> run(t)));
        return t;
    }

    /** Runs the task once, {@code delay} ticks from now; returns the task id. */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1).getTaskId();
    }

    /** Runs the task {@code delay} ticks from now and then every {@code period} ticks. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /** Cancels every task of the plug-in that has not run yet (and the future runs of repeating ones). */
    public synchronized void cancelTasks(Plugin plugin) {
        // Tasks from runTaskAsynchronously never enter pending, so they are not cancelled here;
        // Bukkit cancels a plug-in's async tasks as well.
        for (BukkitTask t : pending) {
            if (t.owner == plugin) t.cancel();
        }
        pending.removeIf(BukkitTask::isCancelled);
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(ids.incrementAndGet(), plugin, task, currentTick + Math.max(1, delay), period);
        pending.add(t);
        return t;
    }

    /** Stand-in only: the number of ticks passed so far. */
    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /**
     * Stand-in only: advances the clock tick by tick, running at each tick the tasks due then in
     * order of due tick and creation; repeating tasks are put back for their next run, cancelled
     * ones dropped.
     */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            List<BukkitTask> due = new ArrayList<>();
            synchronized (this) {
                currentTick++;
                pending.removeIf(BukkitTask::isCancelled);
                for (BukkitTask t : pending) {
                    if (t.nextRun <= currentTick) due.add(t);
                }
                due.sort(Comparator.<BukkitTask>comparingLong(t -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
            }
            for (BukkitTask t : due) {
                if (t.isCancelled()) continue;
                run(t);
                synchronized (this) {
                    if (t.period > 0 && !t.isCancelled()) {
                        t.nextRun = currentTick + t.period;
                    } else {
                        pending.remove(t);
                    }
                }
            }
        }
    }

    /** Stand-in only: waits until every task started by {@link #runTaskAsynchronously} has finished. */
    public void awaitAsyncTasks() {
        Future<?> f;
        while ((f = asyncRunning.poll()) != null) {
            try {
                f.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // already reported by run()
            }
        }
    }

    private static void run(BukkitTask t) {
        if (t.isCancelled()) return;
        try {
            t.runnable.run();
        } catch (Throwable e) {
            System.err.println("Task #" + t.getTaskId() + " for " + (t.owner == null ? "?" : t.owner.getName())
                    + " generated an exception");
            e.printStackTrace();
        }
    }
}
