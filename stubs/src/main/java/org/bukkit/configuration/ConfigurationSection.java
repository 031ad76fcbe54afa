// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * A node of a configuration tree, addressed by dotted paths ("a.b.c"). The tree is made of plain
 * maps; an ItemStack is stored as its {@link ItemStack#serialize() map form}.
 */
public class ConfigurationSection {

    protected Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * Puts the value at the path, creating the sections on the way; null removes the entry. An
     * ItemStack is stored as a map, a section as its map.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = asMap(child);
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            node.remove(last);
        } else if (value instanceof ItemStack) {
            node.put(last, ((ItemStack) value).serialize());
        } else if (value instanceof ConfigurationSection) {
            node.put(last, ((ConfigurationSection) value).map);
        } else {
            node.put(last, value);
        }
    }

    /** Puts an empty section at the path (replacing what was there) and returns it. */
    public ConfigurationSection createSection(String path) {
        Map<String, Object> section = new LinkedHashMap<>();
        set(path, section);
        return new ConfigurationSection(section);
    }

    /** The value as text when it is a string, number or boolean; otherwise null. */
    public String getString(String path) {
        Object value = lookup(path);
        // Bukkit's getString returns toString() of any non-null value; this stub gives null for a
        // list or a section.
        return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
    }

    /** The value as int when it is a number (or a numeric string); otherwise 0. */
    public int getInt(String path) {
        Object value = lookup(path);
        if (value instanceof Number) return ((Number) value).intValue();
        // Numeric strings are parsed here; Bukkit's getInt gives 0 for any string.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The stack stored at the path (a map with a "type"), or null. */
    public ItemStack getItemStack(String path) {
        Object value = lookup(path);
        if (value instanceof ItemStack) return (ItemStack) value;
        if (value instanceof Map && asMap(value).containsKey("type")) {
            try {
                return ItemStack.deserialize(asMap(value));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private Object lookup(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = asMap(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }
}
