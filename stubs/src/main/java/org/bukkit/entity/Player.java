// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player made by {@link Server#join}. Messages it receives are recorded and printed as
 * "[name] message"; opening an inventory and teleports are printed too. Two players are equal when
 * their UUIDs are.
 */
public class Player implements HumanEntity, CommandSender, OfflinePlayer, InventoryHolder {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final Set<String> permissions;
    private volatile Location location;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private volatile InventoryView openView;
    private volatile Player killer;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Stand-in only: use {@link Server#join} to bring a player online. */
    public Player(Server server, String name, UUID uniqueId, boolean op, Set<String> permissions, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.op = op;
        this.permissions = permissions == null ? Set.of() : Set.copyOf(permissions);
        this.location = location.clone();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return server.isOnline(this);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Operators have every permission; everyone else has the ones in the set. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.print("[" + name + "] " + message);
    }

    /** Stand-in only: every message this player has received, oldest first (a copy). */
    public List<String> getReceivedMessages() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    /** A copy of where the player is. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Stand-in only: the player walks there (nothing is printed). */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public boolean teleport(Location target) {
        // No PlayerTeleportEvent is fired and the result is always true; on a server a listener
        // can cancel that event, and teleport then returns false.
        this.location = target.clone();
        server.print("[" + name + "] teleported to " + target.getWorld().getName() + " " + target.getX() + " "
                + target.getY() + " " + target.getZ());
        return true;
    }

    /** Sounds are not played or recorded. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Closes the open view first (firing InventoryCloseEvent), then shows the inventory with its
     * title above the player's own inventory; prints the title and every filled slot.
     */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        // No InventoryOpenEvent is fired, so the view always opens; on a server a listener can
        // cancel that event, and then nothing opens.
        InventoryView view = new InventoryView(this, top, inventory, top.getTitle());
        openView = view;
        server.print("[" + name + "] opens \"" + view.getTitle() + "\"");
        for (String line : top.describe()) server.print("  " + line);
        return view;
    }

    /** Fires InventoryCloseEvent for the open view, if any, and closes it; prints the title closed. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        server.print("[" + name + "] closes \"" + view.getTitle() + "\"");
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        // a close handler may have opened another view; that one stays open
        if (openView == view) openView = null;
    }

    /** The open view, or null when the player looks at no inventory. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** The player who killed this one, or null. */
    public Player getKiller() {
        return killer;
    }

    /** Stand-in only: who killed this player (for PlayerDeathEvent). */
    public void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Player && ((Player) o).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "Player[" + name + "]";
    }
}
