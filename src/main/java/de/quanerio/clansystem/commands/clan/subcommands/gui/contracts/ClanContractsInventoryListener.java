/*
 * Handles clicks in the clan contracts menu, but only for players who have an entry in a shared
 * static map, so other players' clicks pass through untouched. The close handler in
 * ClanInventoryClickListener clears a player's entry on any inventory close, and the back button
 * also clears it before opening the main menu. For a registered player every click is cancelled
 * and clicks below the menu are ignored. Slot 45 returns to the main menu, and the three
 * contribute slots from the inventories config only play a sound. Any exception is swallowed and
 * reported only in debug mode.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.contracts;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ClanContractsInventoryListener implements Listener {
    
    // Players that currently have a contracts inventory open
    private static final Map<UUID, ClanContractsInventory> openInventories = new HashMap<>();
    
    
    public static void registerOpen(UUID uuid, ClanContractsInventory inventory) {
        openInventories.put(uuid, inventory);
    }
    
    public static void unregister(UUID uuid) {
        openInventories.remove(uuid);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            Player player = (Player) event.getWhoClicked();
            UUID uuid = player.getUniqueId();
            
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Checking contracts inventory click for player: " + player.getName() + ", UUID: " + uuid);
                Bukkit.broadcastMessage("§cDEBUG §8| §7Open contracts inventories: " + openInventories.keySet());
                Bukkit.broadcastMessage("§cDEBUG §8| §7Contains UUID: " + openInventories.containsKey(uuid));
            }
            
            // Players without an entry are left alone, so their click is neither cancelled nor
            // handled here.
            if (!openInventories.containsKey(uuid)) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player not in open contracts inventories, skipping");
                }
                return;
            }
            
            // Cancelled before the slot checks, so even clicks in the player's own inventory are
            // blocked while this menu is registered.
            event.setCancelled(true);
            // Clicks in the player's own inventory below the menu are no buttons.
            if (event.getRawSlot() >= event.getInventory().getSize()) return;
            
            ItemStack clicked = event.getCurrentItem();
            // Items without meta, including empty slots, are not buttons, so nothing else happens.
            if (clicked == null || !clicked.hasItemMeta()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked item is null or has no meta");
                }
                return;
            }
            
            ClanContractsInventory inventory = openInventories.get(uuid);
            Material type = clicked.getType();
            // The raw slot is already known to be inside the menu here, so this is the index
            // within the menu itself.
            int slot = event.getSlot();
            
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked slot: " + slot + ", Material: " + type);
            }
        
        // Handle back button
        if (slot == 45) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Back button clicked, returning to main menu");
            }
            // Closing first fires the close event, which drops the player from
            // ClanMainInventory.guiUsers; openInv then adds the player back, so main-menu clicks
            // are routed again.
            player.closeInventory();
            unregister(uuid);
            ClanMainInventory.openInv(player);
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
            return;
        }
        
            // Handle Contract Contribute buttons
        int contractContributeSlot1 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_1.getPath());
        int contractContributeSlot2 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_2.getPath());
        int contractContributeSlot3 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_3.getPath());
        
            // Contribute slots are read from the config on each click. A contribute slot
            // configured as 45 is never reached, because the back button is checked first.
            if (slot == contractContributeSlot1 || slot == contractContributeSlot2 || slot == contractContributeSlot3) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Contract contribution slot clicked: " + slot);
                }
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 3F, 3F);
                return;
            }
            
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Unhandled click at slot: " + slot);
            }
            
        } catch (Exception e) {
            // Failures send no message to the player. Whether the click stays cancelled depends on
            // whether the failure came before or after the cancel above.
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Unexpected error in ClanContractsInventoryListener: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
