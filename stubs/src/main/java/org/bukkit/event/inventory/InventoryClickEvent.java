// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

import stubs.CancellableEvent;

/** A click on a slot of an open view; cancelled, nothing moves. */
public class InventoryClickEvent extends CancellableEvent {

    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    /** {@code rawSlot} counts the top inventory's slots first, then the player's (see {@link InventoryView}). */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    /** The view's top inventory. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    /** The slot number in the whole view: the top inventory's slots first, then the player's. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot index inside the clicked inventory. */
    public int getSlot() {
        return view.convertSlot(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    /** The stack in the clicked slot, or null when it is empty or outside the view. */
    public ItemStack getCurrentItem() {
        Inventory clicked = view.getInventory(rawSlot);
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
