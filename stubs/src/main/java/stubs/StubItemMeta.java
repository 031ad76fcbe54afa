// Stand-in for the Bukkit server API's item meta, written for this project; not the real library.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;

/**
 * The item meta behind every {@code ItemStack}: a plain {@link ItemMeta} for most materials, a
 * {@link Skull} for PLAYER_HEAD, a {@link Leather} for LEATHER_* and a {@link Potion} for potions,
 * so casts and instanceof checks behave as on a server.
 */
public class StubItemMeta implements ItemMeta, Cloneable {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

    /** A new empty meta of the kind the material takes; null for AIR. */
    public static StubItemMeta forMaterial(Material type) {
        if (type == Material.AIR) return null;
        if (type == Material.PLAYER_HEAD) return new Skull();
        if (type.name().startsWith("LEATHER_")) return new Leather();
        // Only materials whose names end in POTION get a PotionMeta in this stub, so tipped arrows
        // get a plain meta here, unlike Bukkit, which gives them a PotionMeta.
        if (type.name().endsWith("POTION")) return new Potion();
        return new StubItemMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> newLore) {
        lore = newLore == null ? null : new ArrayList<>(newLore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    /** Removes the enchantment and returns its former level (0 if it had none). */
    public int removeEnchantment(Enchantment enchantment) {
        Integer old = enchants.remove(enchantment);
        return old == null ? 0 : old;
    }

    /** True when nothing at all is set. */
    public boolean isEmpty() {
        return toMap().isEmpty();
    }

    /** A deep copy. */
    @SuppressWarnings("unchecked")
    public StubItemMeta copy() {
        try {
            StubItemMeta copy = (StubItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = (LinkedHashMap<Enchantment, Integer>) enchants.clone();
            copyExtra(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    void copyExtra(StubItemMeta copy) {
    }

    /**
     * Everything that is set, as a plain map: display-name, lore, custom-model-data, enchants
     * (name to level), and for the sub-kinds skull-owner / skull-owner-uuid, color (RGB int) and
     * custom-effects.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getName(), v));
            map.put("enchants", e);
        }
        return map;
    }

    void readExtra(Map<String, Object> map) {
    }

    /** Reads back what {@link #toMap()} wrote into a meta of the material's kind. */
    @SuppressWarnings("unchecked")
    public static StubItemMeta fromMap(Material type, Map<String, Object> map) {
        StubItemMeta meta = forMaterial(type);
        if (map.get("display-name") != null) meta.displayName = String.valueOf(map.get("display-name"));
        if (map.get("lore") instanceof List) {
            meta.lore = new ArrayList<>();
            for (Object line : (List<Object>) map.get("lore")) meta.lore.add(String.valueOf(line));
        }
        if (map.get("custom-model-data") instanceof Number) {
            meta.customModelData = ((Number) map.get("custom-model-data")).intValue();
        }
        if (map.get("enchants") instanceof Map) {
            ((Map<String, Object>) map.get("enchants")).forEach((name, level) -> {
                Enchantment e = Enchantment.getByName(name);
                if (e != null && level instanceof Number) meta.enchants.put(e, ((Number) level).intValue());
            });
        }
        meta.readExtra(map);
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toMap().equals(((StubItemMeta) o).toMap());
    }

    @Override
    public int hashCode() {
        return toMap().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toMap();
    }

    /** Meta of PLAYER_HEAD. */
    public static class Skull extends StubItemMeta implements SkullMeta {

        private String ownerName;
        private String ownerId;

        @Override
        public boolean setOwner(String owner) {
            // This stub accepts a name of any length and always returns true, unlike Bukkit's
            // skull meta, which refuses an owner name longer than 16 characters and returns false.
            ownerName = owner;
            ownerId = null;
            return true;
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            ownerName = owner == null ? null : owner.getName();
            ownerId = owner == null ? null : owner.getUniqueId().toString();
            return true;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = super.toMap();
            if (ownerName != null) map.put("skull-owner", ownerName);
            if (ownerId != null) map.put("skull-owner-uuid", ownerId);
            return map;
        }

        @Override
        void readExtra(Map<String, Object> map) {
            ownerName = map.get("skull-owner") == null ? null : String.valueOf(map.get("skull-owner"));
            ownerId = map.get("skull-owner-uuid") == null ? null : String.valueOf(map.get("skull-owner-uuid"));
        }
    }

    /** Meta of LEATHER_* armour. */
    public static class Leather extends StubItemMeta implements LeatherArmorMeta {

        private Color color;

        @Override
        public void setColor(Color newColor) {
            color = newColor;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = super.toMap();
            if (color != null) map.put("color", color.asRGB());
            return map;
        }

        @Override
        void readExtra(Map<String, Object> map) {
            if (map.get("color") instanceof Number) color = Color.fromRGB(((Number) map.get("color")).intValue());
        }
    }

    /** Meta of POTION and SPLASH_POTION. Custom effects are kept in memory only (not in the map form). */
    public static class Potion extends StubItemMeta implements PotionMeta {

        private List<PotionEffect> effects = new ArrayList<>();

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).getType().equals(effect.getType())) {
                    if (!overwrite) return false;
                    effects.set(i, effect);
                    return true;
                }
            }
            effects.add(effect);
            return true;
        }

        @Override
        void copyExtra(StubItemMeta copy) {
            ((Potion) copy).effects = new ArrayList<>(effects);
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && effects.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && effects.equals(((Potion) o).effects);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), effects);
        }
    }
}
