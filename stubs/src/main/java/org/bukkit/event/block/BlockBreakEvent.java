// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import stubs.CancellableEvent;

/** A player breaks a block; cancelled, the block stays. */
public class BlockBreakEvent extends CancellableEvent {

    private final Block block;
    private final Player player;

    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
