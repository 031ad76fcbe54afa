// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A player's 36 storage slots (0-8 the hotbar); the main hand is hotbar slot 0. */
public class PlayerInventory extends Inventory {

    /**
     * Fixed slot 0; Bukkit uses the player's selected hotbar slot.
     */
    private static final int MAIN_HAND = 0;

    /** Stand-in only: made with the player. */
    public PlayerInventory(Player owner) {
        super(owner, 36, "Inventory");
    }

    /** The held stack, or AIR when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(MAIN_HAND);
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND, item);
    }
}
