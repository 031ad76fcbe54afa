// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionEffect;

/** Meta of a potion: its custom effects. */
public interface PotionMeta extends ItemMeta {

    /** Adds the effect; an effect of the same type is replaced only if {@code overwrite}. False when nothing changed. */
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
}
