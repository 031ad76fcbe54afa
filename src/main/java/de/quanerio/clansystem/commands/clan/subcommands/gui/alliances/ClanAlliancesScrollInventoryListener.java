/*
 * Handles clicks in a paged list of clan member heads for players whose UUID is in a static map of
 * ClanMembersScrollInventory instances. For those players every click is cancelled. Arrows with
 * either fixed label turn the stored inventory's page back or forward. A player head opens rank
 * management for the player named on it, but only with the clan_system.gui.ranks permission; the
 * clicker's own head opens it with no selected player.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.alliances;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.rank_management.ClanRankManagementInventory;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ClanAlliancesScrollInventoryListener implements Listener {
    /**
     * Keyed by the viewer's UUID; registerOpen adds an entry and unregister removes it.
     */
    private static final Map<UUID, ClanMembersScrollInventory> openInventories = new HashMap<>();

    public static void registerOpen(UUID uuid, ClanMembersScrollInventory inv){
        openInventories.put(uuid, inv);
    }

    public static void unregister(UUID uuid){
        openInventories.remove(uuid);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e){
        Player player = (Player) e.getWhoClicked();
        UUID playerUUID = player.getUniqueId();
        if (!openInventories.containsKey(playerUUID)) return;
        // There is no raw-slot check here, so clicks in the player's own inventory below the list
        // are cancelled as well.
        e.setCancelled(true);
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        ClanMembersScrollInventory scrollInv = openInventories.get(playerUUID);
        Material currentItemType = clickedItem.getType();

        // The arrow label is compared without color codes and ignoring case; an arrow with any
        // other label does nothing.
        if (currentItemType == Material.ARROW) {
            String itemName = ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName());
            if (itemName.equalsIgnoreCase("Vorherige Seite")) {
                scrollInv.previousPage();
            } else if (itemName.equalsIgnoreCase("Nächste Seite")) {
                scrollInv.nextPage();
            }
            return;
        } else if (currentItemType != Material.PLAYER_HEAD) return;

        ItemMeta meta = clickedItem.getItemMeta();

        if (!(meta instanceof SkullMeta)) return;


        // The head's stripped display name serves as the player name used to build the selected
        // ClanPlayer.
        String name = ChatColor.stripColor(meta.getDisplayName());
        if (name == null) return;

        if (!player.hasPermission("clan_system.gui.ranks")) {
            new Msg(player ,"No permissions").translateAlternateColorCodes().send();
            return;
        }

        ClanPlayer clanP= new ClanPlayer(player);
        ClanPlayer selectedP = new ClanPlayer(name);
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN: " + clanP.getPlayerName());
            Bukkit.broadcastMessage("§cDEBUG §8| §7SELECTED: " + selectedP.getPlayerName());
        }
        // UUID strings are compared ignoring case. On a match the target passed is null, so
        // clicking your own head opens rank management with no selected player; otherwise the
        // named player is passed.
        if (clanP.getPlayerUUID().equalsIgnoreCase(selectedP.getPlayerUUID())) {
            ClanRankManagementInventory.openInv(player, clanP, null, clickedItem);
        } else {
            ClanRankManagementInventory.openInv(player, clanP, selectedP, clickedItem);
        }

    }
}
