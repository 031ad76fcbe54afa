// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services (such as an economy) that plug-ins provide to each other, by service class. */
public class ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is called, unlike Bukkit.
        providers.computeIfAbsent(service, k -> new ArrayList<>())
                .add(new RegisteredServiceProvider<>(provider, plugin, priority));
    }

    /** The registration of highest priority (the earliest among equals), or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list == null) return null;
        RegisteredServiceProvider<?> best = null;
        synchronized (list) {
            for (RegisteredServiceProvider<?> r : list) {
                if (best == null || r.priority.compareTo(best.priority) > 0) best = r;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }

    /** Drops the services a plug-in provided (when it is disabled). */
    void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) {
            synchronized (list) {
                list.removeIf(r -> r.plugin == plugin);
            }
        }
    }
}
