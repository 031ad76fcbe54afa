/*
 * Builds and opens a chest menu that shows a clan's settings, for players whose clan rank tier is
 * at least the ADMIN tier. The static openInv entry point, reached from onSubCommand, checks the
 * player and the clan. It then creates an instance bound to that viewer and clan and calls
 * openInventory. openInventory reads the size and title from the admin settings data, fills the
 * slots through setInventoryItems, shows the menu and registers the instance with
 * ClanAdminSettingsInventoryListener under the viewer's UUID. A static map keyed by player UUID
 * holds pending chat inputs and is shared by all instances.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInput;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class ClanAdminSettingsInventory implements ClanSubCommand {

    /**
     * Holds at most one pending input per player, because entries are keyed by UUID; nothing in
     * this class removes them.
     */
    public static HashMap<UUID, ChatTextInput> pendingInputs = new HashMap<>();

    /**
     * Files the input under its player's UUID, so a second input for the same player replaces the
     * first.
     */
    public static void registerTextInput(ChatTextInput chatTextInput) {
        pendingInputs.put(chatTextInput.getPlayer().getUniqueId(), chatTextInput);
    }

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer cSender) {
        // The cast runs before openInv's try block, so this expects the sender to be a player.
        Player player = (Player) sender;
        openInv(player);
    }

    /**
     * Runs its checks in a fixed order: null player, registered, in a clan, clan loaded, rank.
     * Each failure returns before any menu is built, and any exception is caught and turned into a
     * generic error message for the player. Debug lines go through broadcastMessage, so every
     * online player sees them while debug mode is on.
     */
    public static void openInv(Player player) {
        try {
            if (player == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Player is null in openInv");
                return;
            }

            // Every call builds a new ClanPlayer, so the data it uses is whatever that object
            // reports at the moment of opening.
            ClanPlayer cPlayer = new ClanPlayer(player);

            if (!cPlayer.isRegistered()) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is not registered for player: " + player.getName());
                new Msg(player, "&cError: Could not load your clan data").translateAlternateColorCodes().send();
                return;
            }

            if (!cPlayer.isClanned()) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Player is not in a clan: " + player.getName());
                new Msg(player, "&cError: You are not in a clan").translateAlternateColorCodes().send();
                return;
            }

            Clan clan = cPlayer.getClan();

            if (clan == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null for player: " + player.getName());
                new Msg(player, "&cError: Could not load clan data").translateAlternateColorCodes().send();
                return;
            }

            // Check if player has admin+ permissions
            if (cPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
                // The %role% placeholder gets the enum constant's name, ADMIN, and not a
                // translated label.
                new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT).replace("%role%", ClanMemberRank.ADMIN.name()).translateAlternateColorCodes().send();
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                return;
            }

            // Each opening uses a new instance, so viewer and clan are fixed for the lifetime of
            // that menu.
            ClanAdminSettingsInventory settingsInv = new ClanAdminSettingsInventory(player, clan);
            settingsInv.openInventory();

            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Opened admin settings inventory for player: " + player.getName());
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInv: " + e.getMessage());
                e.printStackTrace();
            }
            if (player != null) new Msg(player, "&cError opening admin settings inventory").translateAlternateColorCodes().send();
        }
    }

    /**
     * The final viewer and clan tie one instance to one opened menu; the getters expose them, for
     * example to the registered listener.
     */
    private final Player viewer;
    private final Clan clan;

    public ClanAdminSettingsInventory(Player viewer, Clan clan) {
        this.viewer = viewer;
        this.clan = clan;
    }

    public void openInventory() {
        try {
            // These guards matter when the constructor is called directly and not through openInv,
            // which has already checked both values.
            if (viewer == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer is null in openInventory");
                return;
            }

            if (clan == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null in openInventory");
                return;
            }

            FileConfiguration data = ClanSystem.getAdminSettingsInventoryData();
            if (data == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Admin settings data is null");
                new Msg(viewer, "&cError: Could not load admin settings data").translateAlternateColorCodes().send();
                return;
            }

            // A size of 0 falls back to 54, six rows. Bukkit chest inventories need a multiple of
            // 9, so any other size is up to the config; a rejected size ends up in the catch
            // below.
            int size = data.getInt("information.size");
            if (size == 0) size = 54;
            String rawTitle = data.getString("information.title");
            if (rawTitle == null) rawTitle = "&6Clan Settings";
            String title = ChatColor.translateAlternateColorCodes('&', rawTitle);

            Inventory inv = Bukkit.createInventory(null, size, title);

            // Slots are filled before the menu is shown. If filling throws, the rethrow lands in
            // this method's catch before openInventory and registerOpen run.
            setInventoryItems(inv, data);

            viewer.openInventory(inv);
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);

            // Register the inventory for listeners
            ClanAdminSettingsInventoryListener.registerOpen(viewer.getUniqueId(), this);

            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Registered admin settings inventory for player: " + viewer.getName());
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInventory: " + e.getMessage());
                e.printStackTrace();
            }
            if (viewer != null) new Msg(viewer, "&cError opening admin settings inventory").translateAlternateColorCodes().send();
        }
    }

    /**
     * Fills every slot from "items.slot-N" and replaces placeholders. Then it puts the toggle and
     * back buttons on top of those slots, so config items in the same slots are lost. The back
     * button needs a layout of more than 45 slots.
     */
    private void setInventoryItems(Inventory inv, FileConfiguration data) {
        try {
            // Hole zuerst alle YAML-Items
            for (int i = 0; i < inv.getSize(); i++) {
                // Keys follow the slot index: slot 0 reads "items.slot-0" and slot 53 reads
                // "items.slot-53". A missing key leaves that slot as AIR.
                ItemStack itemStack = data.getItemStack("items.slot-" + i);
                if (itemStack == null) {
                    itemStack = new ItemStack(Material.AIR);
                }
                
                // Ersetze Platzhalter in Namen und Lore
                if (itemStack.hasItemMeta()) {
                    ItemMeta meta = itemStack.getItemMeta();
                    if (meta != null) {
                        // Setze den Display-Namen dynamisch für jeden Slot
                        if (meta.hasDisplayName()) {
                            String displayName = meta.getDisplayName();
                            // Ersetze %clan_name% im Display-Namen
                            if (displayName.contains("%clan_name%")) {
                                displayName = displayName.replace("%clan_name%", clan.getClanName());
                            }
                            meta.setDisplayName(displayName);
                        }
                        
                        // Setze die Lore dynamisch für jeden Slot
                        if (meta.hasLore()) {
                            List<String> lore = meta.getLore();
                            if (lore != null) {
                                for (int j = 0; j < lore.size(); j++) {
                                    String loreS = lore.get(j);
                                    // Only lore lines with a '%' are examined. For example,
                                    // "Members: %clan_member_count%" becomes "Members: 4" for a
                                    // clan of four members, and a line without '%' is left as it
                                    // is.
                                    if (loreS.contains("%")) {
                                        if (loreS.contains("%clan_real_owner%")) {
                                            // The owner is looked up again for each lore line that
                                            // has this placeholder, so several such lines mean
                                            // several lookups.
                                            int ownerUid = clan.getOwnerUid();
                                            ClanPlayer clanOwner = new ClanPlayer(ownerUid);
                                            loreS = loreS.replace("%clan_real_owner%", clanOwner.getPlayerName());
                                        }
                                        if (loreS.contains("%clan_member_count%")) {
                                            loreS = loreS.replace("%clan_member_count%", "" + clan.getClanMemberCount());
                                        }
                                        lore.set(j, loreS);
                                    }
                                }
                                // The edited list is written back to the meta, and at 206 the meta
                                // is written back to the stack, so the replacements show in the
                                // item.
                                meta.setLore(lore);
                            }
                        }
                    }
                    itemStack.setItemMeta(meta);
                }
                
                inv.setItem(i, itemStack);
            }

            // Lade Button-Positionen und Aussehen aus Config
            int ffInfoSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_INFO_SLOT.getPath());
            // Each button slot is read from the inventories config and written over whatever the
            // YAML loop put there.
            int ffButtonSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_SLOT.getPath());
            int clanBaseInfoSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_CLAN_BASE_WARP_INFO_SLOT.getPath());
            int clanBaseButtonSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_CLAN_BASE_WARP_BUTTON_SLOT.getPath());
            // Fixed to the first slot of the sixth row; it is not read from the config.
            int backButtonSlot = 45;

            // The friendly-fire label paths also supply the labels for the base-teleport button,
            // so both toggles show the same on and off text.
            String settingOnLabel = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_ACTIVATED.getPath(), "&a&lACTIVATED");
            String settingOffLabel = ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_DEACTIVATED.getPath(), "&c&lDEACTIVATED");

            settingOnLabel = ChatColor.translateAlternateColorCodes('&', settingOnLabel);
            settingOffLabel = ChatColor.translateAlternateColorCodes('&', settingOffLabel);

            // Erstelle die Button-Items
            ItemStack settingOnItem = createButtonItem(Material.REDSTONE, settingOnLabel);
            ItemStack settingOffItem = createButtonItem(Material.GUNPOWDER, settingOffLabel);

            // Setze Friendly Fire Button basierend auf aktuellem Status
            var allowFF = clan.isAllowFriendlyFire();
            // The button shows the clan's state as it was when the menu was built; it is not
            // refreshed while the menu stays open.
            if (allowFF) {
                inv.setItem(ffButtonSlot, settingOnItem);
            } else {
                inv.setItem(ffButtonSlot, settingOffItem);
            }

            // Setze Clan Base Teleport Button basierend auf aktuellem Status
            var allowBaseTp = clan.isAllowBaseTeleport();
            if (allowBaseTp) {
                inv.setItem(clanBaseButtonSlot, settingOnItem);
            } else {
                inv.setItem(clanBaseButtonSlot, settingOffItem);
            }

            // Setze Back-Button (Slot 45), wenn in Config vorhanden, sonst Default
            String backLabelRaw = (String) InventoriesConfigPath.DEFAULTS_INVENTORY_GLOBAL_HOMEBUTTON_NAME.getOrElse("&7&lBack to Main Menu");
            String backLabel = ChatColor.translateAlternateColorCodes('&', backLabelRaw);
            ItemStack backButton = createButtonItem(Material.DIAMOND, backLabel);
            // With 54 slots the back button goes into slot 45; with 27 slots it is skipped and no
            // error is raised.
            if (backButtonSlot < inv.getSize()) inv.setItem(backButtonSlot, backButton);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Set inventory items for admin settings");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Friendly Fire: " + allowFF);
                Bukkit.broadcastMessage("§cDEBUG §8| §7Base Teleport: " + allowBaseTp);
                // This reports the inventory size, not a count of items actually found in the
                // YAML.
                Bukkit.broadcastMessage("§cDEBUG §8| §7Loaded " + inv.getSize() + " items from YAML file");
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error setting inventory items: " + e.getMessage());
                e.printStackTrace();
            }
            // openInventory tells the player and opens no half-filled menu.
            throw e;
        }
    }

    /**
     * The name is set as given, with no '&' translation, so callers pass labels they have already
     * translated. Materials without meta are returned without a name.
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

    /**
     * Unlike createButtonItem, this translates '&' codes in the name and in every lore line
     * itself. The lore must not be null, because it is streamed directly, and the list it builds
     * cannot be changed later.
     */
    private ItemStack createInfoItem(Material material, String displayName, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String translatedDisplayName = ChatColor.translateAlternateColorCodes('&', displayName);
            meta.setDisplayName(translatedDisplayName);

            List<String> translatedLore = lore.stream()
                    .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                    .toList();
            meta.setLore(translatedLore);

            item.setItemMeta(meta);
        }
        return item;
    }

    public Player getViewer() {
        return viewer;
    }

    public Clan getClan() {
        return clan;
    }
}
