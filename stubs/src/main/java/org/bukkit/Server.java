// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The whole server in memory: online players, players remembered after they quit, the console,
 * plug-ins, scheduler, services, command map and worlds.
 */
public class Server {

    private final Map<UUID, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, OfflinePlayer> known = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, World> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final CommandMap commandMap = new CommandMap();
    private volatile Consumer<String> printer;

    /** Stand-in only: where messages, opened inventories, teleports and dropped items are printed (null: nowhere). */
    public void setPrinter(Consumer<String> printer) {
        this.printer = printer;
    }

    /** Stand-in only: prints one line through the printer, if one is set. */
    public void print(String line) {
        Consumer<String> p = printer;
        if (p != null) p.accept(line);
    }

    /** Stand-in only: creates (or returns) the world of that name. */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /**
     * Stand-in only: a player with this name comes online at the spawn of the first world (which is
     * created as "world" if there is none yet) and PlayerJoinEvent is fired. The UUID is derived from
     * the name the way an offline-mode server does.
     */
    public Player join(String name, boolean op, Set<String> permissions) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (online.containsKey(id)) throw new IllegalStateException(name + " is already online");
        World world = worlds.isEmpty() ? createWorld("world") : getWorlds().get(0);
        Player player = new Player(this, name, id, op, permissions, new Location(world, 0.5, 64, 0.5));
        online.put(id, player);
        known.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Stand-in only: the player leaves (an open inventory is closed first); it stays known as offline player. */
    public void quit(Player player) {
        if (player.getOpenInventory() != null) player.closeInventory();
        // No PlayerQuitEvent is fired here, unlike Bukkit.
        online.remove(player.getUniqueId());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // A snapshot copy; Bukkit's collection is a live view that changes as players join or
            // quit.
            return Collections.unmodifiableList(new ArrayList<>(online.values()));
        }
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** An exact (case-insensitive) name match, else the online player whose name starts with it, closest length first. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase();
        Player found = null;
        int best = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(lower)) {
                int delta = p.getName().length() - lower.length();
                if (delta < best) {
                    found = p;
                    best = delta;
                }
            }
        }
        return found;
    }

    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** The online player, a player remembered from an earlier visit, or a nameless player never seen. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = online.get(id);
        if (p != null) return p;
        OfflinePlayer remembered = known.get(id);
        if (remembered != null) return remembered;
        return new OfflinePlayer() {
            public UUID getUniqueId() {
                return id;
            }

            public String getName() {
                return null;
            }

            public boolean isOnline() {
                return false;
            }
        };
    }

    /** Stand-in only: whether this player object is the one currently online. */
    public boolean isOnline(Player player) {
        return online.get(player.getUniqueId()) == player;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    /** Sizes must be a positive multiple of 9 up to 54, as for a chest. */
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 between 9 and 54, not " + size);
        }
        return new Inventory(holder, size, title);
    }

    /** Sends the message to every online player and the console; returns the number of players. */
    public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        // Every player gets it here; Bukkit sends only to holders of the bukkit.broadcast.user
        // permission.
        for (Player p : players) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    public World getWorld(String name) {
        // The name match is case-sensitive here; Bukkit looks worlds up ignoring case.
        return worlds.get(name);
    }

    public java.util.List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }
}
