/*
 * Opens a contract-rewards chest menu for a clan member and fills it from a layout file.
 * onSubCommand checks that the layout file exists and hands off to openInv, which checks that the
 * player is registered and in a clan before building an instance for that viewer and clan.
 * openInventory then loads the layout, sizes and titles the inventory, fills it through
 * setInventoryItems and registers the open menu with ClanContractsRewardsInventoryListener. Slots
 * whose layout item is named reward_field become the grid that holds one chest per available
 * reward, and that grid is also handed to the listener. A static map keyed by player UUID holds
 * pending chat text inputs.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPackItem;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInput;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class ClanContractsRewardsInventory implements ClanSubCommand {

    /**
     * Static, so pending inputs are shared by all instances; keyed by player UUID, so a player
     * holds at most one pending input.
     */
    public static HashMap<UUID, ChatTextInput> pendingInputs = new HashMap<>();
    public static void registerTextInput(ChatTextInput chatTextInput){
        // A second registration for the same player replaces the earlier input.
        ClanContractsRewardsInventory.pendingInputs.put(chatTextInput.getPlayer().getUniqueId(), chatTextInput);
    }

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {
        // The sender is not checked here; a non-player sender throws before anything else runs.
        Player player = (Player) sender;

        // Only the file's presence is checked here; its contents are loaded again in
        // openInventory.
        File inv = ClanSystem.getContractsRewardsInventoryFile();
        if(!inv.exists()){
            // The message names the configured file name, or NotFound when the config lacks that
            // path.
            new Msg(player, ":prefix: &cFile not found &6" + ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_FILE_NAME.getPath(), "NotFound")).translateAlternateColorCodes().send();
            return;
        }

        openInv(player);
    }

    public static void openInv(Player player) {
        try {
            // A null player cannot be messaged, so this is the one failed check that only produces
            // debug output.
            if (player == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is null in openInv");
                }
                return;
            }

            // openInv takes only the player, so clan data is built from it here; registration,
            // clan membership and a non-null clan are checked in that order, and each failure
            // tells the player.
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if (!clanPlayer.isRegistered()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is not registered for player: " + player.getName());
                }
                new Msg(player, "&cError: Could not load your clan data").translateAlternateColorCodes().send();
                return;
            }

            if (!clanPlayer.isClanned()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is not in a clan: " + player.getName());
                }
                new Msg(player, "&cError: You are not in a clan").translateAlternateColorCodes().send();
                return;
            }

            Clan clan = clanPlayer.getClan();
            if (clan == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null for player: " + player.getName());
                }
                new Msg(player, "&cError: Could not load clan data").translateAlternateColorCodes().send();
                return;
            }

            ClanContractsRewardsInventory inventory = new ClanContractsRewardsInventory(player, clan);
            inventory.openInventory();
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Opened contract rewards inventory for player: " + player.getName());
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInv: " + e.getMessage());
                e.printStackTrace();
            }
            if (player != null) {
                new Msg(player, "&cError opening contract rewards inventory").translateAlternateColorCodes().send();
            }
        }
    }

    /**
     * The viewer and clan are fixed per instance; the listener receives this instance and can read
     * them through the getters.
     */
    private final Player viewer;
    private final Clan clan;

    public ClanContractsRewardsInventory(Player viewer, Clan clan) {
        this.viewer = viewer;
        this.clan = clan;
    }

    public void openInventory() {
        try {
            if (viewer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Viewer is null in openInventory");
                }
                return;
            }

            if (clan == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null in openInventory");
                }
                return;
            }

            // Layout data is fetched on each open, and a null result stops here with a message to
            // the viewer.
            FileConfiguration data = ClanSystem.getContractsRewardsInventoryDataWithReload();
            if (data == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Contract rewards data is null");
                }
                new Msg(viewer, "&cError: Could not load contract rewards data").translateAlternateColorCodes().send();
                return;
            }

            int size = data.getInt("information.size");
            // getInt returns 0 for a missing key, so an unset information.size falls back to a
            // full 54-slot chest; any other value is passed to createInventory as it is.
            if (size == 0) size = 54; // Default to 54 if not set

            String rawTitle = data.getString("information.title");
            if (rawTitle == null) rawTitle = "&6Clan Contract Rewards"; // Fallback title

            String title = ChatColor.translateAlternateColorCodes('&', rawTitle);

            Inventory inv = Bukkit.createInventory(null, size, title);
            // Items are placed before the menu opens; if setInventoryItems rethrows, the inventory
            // is never shown or registered with the listener.
            setInventoryItems(inv, data);

            viewer.openInventory(inv);
            viewer.playSound(viewer.getLocation(), Sound.BLOCK_CHEST_OPEN, 3,3);

            // Track this open inventory in the listener
            ClanContractsRewardsInventoryListener.registerOpen(viewer.getUniqueId(), this);
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Registered contract rewards inventory for player: " + viewer.getName());
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInventory: " + e.getMessage());
                e.printStackTrace();
            }
            if (viewer != null) {
                new Msg(viewer, "&cError opening contract rewards inventory").translateAlternateColorCodes().send();
            }
        }
    }

    /**
     * Scans every slot of the layout from items.slot-0 up to items.slot-(size-1) and copies each
     * item into the inventory, then places reward chests in the collected reward slots and finally
     * the back button.
     */
    private void setInventoryItems(Inventory inv, FileConfiguration data) {
        try {
            ClanPlayer clanPlayer = new ClanPlayer(viewer);
            List<Integer> rewardSlots = new ArrayList<>();
            // Slot numbers follow the inventory size, so layout entries at or beyond it are never
            // read; with size 27 only items.slot-0 to items.slot-26 are used.
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack itemStack = data.getItemStack("items.slot-" + i);

                // Empty slots become air
                if (itemStack == null) {
                    itemStack = new ItemStack(Material.AIR);
                }

                // Check if the item has metadata before accessing it
                if (itemStack.hasItemMeta()) {
                    ItemMeta meta = itemStack.getItemMeta();
                    if (meta != null) {
                        // Store reward field slots and set them to air
                        if (meta.hasDisplayName()) {
                            String displayName = meta.getDisplayName();
                            // A layout item named reward_field, in any letter case, only marks a
                            // slot: the slot number is recorded in scan order and the slot starts
                            // out empty.
                            if (displayName.equalsIgnoreCase("reward_field")) {
                                rewardSlots.add(i);
                                // Replace reward field with air
                                itemStack = new ItemStack(Material.AIR);
                            }
                            // Replace placeholders with actual data
                            displayName = displayName.replace("%clan_name%", clan.getClanName());
                            meta.setDisplayName(displayName);
                        }

                        if (meta.hasLore()) {
                            List<String> lore = new ArrayList<>();
                            for (String loreS : meta.getLore()) {
                                if (loreS.contains("%")) {
                                    lore.add(loreS);
                                } else {
                                    lore.add(loreS);
                                }
                            }
                            meta.setLore(lore);
                        }

                        itemStack.setItemMeta(meta);
                    }
                }
                inv.setItem(i, itemStack);
            }

            // Called after the full scan, so the listener gets the complete grid in ascending slot
            // order; the grid is set through a static method on each open.
            ClanContractsRewardsInventoryListener.setRewardSlotsGrid(rewardSlots);

            // Add available rewards
            try {
                // Keys have the form id;contribution;claim-until: for a key 7;25;X the id is 7,
                // the claim-until text is X, and 25 is read later as the contribution percentage.
                HashMap<String, List<ItemPackItem>> availableRewardsForInventory = ContractManager.getAvailableRewardsForInventory(clanPlayer.getUid());

                // Display available rewards in the reward slots
                int rewardIndex = 0;
                // Rewards are paired with reward slots in the map's iteration order, which a
                // HashMap does not fix; with 5 rewards and 3 reward slots only the first 3
                // iterated get a chest.
                for (Map.Entry<String, List<ItemPackItem>> entry : availableRewardsForInventory.entrySet()) {
                    if (rewardIndex >= rewardSlots.size()) {
                        break; // No more reward slots available
                    }
                    int slot = rewardSlots.get(rewardIndex);
                    List<ItemPackItem> rewardItems = entry.getValue();
                    int itemCount = rewardItems.size();
                    String claimUntil = entry.getKey().split(";")[2];
                    String rewardId = entry.getKey().split(";")[0];

                    // Create a chest item to represent the reward
                    ItemStack rewardItem = createRewardItem(rewardId, itemCount, claimUntil, entry.getKey());
                    inv.setItem(slot, rewardItem);
                    rewardIndex++;
                }
            }catch (Exception e) {
                // A failure here, such as a key with fewer than three parts or a bad number in
                // createRewardItem, stops placing further rewards but still lets the back button
                // be added.
                e.printStackTrace();
                new Msg(viewer, LanguagePath.COMMANDS_CLAN_REWARDS_FAILURE_NOTHING_TEXT).translateAlternateColorCodes().send();
            }

            // Add a button to go back to the main menu
            int backSlot = ClanSystem
                    .getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_BACK.getPath());
            // Placed after the rewards, so a reward in the back slot gets replaced by the button. A
            // back slot outside a smaller layout gets no button.
            String backButtonName = (String) InventoriesConfigPath.DEFAULTS_INVENTORY_GLOBAL_HOMEBUTTON_NAME.getOrElse("&7&lBack to Main Menu");
            backButtonName = ChatColor.translateAlternateColorCodes('&', backButtonName);
            ItemStack backItem = createButtonItem(Material.DIAMOND, backButtonName);
            // getInt yields 0 for an unset back-slot path, so the button then lands in slot 0.
            if (backSlot < inv.getSize()) inv.setItem(backSlot, backItem);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Set inventory items for contract rewards");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Reward slots: " + rewardSlots.size());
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
     * Builds the chest shown for one reward: a fixed colored name prefixed with the reward id, a
     * lore line with the item count, optional contribution and money lines, and the claim-until
     * text.
     */
    private ItemStack createRewardItem(String rewardId, int itemCount, String claimUntil, String entryKey) {
        ItemStack item = new ItemStack(Material.CHEST, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String displayName = "&7#" + rewardId + " &8» &x&3&F&B&5&4&7C&x&3&C&B&4&4&4o&x&3&9&B&3&4&0n&x&3&7&B&2&3&Dt&x&3&4&B&1&3&Ar&x&3&1&B&0&3&6a&x&2&E&A&F&3&3c&x&2&C&A&E&3&0t &x&2&9&A&D&2&DR&x&2&6&A&C&2&9e&x&2&3&A&B&2&6w&x&2&1&A&A&2&3a&x&1&E&A&9&1&Fr&x&1&B&A&8&1&Cd";
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));

            List<String> lore = new ArrayList<>();
            lore.add("§6");
            lore.add("§7This reward contains §e" + itemCount + " §7rewards.");

            // Add contribution information if available
            if (ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.activate", false)) {
                // Contribution lines appear only when rewards.activate is true in the contribution
                // config; the percentage is the second part of the key.
                int contribution = Integer.parseInt(entryKey.split(";")[1]);
                lore.add("§7You contribute: §e" + contribution + "%");

                ArrayList<String> extraRewards = (ArrayList<String>) ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.contribution", null);
                if (extraRewards != null && !extraRewards.isEmpty()) {
                    lore.add("§6");
                    lore.add("§6§lExtra rewards:");
                    for (String extraReward : extraRewards) {
                        // Each extra reward entry has the form key:value; only money keys produce
                        // lore, other keys are skipped, and an entry without a colon throws when
                        // its value is read.
                        String[] split = extraReward.split(":");
                        String key = split[0].trim();
                        String value = split[1].trim();

                        if (key.equalsIgnoreCase("money")) {
                            if (value.contains("-")) {
                                String[] rangeSplit = value.split("-");
                                int start = Integer.parseInt(rangeSplit[0].trim());
                                int end = Integer.parseInt(rangeSplit[1].trim());
                                if (start > end) {
                                    int temp = start;
                                    start = end;
                                    end = temp;
                                }
                                String message = "§7- §6" + start + " - " + end + " " + ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_MONEY_NAME.getPath() , "coins") + " §7( §6" + contribution + "x §7)";
                                lore.add(message);
                            } else {
                                // A single amount must parse as an int, so money: 100 gives 100
                                // coins ( 25x ), while a decimal value throws.
                                String message = "§7- §6" + Integer.parseInt(value) + " " + ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_MONEY_NAME.getPath(),"coins") + " §7( §6" + contribution + "x §7)";
                                lore.add(message);
                            }
                        }
                    }
                }
            }

            lore.add("§6");
            lore.add("§cClaim until: §6" + claimUntil);

            lore.add("§6");
            lore.add("§aClick me to loot✓");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Used for the back button; only the display name is set, with no lore.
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

    public Player getViewer() {
        return viewer;
    }

    public Clan getClan() {
        return clan;
    }
}
