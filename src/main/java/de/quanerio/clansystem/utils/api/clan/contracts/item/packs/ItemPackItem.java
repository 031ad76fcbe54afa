/*
 * Immutable holder for one item of an item pack (material, stack amount, display name, custom
 * model data and a sub id), set once in the constructor and read back through getters.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.item.packs;

import org.bukkit.Material;

public class ItemPackItem {

    private Material material;
    private int amount;
    private int subId;
    private String name;
    private int customModelData;

    /**
     * Arguments come as material, amount, name, customModelData, subId, so subId is passed last
     * even though its field is declared third.
     */
    public ItemPackItem(Material material, int amount, String name, int customModelData, int subId) {
        this.material = material;
        this.amount = amount;
        this.subId = subId;
        this.name = name;
        this.customModelData = customModelData;
    }

    public Material getMaterial() { return this.material; }
    public int getAmount() { return this.amount; }
    public int getSubId() { return this.subId; }
    public String getName() { return this.name; }
    public int getCustomModelData() { return this.customModelData; }
}
