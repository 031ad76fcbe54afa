/*
 * Extends the item builder with a leather dye colour. The constructors only forward to CustomItem,
 * and copyFromCustomItem takes over another builder's stack, which is how
 * CustomItem.toLeatherArmor passes its item across.
 */
package de.quanerio.clansystem.utils.customitem.utils;

import de.quanerio.clansystem.utils.customitem.CustomItem;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class CustomLeatherArmor extends CustomItem {

    public CustomLeatherArmor(Material mat, int subid, int amount) {
        super(mat, subid, amount);
    }

    public CustomLeatherArmor(Material mat) {
        super(mat);
    }

    
    public CustomLeatherArmor(Material mat, int amount) {
        super(mat, amount);
    }

    public CustomLeatherArmor setColor(Color c) {
        // The cast throws ClassCastException unless the material carries leather armor meta.
        LeatherArmorMeta lm = (LeatherArmorMeta) this.stack.getItemMeta();
        lm.setColor(c);
        this.stack.setItemMeta(lm);
        return this;
    }

    
    public void copyFromCustomItem(CustomItem ci) {
        // This shares the reference, so later changes made through either builder show up in both.
        this.stack = ci.stack;
    }

    
}
