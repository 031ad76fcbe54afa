/*
 * Handles clicks in the clan admin settings menu, which counts as open for a player only while
 * registerOpen has stored their UUID in a static map and unregister has not removed it. For a
 * registered player every click is cancelled. The back slot returns them to the main menu. The
 * friendly-fire and base-warp slots, read from the inventories config on each click, flip the
 * matching clan setting, but only for a player who loads as a registered ClanPlayer of at least
 * admin tier. The clicked slot is then redrawn as an on or off item and the player is told the new
 * state.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.enums.ClanAdminSettings;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import static de.quanerio.clansystem.ClanSystem.isDebugMode;

public class ClanAdminSettingsInventoryListener implements Listener {

    // Use a static map that maps UUID to inventory instance
    private static final Map<UUID, ClanAdminSettingsInventory> openInventories = new HashMap<>();

    public static void registerOpen(UUID uuid, ClanAdminSettingsInventory inv){
        openInventories.put(uuid, inv);
    }

    public static void unregister(UUID uuid){
        openInventories.remove(uuid);
    }

    /**
     * Collapses three cases into a single null result: a null player, a ClanPlayer that is not
     * registered, and any exception thrown while building or checking it. Callers therefore need
     * only one null check; the exception text is broadcast only in debug mode.
     */
    private static ClanPlayer createClanPlayerSafely(Player player) {
        try {
            if (player == null) {
                return null;
            }
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if (clanPlayer.isRegistered()) {
                return clanPlayer;
            } else {
                return null;
            }
        } catch (Exception e) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error creating ClanPlayer from Player: " + e.getMessage());
            }
            return null;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {

        // Any exception ends the click with an error message to the player; the click is already
        // cancelled if it got past the membership check.
        try {

        Player player = (Player) e.getWhoClicked();
        UUID playerUUID = player.getUniqueId();

        if (isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Checking admin settings inventory click for player: " + player.getName() + ", UUID: " + playerUUID);
            Bukkit.broadcastMessage("§cDEBUG §8| §7Open admin settings inventories: " + openInventories.keySet());
            Bukkit.broadcastMessage("§cDEBUG §8| §7Contains UUID: " + openInventories.containsKey(playerUUID));
        }

        // Clicks by players without a registered menu are returned before cancellation, so they
        // behave normally in every other inventory.
        if (!openInventories.containsKey(playerUUID)) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Player not in openInventories, skipping");
            }
            return;
        }

        // Cancelling before any other check keeps items from being taken out of the menu, even on
        // empty, filler or unknown slots.
        e.setCancelled(true);
        // Clicks in the player's own inventory below the menu are no buttons.
        if (e.getRawSlot() >= e.getInventory().getSize()) return;

        ItemStack clickedItem = e.getCurrentItem();
        // Empty slots and items without meta end the click here, after it is already cancelled.
        if (clickedItem == null || !clickedItem.hasItemMeta()) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked item is null or has no meta");
            }
            return;
        }

        ClanAdminSettingsInventory adminInventory = openInventories.get(playerUUID);
        Material currentItemType = clickedItem.getType();
        // Clicks with a raw slot outside the top inventory have already returned, so this slot
        // index equals the menu slot.
        int clickedSlot = e.getSlot();

        if (isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked slot: " + clickedSlot + ", Material: " + currentItemType);
        }

        // Handle back button (always slot 45)
        if (clickedSlot == 45) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Back button clicked");
            }
            player.closeInventory();
            unregister(playerUUID);
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Returning to main menu for player: " + player.getName());
            }
            ClanMainInventory.openInv(player);
            return;
        }

        // Gray panes are filler and are ignored before the clan data is loaded and the rank is
        // checked.
        if (currentItemType == Material.GRAY_STAINED_GLASS_PANE) {
            return;
        }

        // Get the admin settings slots from config
        int ffButtonSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_SLOT.getPath());
        int baseWarpButtonSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_CLAN_BASE_WARP_BUTTON_SLOT.getPath());

        if (isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Friendly Fire Button Slot: " + ffButtonSlot);
            Bukkit.broadcastMessage("§cDEBUG §8| §7Base Warp Button Slot: " + baseWarpButtonSlot);
        }

        // Create ClanPlayer safely
        ClanPlayer clanPlayer = createClanPlayerSafely(player);
        if (clanPlayer == null) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer creation failed for player: " + player.getName());
            }
            new Msg(player, "&cError: Could not load your clan data")
                .translateAlternateColorCodes().send();
            return;
        }

        if (isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer created successfully: " + clanPlayer.getPlayerName() + " (UUID: " + clanPlayer.getPlayerUUID() + ")");
        }

        // Check permissions - player must be admin or higher
        if (clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
            new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
                .replace("%role%", ClanMemberRank.ADMIN.name())
                .translateAlternateColorCodes().send();
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
            return;
        }

        // Get clan
        Clan clan = clanPlayer.getClan();
        if (clan == null) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null for player: " + player.getName());
            }
            new Msg(player, "&cError: Could not load clan data")
                .translateAlternateColorCodes().send();
            return;
        }

        // Prepare item representations
        String settingOnLabel = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_ACTIVATED.getPath(), "&a&lACTIVATED");
        String settingOffLabel = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_DEACTIVATED.getPath(), "&c&lDEACTIVATED");

        settingOnLabel = ChatColor.translateAlternateColorCodes('&', settingOnLabel);
        settingOffLabel = ChatColor.translateAlternateColorCodes('&', settingOffLabel);

        // Redstone stands for on and gunpowder for off; both items are built before the branch is
        // known, including for clicks that match neither button.
        ItemStack settingOnItem = createButtonItem(Material.REDSTONE, settingOnLabel);
        ItemStack settingOffItem = createButtonItem(Material.GUNPOWDER, settingOffLabel);

        // Handle Friendly Fire button
        if (clickedSlot == ffButtonSlot) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Friendly Fire button clicked");
            }

            // The toggle reads the current value, inverts it, stores it as the text "true" or
            // "false", and then redraws the slot. For example, if isAllowFriendlyFire returns
            // false, "true" is stored and the slot gets the redstone item with the activated
            // label.
            boolean currentFriendlyFire = clan.isAllowFriendlyFire();
            boolean newFriendlyFireSetting = !currentFriendlyFire;

            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Current Friendly Fire setting: " + currentFriendlyFire);
                Bukkit.broadcastMessage("§cDEBUG §8| §7New Friendly Fire setting: " + newFriendlyFireSetting);
            }

            // Update the clan setting
            clan.updateClanSetting(ClanAdminSettings.ALLOW_CLAN_FRIENDLY_FIRE, String.valueOf(newFriendlyFireSetting));

            // Update the item in inventory directly
            if (newFriendlyFireSetting) {
                // The replacement item carries only a material and a display name, so any other
                // meta on the old button is not carried over.
                e.getInventory().setItem(clickedSlot, settingOnItem);
            } else {
                e.getInventory().setItem(clickedSlot, settingOffItem);
            }

            String statusText = newFriendlyFireSetting ? "&aactivated" : "&cdeactivated";
            new Msg(player, "&7Friendly Fire has been " + statusText)
                .translateAlternateColorCodes().addSound(Sound.BLOCK_NOTE_BLOCK_PLING, 3, 3).send();

            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Friendly Fire setting updated successfully");
            }
            return;
        }

        // Handle Base Warp button
        if (clickedSlot == baseWarpButtonSlot) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Base Warp button clicked");
            }

            // This follows the same read, invert, store and redraw sequence as friendly fire,
            // using the ALLOW_CLAN_BASE_WARPING setting.
            boolean currentBaseTeleport = clan.isAllowBaseTeleport();
            boolean newBaseTeleportSetting = !currentBaseTeleport;

            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Current Base Teleport setting: " + currentBaseTeleport);
                Bukkit.broadcastMessage("§cDEBUG §8| §7New Base Teleport setting: " + newBaseTeleportSetting);
            }

            // Update the clan setting
            clan.updateClanSetting(ClanAdminSettings.ALLOW_CLAN_BASE_WARPING, String.valueOf(newBaseTeleportSetting));

            // Update the item in inventory directly
            if (newBaseTeleportSetting) {
                e.getInventory().setItem(clickedSlot, settingOnItem);
            } else {
                e.getInventory().setItem(clickedSlot, settingOffItem);
            }

            String statusText = newBaseTeleportSetting ? "&aactivated" : "&cdeactivated";
            new Msg(player, "&7Base Teleport has been " + statusText)
                .translateAlternateColorCodes().addSound(Sound.BLOCK_NOTE_BLOCK_PLING, 3, 3).send();

            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Base Teleport setting updated successfully");
            }
            return;
        }

        // Any other slot that holds an item with meta ends here with no change, already cancelled.
        if (isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Unknown slot clicked: " + clickedSlot);
        }

        } catch (Exception ex) {
            if (isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Unexpected error in ClanAdminSettingsInventoryListener: " + ex.getMessage());
                ex.printStackTrace();
            }
            // The stack trace is printed only in debug mode, but the player always receives this
            // generic error message.
            new Msg((Player) e.getWhoClicked(), "&cError: Could not change the clan setting").translateAlternateColorCodes().send();
        }
    }

    /**
     * If getItemMeta returns null for the material, the stack is returned unnamed.
     */
    private ItemStack createButtonItem(Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            item.setItemMeta(meta);
        }
        return item;
    }
}
