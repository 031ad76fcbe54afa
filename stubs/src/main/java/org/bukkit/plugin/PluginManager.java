// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Known plug-ins, which of them are enabled, and their event handlers. */
public class PluginManager {

    private final Server server;
    /** By lower-cased name: plug-in names are looked up ignoring case ("vault" finds Vault). */
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority,
            boolean ignoreCancelled) {
    }

    /** Stand-in only: made by the {@link Server}. */
    public PluginManager(Server server) {
        this.server = server;
    }

    /** Stand-in only: makes a plug-in known (not yet enabled). */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name.toLowerCase(Locale.ROOT));
        return plugin != null && isPluginEnabled(plugin);
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    /** Marks the plug-in enabled and runs its onEnable; if that throws, the plug-in is disabled again. */
    public void enablePlugin(Plugin plugin) {
        // No PluginEnableEvent is called here, unlike Bukkit.
        if (!enabled.add(plugin)) return;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            System.err.println("Error occurred while enabling " + plugin.getName());
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /** Marks the plug-in disabled, runs its onDisable, then drops its tasks, services and event handlers. */
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            System.err.println("Error occurred while disabling " + plugin.getName());
            t.printStackTrace();
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /** Registers every {@link EventHandler} method of the listener that takes one event parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Works even for a plug-in that is not enabled; Bukkit throws IllegalPluginAccessException
        // then.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler eh = m.getAnnotation(EventHandler.class);
                // Bad signatures are skipped silently; Bukkit logs each one.
                if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    continue;
                }
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled()));
            }
        }
    }

    /**
     * Calls every handler whose parameter type accepts the event, by priority from LOWEST to
     * MONITOR (registration order among equals). Handlers with ignoreCancelled are skipped once a
     * cancellable event is cancelled. A handler that throws is reported and the others still run.
     */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.type().isInstance(event) && enabled.contains(h.plugin())) matching.add(h);
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler h : matching) {
            if (h.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + h.plugin().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
