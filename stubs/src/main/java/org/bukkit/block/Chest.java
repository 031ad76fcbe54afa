// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Snapshot of a chest block. {@link #getInventory()} is the chest's live inventory; a custom name
 * set here reaches the block (and the title of its inventory) on {@link #update()}.
 */
public class Chest extends BlockState implements InventoryHolder {

    private String customName;

    Chest(Block block, String customName) {
        super(block);
        this.customName = customName;
    }

    @Override
    public Inventory getInventory() {
        return block.getChestInventory();
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public boolean update() {
        if (!super.update()) return false;
        block.applyCustomName(customName);
        return true;
    }
}
