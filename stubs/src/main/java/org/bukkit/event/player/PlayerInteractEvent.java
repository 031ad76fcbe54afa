// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

import stubs.CancellableEvent;

/** A player clicked, at the air or at a block; cancelled, the click has no effect (a chest does not open). */
public class PlayerInteractEvent extends CancellableEvent {

    private final Player player;
    private final Action action;
    private final Block clickedBlock;

    /** {@code clickedBlock} is null for clicks at the air. */
    public PlayerInteractEvent(Player player, Action action, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    /** The stand-in's clicks are all made with the main hand. */
    public EquipmentSlot getHand() {
        return EquipmentSlot.HAND;
    }
}
