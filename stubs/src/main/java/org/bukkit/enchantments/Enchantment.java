// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An enchantment with its highest normal level; only the ones the plug-in names exist. */
public final class Enchantment {

    private static final Map<String, Enchantment> BY_NAME = new ConcurrentHashMap<>();

    public static final Enchantment POWER = new Enchantment("POWER", 5);
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS", 5);

    private final String name;
    private final int maxLevel;

    private Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** The enchantment of that name, or null. */
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
