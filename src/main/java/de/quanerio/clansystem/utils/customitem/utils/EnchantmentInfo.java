/*
 * Pairs an enchantment with a level; CustomItem.addEnchantments applies each pair to its stack.
 */
package de.quanerio.clansystem.utils.customitem.utils;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentInfo {
    
    public Enchantment enchantment;
    public int level;
    
    public EnchantmentInfo(Enchantment ench, int level) {
        this.level = level;
        this.enchantment = ench;
    }
}
