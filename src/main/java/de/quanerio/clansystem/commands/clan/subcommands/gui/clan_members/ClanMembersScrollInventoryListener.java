/*
 * Handles clicks in the paged clan-members menu and routes them to paging, refresh, back-to-main
 * or rank management. A static map records which players have a ClanMembersScrollInventory open;
 * registerOpen must run before their clicks are handled, and unregister removes them again. For a
 * registered player, onInventoryClick cancels the click, ignores the player's own inventory, and
 * compares the slot with slots read from the inventories config. A player-head click resolves the
 * viewer and the target through createClanPlayerSafely and opens rank management only if both
 * share a clan ID. Failures become chat errors, with debug broadcasts when debug mode is on.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.rank_management.ClanRankManagementInventory;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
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
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Keeps no instance state; all open-menu tracking sits in the static map, so every instance of
 * this listener sees the same entries.
 */
public class ClanMembersScrollInventoryListener implements Listener {

    /**
     * Keyed by the viewer's UUID. Only key membership is checked on a click, so while a UUID is
     * present its clicks are cancelled in whatever inventory is open, and entries must be removed
     * when the menu is left.
     */
    private static final Map<UUID, ClanMembersScrollInventory> openInventories = new HashMap<>();

    public static void registerOpen(UUID uuid, ClanMembersScrollInventory inv) {
        // HashMap.put overwrites, so registering the same UUID twice keeps only the latest menu,
        // and that menu receives the previousPage and nextPage calls.
        openInventories.put(uuid, inv);
    }

    public static void unregister(UUID uuid) {
        // Removing a UUID that is not present does nothing, so this may be called more than once.
        openInventories.remove(uuid);
    }

    /**
     * Safely creates a ClanPlayer from a Player, ensuring the player is registered
     * @param player The player to create ClanPlayer from
     * @return ClanPlayer or null if player is not registered or error occurs
     */
    private static ClanPlayer createClanPlayerSafely(Player player) {
        try {
            if (player == null) return null;

            // Any exception from the constructor or isRegistered is caught below and turned into
            // null, so callers only need a null check.
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if (clanPlayer.isRegistered()) {
                return clanPlayer;
            }
            return null;
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error creating ClanPlayer from Player: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Safely creates a ClanPlayer from a player name, ensuring the player is registered
     * @param playerName The player name to create ClanPlayer from
     * @return ClanPlayer or null if player is not registered or error occurs
     */
    private static ClanPlayer createClanPlayerSafely(String playerName) {
        try {
            // Null, empty or whitespace-only names return null before any lookup is attempted.
            if (playerName == null || playerName.trim().isEmpty()) {
                return null;
            }

            // Check if this is a button name (contains » or other special characters)
            if (playerName.contains("»") || playerName.contains("Clan Members") || playerName.contains("§")) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Detected button name: '" + playerName + "', skipping ClanPlayer creation");
                }
                // Names carrying these markers are treated as button labels and yield null without
                // a lookup; for example "» Next" returns null here.
                return null;
            }

            // Try to get the online Player object first
            Player player = Bukkit.getPlayer(playerName);
            // The online Player is preferred; if one is found, its registration alone decides the
            // result and the name-based constructor below is not tried.
            if (player != null) {
                ClanPlayer clanPlayer = new ClanPlayer(player);
                if (clanPlayer.isRegistered()) {
                    return clanPlayer;
                }
                return null;
            }

            // If player is offline, try by name
            ClanPlayer clanPlayer = new ClanPlayer(playerName);
            // Fallback for a name with no online Player, such as a member who is offline while the
            // menu is shown.
            if (clanPlayer.isRegistered()) {
                return clanPlayer;
            }
            return null;
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error creating ClanPlayer from name '" + playerName + "': " + e.getMessage());
            }
            return null;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            // Any exception from this point on, this cast included, is caught by the outer catch
            // at the end of the method.
            Player player = (Player) event.getWhoClicked();
            UUID uuid = player.getUniqueId();

            // Debug: Log click event
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Checking inventory click for player: " + player.getName() + ", UUID: " + uuid);
                Bukkit.broadcastMessage("§cDEBUG §8| §7Open inventories: " + openInventories.keySet());
                Bukkit.broadcastMessage("§cDEBUG §8| §7Contains UUID: " + openInventories.containsKey(uuid));
            }

            // Players without an entry are left alone, so their clicks in any other inventory are
            // neither cancelled nor handled.
            if (!openInventories.containsKey(uuid)) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player not in openInventories, skipping");
                }
                return;
            }

            // Cancel event as soon as it's a registered clan inventory
            event.setCancelled(true);
            // Clicks in the player's own inventory below the menu are no buttons or member heads.
            if (event.getRawSlot() >= event.getInventory().getSize()) return;

            // The click was already cancelled above, so clicks on empty slots or items without
            // meta still cannot move items before this early return.
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked item is null or has no meta");
                }
                return;
            }

            // This is the same object that registerOpen stored, so paging acts on the menu the
            // player is viewing.
            ClanMembersScrollInventory clanMembersScrollInventory = openInventories.get(uuid);
            Material material = clicked.getType();
            // Raw slots at or beyond the top inventory's size returned earlier, so this index is a
            // slot of the menu itself. For example, in a 54-slot menu raw slot 60 returned, while
            // raw slot 45 gives slot 45, which is then compared with the config.
            int clickedSlot = event.getSlot();

            // Debug: Log clicked slot
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Clicked slot: " + clickedSlot + ", Material: " + material);
            }

            // Check for arrow buttons (previous/next page) using config values
            if (clickedSlot == ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_PREVIOUS_PAGE_SLOT.getPath())) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Calling previousPage()");
                }
                // The slot numbers are read from the config on every click. If a path is missing,
                // Bukkit's getInt yields 0. None of these button checks returns, so execution goes
                // on to the refresh, back and head checks below, and one click triggers only one
                // action only while the configured slots differ.
                clanMembersScrollInventory.previousPage();
            } else if (clickedSlot == ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_NEXT_PAGE_SLOT.getPath())) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Calling nextPage()");
                }
                clanMembersScrollInventory.nextPage();
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Unknown arrow button at slot: " + clickedSlot);
                }
            }

            // Check for barrier button (refresh) using config value
            if (clickedSlot == ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_REFRESH_SLOT.getPath())) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Going back to first page for player: " + player.getName());
                }
                try {
                    // Refresh proceeds only if the viewer is registered, in a clan, the clan is
                    // found and its member list is non-null. Each step that fails sends its own
                    // chat error instead of reopening the menu.
                    ClanPlayer safeClanPlayer = createClanPlayerSafely(player);
                    if (safeClanPlayer != null && safeClanPlayer.isClanned()) {
                        Clan safePlayerClan = safeClanPlayer.getClan();
                        if (safePlayerClan != null) {
                            ArrayList<ClanPlayer> safeClanMembers = safePlayerClan.getMemberList();
                            if (safeClanMembers != null) {
                                // Clear existing registration and re-open clan members inventory
                                unregister(uuid);
                                // The old entry is removed first, so the stale instance with the
                                // old member list stops receiving page clicks. The new menu is
                                // built from the current member list and starts at page 0, so
                                // joins and leaves since opening show up.
                                ClanMembersScrollInventory clanMembersInv = new ClanMembersScrollInventory(player, safeClanMembers);
                                clanMembersInv.openPage(0);
                                // Re-register player as GUI user
                                ClanMainInventory.registerGuiUser(player);
                                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);
                                if (ClanSystem.isDebugMode()) {
                                    Bukkit.broadcastMessage("§cDEBUG §8| §7Successfully refreshed members inventory");
                                }
                            } else {
                                if (ClanSystem.isDebugMode()) {
                                    Bukkit.broadcastMessage("§cDEBUG §8| §7Member list is null in refresh button");
                                }
                                new Msg(player, "&cError: Could not load clan members").translateAlternateColorCodes().send();
                            }
                        } else {
                            if (ClanSystem.isDebugMode()) {
                                Bukkit.broadcastMessage("§cDEBUG §8| §7Player clan is null in refresh button");
                            }
                            new Msg(player, "&cError: Could not load clan data").translateAlternateColorCodes().send();
                        }
                    } else {
                        if (ClanSystem.isDebugMode()) {
                            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer creation failed in refresh button");
                        }
                        new Msg(player, "&cError: Could not load your clan data").translateAlternateColorCodes().send();
                    }
                } catch (Exception e) {
                    // Errors inside refresh are handled here rather than in the outer catch, so
                    // the back-button and head checks below still run for this click.
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Error in refresh button: " + e.getMessage());
                        e.printStackTrace();
                    }
                    new Msg(player, "&cError refreshing clan members").translateAlternateColorCodes().send();
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Unknown barrier button at slot: " + clickedSlot);
                }
            }

            // Check for book button (back to clan home) using config value
            if (clickedSlot == ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_BACK_TO_MAIN_SLOT.getPath())) {
                // Unregistering before the main menu opens keeps this handler from cancelling
                // clicks there and reading its slots as member-menu buttons.
                player.closeInventory();
                unregister(uuid);
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Returning to main menu for player: " + player.getName());
                }
                ClanMainInventory.openInv(player);
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Unknown book button at slot: " + clickedSlot);
                }
            }

            // If filler glass pane → do nothing
            if (material == Material.GRAY_STAINED_GLASS_PANE) {
                // Filler panes end handling here, after the button checks have already run for
                // their slot.
                return;
            }

            // If player head → open rank management inventory
            if (material != Material.PLAYER_HEAD) {
                // Only player heads can lead to rank management; every other item ends here.
                return;
            }

            ItemMeta meta = clicked.getItemMeta();
            if (!(meta instanceof SkullMeta)) {
                return;
            }

            // The target is found from the head's display name with colour codes removed, so the
            // name must equal the member's player name; for example "§aSteve" becomes "Steve".
            String displayName = ChatColor.stripColor(meta.getDisplayName());
            if (displayName == null || displayName.trim().isEmpty()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7DisplayName is null or empty");
                }
                return;
            }

            // Check rank permissions
            if (!player.hasPermission("clan_system.gui.ranks")) {
                // The permission check comes before any ClanPlayer is created for viewer or
                // target.
                new Msg(player, "No permissions")
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            // Create ClanPlayer objects safely
            ClanPlayer safeViewerPlayer = createClanPlayerSafely(player);
            // The viewer must be a registered player; otherwise a chat error is sent and nothing
            // opens.
            if (safeViewerPlayer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer ClanPlayer creation failed for player: " + player.getName());
                }
                new Msg(player, "&cError: Could not load your clan data").translateAlternateColorCodes().send();
                return;
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer ClanPlayer created successfully: " + safeViewerPlayer.getPlayerName() + " (UUID: " + safeViewerPlayer.getPlayerUUID() + ")");
            }

            // The target is looked up online first and then by name, so members who are offline
            // can still be selected.
            ClanPlayer safeTargetPlayer = createClanPlayerSafely(displayName);
            if (safeTargetPlayer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Target ClanPlayer creation failed for: " + displayName);
                }
                new Msg(player, "&cError: Could not load target player data").translateAlternateColorCodes().send();
                return;
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target ClanPlayer created successfully: " + safeTargetPlayer.getPlayerName() + " (UUID: " + safeTargetPlayer.getPlayerUUID() + ")");
            }

            // Check if both players are in the same clan
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer clan ID: " + safeViewerPlayer.getClanId());
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target clan ID: " + safeTargetPlayer.getClanId());
            }

            // Fails when the target's clan ID differs from the viewer's, for example when the head
            // belongs to a player who left the clan after the menu was built.
            if (safeViewerPlayer.getClanId() != safeTargetPlayer.getClanId()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Players are not in the same clan");
                }
                new Msg(player, "&cError: Players are not in the same clan").translateAlternateColorCodes().send();
                return;
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Players are in the same clan, proceeding to open rank management");
            }

            // Open rank management inventory using safe ClanPlayer objects
            try {
                // UUIDs are compared as strings, ignoring case. Clicking one's own head passes
                // null as the target instead of a second ClanPlayer for the same player.
                if (safeViewerPlayer.getPlayerUUID().equalsIgnoreCase(safeTargetPlayer.getPlayerUUID())) {
                    ClanRankManagementInventory.openInv(player, safeViewerPlayer, null, clicked);
                } else {
                    ClanRankManagementInventory.openInv(player, safeViewerPlayer, safeTargetPlayer, clicked);
                }
            } catch (Exception e) {
                // A failure while opening rank management gets its own chat message and does not
                // reach the outer catch.
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Error opening rank management inventory: " + e.getMessage());
                    e.printStackTrace();
                }
                new Msg(player, "&cError opening rank management inventory").translateAlternateColorCodes().send();
            }
        } catch (Exception e) {
            // Errors that reach this point send nothing to the player, and any click that was
            // already cancelled stays cancelled.
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Unexpected error in ClanMembersScrollInventoryListener: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
