/*
 * Builds a fixed 54-slot chest menu that shows one player head per clan member and opens it for a
 * player. The constructor frames the top and bottom rows with black glass panes and fills the
 * middle four rows with heads produced by fillSkulls. It then lays paging arrows and an optional
 * home book over the bottom frame, and openInventory only displays the result.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.Inventories;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.customitem.CustomItem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ClanMemberScrollInventory {

    /**
     * Color-coded title used when the inventories config has no value at the members-title path.
     */
    private static final String FALLBACK_TITLE = "&x&F&B&5&1&8&9I&x&E&9&5&8&9&4n&x&D&7&6&0&9&Ef&x&C&5&6&7&A&9o&x&B&3&6&F&B&4r&x&A&1&7&6&B&Fm&x&8&E&7&E&C&9a&x&7&C&8&5&D&4t&x&6&A&8&D&D&Fi&x&5&8&9&4&E&Ao&x&4&6&9&C&F&4n&x&3&4&A&3&F&Fs";

    private String inventoryTitle = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_INV_TITLE.getPath(), FALLBACK_TITLE);

    private Inventory inventory;


    public ClanMemberScrollInventory(List<ClanPlayer> clanPlayers, boolean homeItem) {
        // The field initializer has already read the configured title, so the & codes are
        // translated here before the title is given to the inventory.
        inventoryTitle = ChatColor.translateAlternateColorCodes('&', inventoryTitle);
        inventory = Bukkit.createInventory(null, 54, inventoryTitle);

        // Zeile 1: Glasscheiben
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, new ItemStack(Material.BLACK_STAINED_GLASS_PANE));
        }

        // Zeile 6 (45-53): Glasscheiben
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, new ItemStack(Material.BLACK_STAINED_GLASS_PANE));
        }

        // Zeilen 2-5: Speicherplatz für Spieler-Köpfe
        List<ItemStack> playerHeads = fillSkulls(clanPlayers);
        // The middle rows hold at most 36 heads, in slots 9 to 44; with 40 members the first 36
        // are shown and the last 4 get no slot.
        for (int i = 9; i < 45; i++) {
            if (i - 9 < playerHeads.size()) {
                inventory.setItem(i, playerHeads.get(i - 9));
            }
        }

        // Home-Button in der Mitte der letzten Reihe
        if (homeItem) {
            // Slots 47, 49 and 51 were filled with panes above, so these buttons replace those
            // panes.
            inventory.setItem(49, new CustomItem(Material.BOOK, 1).setDisplayName("Home").build());
        }

        // Vorherige Seite (links)
        inventory.setItem(47, new CustomItem(Material.ARROW, 1).setDisplayName("Previous Page").build());

        // Nächste Seite (rechts)
        inventory.setItem(51, new CustomItem(Material.ARROW, 1).setDisplayName("Next Page").build());
    }

    /**
     * Returns one head per member in list order, so the head at index k lands in slot 9 + k; a
     * head whose meta is null is still added, undecorated.
     */
    private List<ItemStack> fillSkulls(List<ClanPlayer> clanPlayers) {
        List<ItemStack> returnList = new ArrayList<>();
        for (ClanPlayer clanPlayer : clanPlayers) {
            String uuid = clanPlayer.getPlayerUUID();
            String targetPlayerName = clanPlayer.getPlayerName();
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD, 1);
            ItemMeta meta = skull.getItemMeta();

            if (meta != null) {
                // Setze den Anzeigenamen
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&6" + targetPlayerName));

                // Setze den Lore-Text mit der UUID
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.translateAlternateColorCodes('&', "&7UUID: " + uuid));
                meta.setLore(lore);

                // Setze den Kopf-Besitzer
                SkullMeta skullMeta = (SkullMeta) meta;
                // The owner is set from the member name, while the UUID only appears in the lore
                // line.
                skullMeta.setOwner(targetPlayerName);

                skull.setItemMeta(skullMeta);
            }
            returnList.add(skull);
        }

        return returnList;
    }

    // Öffne das Inventar für den Spieler
    public void openInventory(Player player) {
        // Every call shows the same Inventory built in the constructor, so all viewers share one
        // instance.
        player.openInventory(inventory);
    }

}
