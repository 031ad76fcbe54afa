// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import stubs.StubItemMeta;

/**
 * A stack of one material. Its meta (name, lore, enchantments, ...) is kept as a copy: {@link
 * #getItemMeta()} hands out a fresh copy and {@link #setItemMeta} stores one.
 */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private short damage;
    private StubItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy of the meta (a new empty one of the material's kind if none was set); null for AIR. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.copy() : StubItemMeta.forMaterial(type);
    }

    /** True when a meta with any content is set. */
    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** Stores a copy of the meta; null removes it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((StubItemMeta) itemMeta).copy();
        // Always true here; Bukkit returns false and keeps the old meta when the meta does not
        // apply to the material.
        return true;
    }

    /** Checked: the level must lie between 1 and the enchantment's maximum. */
    public void addEnchantment(Enchantment enchantment, int level) {
        // Checks only the level; Bukkit also throws when the enchantment cannot be applied to this
        // item.
        if (level < 1 || level > enchantment.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level
                    + ", bounds are 1 to " + enchantment.getMaxLevel() + ")");
        }
        StubItemMeta m = (StubItemMeta) getItemMeta();
        m.addEnchant(enchantment, level, true);
        meta = m;
    }

    /** Removes the enchantment and returns its former level (0 if it had none). */
    public int removeEnchantment(Enchantment enchantment) {
        if (meta == null) return 0;
        return meta.removeEnchantment(enchantment);
    }

    /** Same material, damage and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && damage == other.damage
                && Objects.equals(hasItemMeta() ? meta : null, other.hasItemMeta() ? other.meta : null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, damage, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The stack as a plain map: type, amount, damage (if not 0) and meta (if any; see {@link StubItemMeta#toMap()}). */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (damage != 0) map.put("damage", (int) damage);
        if (hasItemMeta()) map.put("meta", meta.toMap());
        return map;
    }

    /** Reads back what {@link #serialize()} wrote; unknown keys are ignored. */
    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        Material type = Material.valueOf(String.valueOf(map.get("type")));
        int amount = map.get("amount") instanceof Number ? ((Number) map.get("amount")).intValue() : 1;
        short damage = map.get("damage") instanceof Number ? ((Number) map.get("damage")).shortValue() : 0;
        ItemStack stack = new ItemStack(type, amount, damage);
        if (map.get("meta") instanceof Map && type != Material.AIR) {
            stack.meta = StubItemMeta.fromMap(type, (Map<String, Object>) map.get("meta"));
        }
        return stack;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
