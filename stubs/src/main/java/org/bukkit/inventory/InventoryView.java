// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * What a player looks at: a top inventory with a title above the player's own inventory. Raw slot
 * numbers count the top inventory first, then the player's storage rows, then the hotbar.
 */
public class InventoryView {

    private final Player player;
    private final Inventory top;
    private final Inventory bottom;
    private final String title;

    /** Stand-in only: made by {@link Player#openInventory}. */
    public InventoryView(Player player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    /** Stand-in only: the inventory a raw slot lies in, or null when it is outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The slot index inside {@link #getInventory(int)} for a raw slot: rows 9-35 first, then the hotbar 0-8. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
