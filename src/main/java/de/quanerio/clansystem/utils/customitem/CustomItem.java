/*
 * Builds an ItemStack through chained calls. Each constructor creates the stack, every setter
 * returns this, and build returns that same stack. Meta changes all follow one pattern: getMeta
 * fetches the meta, the setter changes it, and updateMeta writes it back, because edits to the
 * fetched meta reach the item only once setItemMeta runs. The stack field is public, and
 * toLeatherArmor shares it without copying it, so the armor builder and this builder edit the same
 * item.
 */
package de.quanerio.clansystem.utils.customitem;

import com.google.common.collect.Lists;

import de.quanerio.clansystem.utils.customitem.utils.CustomLeatherArmor;
import de.quanerio.clansystem.utils.customitem.utils.EnchantmentInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CustomItem {
    public ItemStack stack;
    
    /**
     * subid is narrowed to short and becomes the damage value, so a value past the short range
     * wraps; for example, 65536 becomes 0.
     */
    public CustomItem(Material mat, int subid, int amount) {
        this.stack = new ItemStack(mat, amount, (short) subid);
    }
    
    public CustomItem(Material mat) {
        this.stack = new ItemStack(mat);
    }
    
    public CustomItem(Material mat, int amount) {
        this.stack = new ItemStack(mat, amount);
    }
    
            
    public CustomItem setDisplayName(String s) {
        ItemMeta meta = getMeta();
        
        meta.setDisplayName(s);
        
        this.updateMeta(meta);
        return this;
    }
    
    /**
     * Adds POWER at level 1, the lowest level the level-restriction check lets through, so the
     * item glows.
     */
    public CustomItem setDisplayNameWithGlow(String s) {
        ItemMeta meta = getMeta();
        
        meta.setDisplayName(s);
        meta.addEnchant(Enchantment.POWER, 1, false);
        this.updateMeta(meta);
        return this;
    }
    
    public CustomItem setPotionEffect(PotionEffectType type, int duration, int amplifier) {
        // The cast throws ClassCastException unless the item's meta is a PotionMeta. Passing true
        // overwrites an existing custom effect of the same type.
        PotionMeta pmeta = (PotionMeta) getMeta();
        pmeta.addCustomEffect(new PotionEffect(type, duration, amplifier), true);
        this.updateMeta(pmeta);
        return this;
    }
    
    public CustomItem addEnchantments(EnchantmentInfo...ench) {
        for(EnchantmentInfo en : ench) {
            // This goes through ItemStack.addEnchantment, which throws IllegalArgumentException
            // for an unsupported level or item. If that happens partway through, the earlier
            // entries stay applied.
            this.stack.addEnchantment(en.enchantment, en.level);
        }
        return this;
    }
    
    /**
     * This replaces any existing lore instead of appending to it. Calling it with no arguments
     * sets an empty lore.
     */
    public CustomItem addDescription(String... description) {
        List<String> desc = Lists.newArrayList();
        desc.addAll(Arrays.asList(description));
        ItemMeta meta = this.getMeta();
        meta.setLore(desc);
        this.updateMeta(meta);
        return this;
    }
    
    public CustomItem addDescription(ArrayList<String> description) {
        ItemMeta meta = this.getMeta();
        meta.setLore(description);
        this.updateMeta(meta);
        return this;
    }
    
    /**
     * copyFromCustomItem swaps the new builder's fresh stack for this one, so both builders then
     * hold a single ItemStack.
     */
    public CustomLeatherArmor toLeatherArmor() {
        CustomLeatherArmor cla = new CustomLeatherArmor(this.stack.getType());
        cla.copyFromCustomItem(this);
        return cla;
    }
    
    /**
     * Removes SHARPNESS from the stack and then writes it into the meta at level 1, so the order
     * of these steps leaves SHARPNESS 1 on the item and it glows.
     */
    public CustomItem setGlowing() {
        stack.removeEnchantment(Enchantment.SHARPNESS);
        ItemMeta im = this.getMeta();
        im.addEnchant(Enchantment.SHARPNESS, 1, true);
        this.updateMeta(im);
        return this;
    }
    
    @SuppressWarnings("unused")
    private Object getField(Object obj, String name) {
		try {
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			throw new RuntimeException("Field:", e);
		}
	}
    
    private ItemMeta getMeta() {
        return this.stack.getItemMeta();
    }
    
    private void updateMeta(ItemMeta meta) {
        this.stack.setItemMeta(meta);
    }
    
    /**
     * This returns the live stack, not a copy, so later calls on this builder still change an item
     * that has already been handed out.
     */
    public ItemStack build() {
        return this.stack;
    }
}
