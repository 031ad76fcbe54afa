// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A fixed number of slots. Empty slots hold null (setting AIR empties a slot); a stack put in is
 * copied, and {@link #getItem} hands out the stored stack itself.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private volatile String title;

    /** Stand-in only: use {@code Bukkit.createInventory}. */
    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Stand-in only: the title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    /** Stand-in only: a chest's title follows its custom name. */
    public void setTitle(String title) {
        this.title = title;
    }

    public synchronized ItemStack getItem(int index) {
        return slots[index];
    }

    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /**
     * Adds the stacks, first onto similar stacks below their maximum size, then into empty slots.
     * Returns what did not fit, by argument index.
     */
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null stack is skipped; Bukkit's addItem throws IllegalArgumentException when any
            // given stack is null.
            if (item == null || item.getType() == Material.AIR) continue;
            int remaining = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                ItemStack slot = slots[s];
                if (slot != null && slot.isSimilar(item) && slot.getAmount() < max) {
                    int moved = Math.min(remaining, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                if (slots[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(remaining, max));
                    slots[s] = put;
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** All slots, empty ones as null. */
    public synchronized ItemStack[] getContents() {
        return slots.clone();
    }

    /** Puts each given stack into the slot of the same index; slots past the array are emptied. */
    public synchronized void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    /**
     * Stand-in only: one line per filled slot, as
     * {@code slot N: MATERIAL xAMOUNT "display name" [lore]}.
     */
    public synchronized List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = slots[i];
            if (item == null) continue;
            StringBuilder line = new StringBuilder("slot " + i + ": " + item.getType() + " x" + item.getAmount());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) line.append(" \"").append(meta.getDisplayName()).append('"');
                if (meta.hasLore()) line.append(' ').append(meta.getLore());
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
