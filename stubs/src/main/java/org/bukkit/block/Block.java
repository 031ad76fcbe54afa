// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/**
 * The block at one integer position of a world. A chest block keeps its inventory and custom
 * name here; blocks equal each other when world and position are the same.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private volatile Material type = Material.AIR;
    private Inventory chestInventory;
    private String customName;

    /** Created by {@link World#getBlockAt}. */
    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** Setting CHEST gives the block an empty 27-slot inventory; any other type drops it. */
    public void setType(Material type) {
        if (type == Material.CHEST) {
            placeChest(27);
        } else {
            this.type = type;
            chestInventory = null;
            customName = null;
        }
    }

    /** Stand-in only: makes this block a chest (27 slots, or 54 for a double chest) with an empty inventory. */
    public synchronized void placeChest(int size) {
        type = Material.CHEST;
        customName = null;
        chestInventory = new Inventory(new Chest(this, null), size, "Chest");
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A snapshot of the block: a {@link Chest} for chests, a plain {@link BlockState} otherwise. */
    public synchronized BlockState getState() {
        if (type == Material.CHEST) return new Chest(this, customName);
        return new BlockState(this);
    }

    /** Stand-in only: the live inventory of a chest block, null for other blocks. */
    public synchronized Inventory getChestInventory() {
        return chestInventory;
    }

    synchronized void applyCustomName(String name) {
        if (type != Material.CHEST) return;
        customName = name;
        chestInventory.setTitle(name != null ? name : "Chest");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) return false;
        Block b = (Block) o;
        return Objects.equals(world, b.world) && x == b.x && y == b.y && z == b.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Block[" + world.getName() + " " + x + " " + y + " " + z + " " + type + "]";
    }
}
