// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.block;

import org.bukkit.Material;

/** A snapshot of a block taken by {@link Block#getState()}; changes reach the block on {@link #update()}. */
public class BlockState {

    protected final Block block;
    private final Material type;

    BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    /** Writes the snapshot back; false when the block is no longer of the snapshot's type. */
    public boolean update() {
        return block.getType() == type;
    }
}
