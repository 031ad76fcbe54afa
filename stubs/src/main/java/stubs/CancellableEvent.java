// Stand-in for the Bukkit server API, written for this project; not the real library.
package stubs;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** The cancel flag the stand-in's cancellable events share. */
public abstract class CancellableEvent extends Event implements Cancellable {

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
