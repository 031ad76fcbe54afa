// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;

/** Extra data of an item stack: display name, lore, custom model data and enchantments. */
public interface ItemMeta {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, or null when there is none. */
    List<String> getLore();

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    /** Adds the enchantment; unless {@code ignoreLevelRestriction}, the level must lie in 1..max. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
