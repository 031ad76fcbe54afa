// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.plugin;

/** One provider registered for a service class. */
public class RegisteredServiceProvider<T> {

    private final T provider;
    final Plugin plugin;
    final ServicePriority priority;

    RegisteredServiceProvider(T provider, Plugin plugin, ServicePriority priority) {
        this.provider = provider;
        this.plugin = plugin;
        this.priority = priority;
    }

    public T getProvider() {
        return provider;
    }
}
