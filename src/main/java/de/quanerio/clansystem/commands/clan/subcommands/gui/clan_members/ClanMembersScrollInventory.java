/*
 * Builds and opens a paged chest view of clan members for one player. openPage lays out the
 * configured background items, places up to 27 member heads from the slice of the list for the
 * requested page, and pads the unused member slots with placeholder heads or air. It then opens
 * the view and registers this instance with ClanMembersScrollInventoryListener under the viewer's
 * UUID. nextPage and previousPage read currentPage, which only openPage sets, so openPage must run
 * once before they are useful. Failures are swallowed, and details are broadcast only in debug
 * mode.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Holds one viewer's paging state; each openPage call builds a fresh Inventory rather than reusing
 * the previous one.
 */
public class ClanMembersScrollInventory {

    /**
     * Member heads occupy slots 0 to 26 of every page, so page n shows list indices n*27 up to
     * n*27+26; the configured inventory size needs to cover these slots.
     */
    private static final int ITEMS_PER_PAGE = 27;

    private final Player viewer;
    /**
     * The list is read by index on every page build, so changes to it show on the next openPage
     * call.
     */
    private final List<ClanPlayer> clanPlayers;
    /**
     * Zero-based page last started by openPage; it is set only after the inventory is created, so
     * an early return or an exception before that point leaves the previous value.
     */
    private int currentPage = 0;

    public ClanMembersScrollInventory(Player viewer, List<ClanPlayer> clanPlayers) {
        this.viewer = viewer;
        this.clanPlayers = clanPlayers;
    }

    /**
     * Renders zero-based page number page in four passes: copy config items into every slot, place
     * member heads, fill the leftover member slots, then open and register. Any exception aborts
     * the whole call and sends the viewer a generic error message instead of a half-built view.
     * page has no upper bound check; a page past the end gives start beyond end, so no heads are
     * placed and all 27 member slots get filler.
     */
    public void openPage(int page) {
        try {

            if (viewer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer is null in openPage");
                }
                return;
            }

            if (clanPlayers == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayers list is null in openPage");
                }
                return;
            }

            // The layout config is fetched on every page open; a null result stops here and sends
            // a chat error to the viewer.
            FileConfiguration data = ClanSystem.getMembersInventoryDataWithReload();
            if (data == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Members data is null");
                }
                new Msg(viewer, "&cError: Could not load members data").translateAlternateColorCodes().send();
                return;
            }

            // A missing or zero size key falls back to 54 slots, because getInt returns 0 for an
            // absent key.
            int size = data.getInt("information.size");
            if (size == 0) {
                size = 54;
            }

            String rawTitle = data.getString("information.title");
            if (rawTitle == null) {
                rawTitle = "&6Clan Members";
            }
            String title = ChatColor.translateAlternateColorCodes('&', rawTitle);

            // The page label is one-based, so page 0 is titled with "(Seite 1)".
            Inventory inv = Bukkit.createInventory(null, size, title + " §7(Seite " + (page + 1) + ")");
            currentPage = page;

            // Example: with 60 members on page 2, start is 54 and end is min(81, 60) = 60, so six
            // heads are placed.
            int start = page * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, clanPlayers.size());

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Page: " + page + ", Start: " + start + ", End: " + end + ", Total members: " + clanPlayers.size());
            }

            // Every slot, including slots 0 to 26, is first filled from items.slot-N; the later
            // passes overwrite the member slots, so only slots 27 and up keep their configured
            // items on screen.
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack itemFromFile = data.getItemStack("items.slot-" + i);
                if (itemFromFile == null) {
                    itemFromFile = new ItemStack(Material.AIR);
                }

                if (itemFromFile.hasItemMeta()) {
                    ItemMeta itemMeta = itemFromFile.getItemMeta();

                    if (itemMeta != null && itemMeta.hasDisplayName()) {
                        String displayName = itemMeta.getDisplayName();
                        // Template items have no member bound to them, so every placeholder is
                        // replaced with Unknown before the color codes are translated.
                        displayName = displayName.replace("%PLAYER_NAME%", "Unknown");
                        displayName = displayName.replace("%CLAN_RANK%", "Unknown");
                        displayName = displayName.replace("%PLAYER_UUID%", "Unknown");
                        itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
                    }

                    if (itemMeta != null && itemMeta.hasLore()) {
                        List<String> currentLore = itemMeta.getLore();
                        if (currentLore != null) {
                            // Lines are rewritten in place in the list taken from the meta and
                            // then set back, since changes to a meta only reach the item through
                            // setItemMeta.
                            for (int j = 0; j < currentLore.size(); j++) {
                                String loreLine = currentLore.get(j);
                                loreLine = loreLine.replace("%PLAYER_NAME%", "Unknown");
                                loreLine = loreLine.replace("%CLAN_RANK%", "Unknown");
                                loreLine = loreLine.replace("%PLAYER_UUID%", "Unknown");
                                currentLore.set(j, ChatColor.translateAlternateColorCodes('&', loreLine));
                            }
                            itemMeta.setLore(currentLore);
                        }
                    }

                    itemFromFile.setItemMeta(itemMeta);
                }

                inv.setItem(i, itemFromFile);
            }

            // slotIndex advances only when a head is placed, so null entries leave no gaps: with
            // members [A, null, B], A lands in slot 0 and B in slot 1.
            int slotIndex = 0;
            for (int i = start; i < end; i++) {
                try {
                    ClanPlayer cp = clanPlayers.get(i);
                    if (cp != null) {
                        inv.setItem(slotIndex, createSkull(cp));
                        slotIndex++;
                    }
                } catch (Exception e) {
                    // A failure for one member is logged and skipped; slotIndex does not advance,
                    // so the next member takes that slot.
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Error adding clan player to inventory: " + e.getMessage());
                    }
                }
            }

            // Fill the remaining member slots with unknown skulls, or clear them if the filler is disabled in the inventory config
            boolean shouldShowUnknownSkull = ClanSystem.getInventoriesFileConfig()
                    .getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_FILLER.getPath(), true);

            // Slots from slotIndex to 26 receive filler; on a full page slotIndex is already 27
            // and neither loop runs. The setting defaults to true when unset.
            if (shouldShowUnknownSkull) {
                for (int i = slotIndex; i < ITEMS_PER_PAGE; i++) {
                    inv.setItem(i, createUnknownSkull());
                }
            } else {
                for (int i = slotIndex; i < ITEMS_PER_PAGE; i++) {
                    inv.setItem(i, new ItemStack(Material.AIR));
                }
            }

            // Places no items, so any navigation buttons come only from the items.slot-N entries
            // at slots 27 and above.
            setNavigationItems(inv, page);

            viewer.openInventory(inv);
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);


            // Any earlier registration for this viewer is dropped before this instance is
            // registered, so the listener's UUID mapping points at the page just opened; this runs
            // after openInventory.
            ClanMembersScrollInventoryListener.unregister(viewer.getUniqueId());
            ClanMembersScrollInventoryListener.registerOpen(viewer.getUniqueId(), this);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Registered new inventory for player: " + viewer.getName());
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openPage: " + e.getMessage());
                e.printStackTrace();
            }
            if (viewer != null) {
                new Msg(viewer, "&cError opening clan members inventory").translateAlternateColorCodes().send();
            }
        }
    }

    /**
     * Advances only if at least one member exists past the current page. Example with 30 members:
     * from page 0, 27 < 30 opens page 1 with indices 27 to 29; from page 1, 54 < 30 fails and the
     * villager refusal sound plays. With exactly 27 members, page 0 is already the last page
     * because 27 < 27 fails.
     */
    public void nextPage() {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7nextPage() called. Current page: " + currentPage + ", Total members: " + clanPlayers.size());
            Bukkit.broadcastMessage("§cDEBUG §8| §7Next page would be: " + (currentPage + 1) + ", Items per page: " + ITEMS_PER_PAGE);
            Bukkit.broadcastMessage("§cDEBUG §8| §7Condition check: " + ((currentPage + 1) * ITEMS_PER_PAGE < clanPlayers.size()));
        }

        // Check if there are items for the next page
        if ((currentPage + 1) * ITEMS_PER_PAGE < clanPlayers.size()) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Opening next page: " + (currentPage + 1));
            }
            openPage(currentPage + 1);
        } else {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Cannot go to next page - already at last page");
            }
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 3f, 3f);
        }
    }

    /**
     * Steps back one page unless currentPage is 0, where the refusal sound plays instead.
     */
    public void previousPage() {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7previousPage() called. Current page: " + currentPage);
        }

        if (currentPage > 0) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Opening previous page: " + (currentPage - 1));
            }
            openPage(currentPage - 1);
        } else {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Cannot go to previous page - already at first page");
            }
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 3f, 3f);
        }
    }

    private void setNavigationItems(Inventory inv, int page) {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Setting navigation items for page: " + page);
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Navigation items loaded from YAML");
        }
    }

    /**
     * Builds one member head. A null member, missing meta or any uncaught exception yields a bare
     * player head with no name or lore, so the caller always gets an item.
     */
    private ItemStack createSkull(ClanPlayer cp) {
        try {
            if (cp == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is null in createSkull");
                }
                return new ItemStack(Material.PLAYER_HEAD);
            }

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();

            // Make sure meta is initialized
            if (meta == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7SkullMeta is null in createSkull");
                }
                return skull;
            }

            // Set the skull owner if the UUID is available
            try {
                // The stored UUID is a string; a malformed value makes UUID.fromString throw,
                // which is caught here, so the head keeps its name and lore but shows no owner
                // skin. An online player is used before falling back to the offline lookup.
                if (cp.getPlayerUUID() != null) {
                    Player onlinePlayer = Bukkit.getPlayer(UUID.fromString(cp.getPlayerUUID()));
                    if (onlinePlayer != null) {
                        meta.setOwningPlayer(onlinePlayer);
                    } else {
                        // Set offline player for skull
                        meta.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(cp.getPlayerUUID())));
                    }
                }
            } catch (Exception e) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Error setting skull owner: " + e.getMessage());
                }
            }

            // Set display name
            String displayName = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEM_NAME.getPath(), "&6%PLAYER_NAME%");
            // Only %PLAYER_NAME% is substituted in the name; the UUID and rank placeholders are
            // handled only in the lore.
            displayName = displayName.replace("%PLAYER_NAME%", cp.getPlayerName() != null ? cp.getPlayerName() : "Unknown");
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));

            // Set lore
            List<String> lore = new ArrayList<>();
            try {
                // Each lore entry must be a String; a non-string entry throws ClassCastException,
                // which ends the loop and keeps the lines built so far. Name, UUID and rank
                // default to Unknown when null, and the rank is shown by its name().
                for (Object loreObj : ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEM_LORE.getPath(), new ArrayList<>())) {
                    String loreString = (String) loreObj;
                    String playerName = cp.getPlayerName() != null ? cp.getPlayerName() : "Unknown";
                    String playerUUID = cp.getPlayerUUID() != null ? cp.getPlayerUUID() : "Unknown";
                    String clanRank = cp.getClanRank() != null ? cp.getClanRank().name() : "Unknown";

                    lore.add(ChatColor.translateAlternateColorCodes('&',
                            loreString.replace("%PLAYER_NAME%", playerName)
                                    .replace("%PLAYER_UUID%", playerUUID)
                                    .replace("%CLAN_RANK%", clanRank)));
                }
            } catch (Exception e) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Error setting lore: " + e.getMessage());
                }
            }

            meta.setLore(lore);
            skull.setItemMeta(meta);
            return skull;
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in createSkull: " + e.getMessage());
                e.printStackTrace();
            }
            return new ItemStack(Material.PLAYER_HEAD);
        }
    }

    /**
     * Builds the filler head for empty member slots from the configured name and lore, with color
     * codes translated but no placeholder substitution and no owner set. Unlike createSkull it has
     * no outer catch, so an exception outside the lore loop reaches the handler in openPage.
     */
    private ItemStack createUnknownSkull() {
        ItemStack unknownSkull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) unknownSkull.getItemMeta();

        // Make sure meta is initialized
        if (meta == null) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7SkullMeta is null in createUnknownSkull");
            }
            return unknownSkull;
        }

        // Set display name
        String displayName = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_NAME.getPath(), "&cUnknown");
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));

        // Set lore
        List<String> lore = new ArrayList<>();
        try {
            // Same cast rule as the member lore: a non-string entry stops the loop and keeps the
            // earlier lines.
            for (Object loreObj : ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_LORE.getPath(), new ArrayList<>())) {
                String loreString = (String) loreObj;

                lore.add(ChatColor.translateAlternateColorCodes('&',
                        loreString));
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error setting lore: " + e.getMessage());
            }
        }

        meta.setLore(lore);
        unknownSkull.setItemMeta(meta);
        return unknownSkull;
    }
}
