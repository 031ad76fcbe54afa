// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.potion;

/** A kind of potion effect. The plug-in names none, so none are defined here. */
public final class PotionEffectType {

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
