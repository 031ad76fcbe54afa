// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A named world that keeps a block for every integer position asked for (AIR until set). */
public class World {

    private final String name;
    private final Map<List<Integer>, Block> blocks = new ConcurrentHashMap<>();
    private final List<Item> droppedItems = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    /** Drops a copy of the stack there and prints it; it stays listed in {@link #getDroppedItems()}. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        ItemStack stack = item.clone();
        Item dropped = new Item() {
            public EntityType getType() {
                return EntityType.DROPPED_ITEM;
            }

            public ItemStack getItemStack() {
                return stack;
            }
        };
        droppedItems.add(dropped);
        Bukkit.getServer().print("[" + name + "] dropped " + stack.getType() + " x" + stack.getAmount() + " at "
                + location.getX() + " " + location.getY() + " " + location.getZ());
        return dropped;
    }

    /** Stand-in only: the items dropped in this world so far. */
    public List<Item> getDroppedItems() {
        return droppedItems;
    }

    @Override
    public String toString() {
        return name;
    }
}
