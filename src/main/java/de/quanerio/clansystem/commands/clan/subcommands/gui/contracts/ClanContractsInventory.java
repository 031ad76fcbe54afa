/*
 * Builds and opens a chest menu that shows a player's clan contracts, with progress and the
 * player's own share filled into the item names and lore. The subcommand only checks that the
 * layout file exists, then calls the static openInv, which checks the player's registration and
 * clan membership, reloads the clan through the cache manager and makes one instance holding that
 * viewer and clan. openInventory reads the layout, sizes and titles the inventory and has
 * setInventoryItems fill every slot. It then opens the menu, plays a sound and registers the
 * instance with ClanContractsInventoryListener under the viewer's UUID. The static pendingInputs
 * map of chat text inputs is the only state shared across all players. Errors are caught and
 * reported to the player, and debug details are broadcast when debug mode is on.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.contracts;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.ClanContract;
import de.quanerio.clansystem.utils.api.clan.contracts.ContractContribution;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInput;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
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

/**
 * Acts both as the clan subcommand handler and as the menu for one viewer; the static members are
 * shared by everyone, while each instance holds one viewer and the clan it was built from.
 */
public class ClanContractsInventory implements ClanSubCommand {
    /**
     * Chat text inputs waiting for a reply, keyed by the player's UUID, so a player has at most
     * one pending input. The map is static and shared by every menu instance.
     */
    public static HashMap<UUID, ChatTextInput> pendingInputs = new HashMap<>();


    /**
     * A second registration for the same player replaces the earlier pending input in the map.
     */
    public static void registerTextInput(ChatTextInput chatTextInput) {
        pendingInputs.put(chatTextInput.getPlayer().getUniqueId(), chatTextInput);
    }

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        // The sender must be a player; any other sender makes this cast throw a
        // ClassCastException.
        Player player = (Player) sender;

        // Only the file's existence is checked here; its contents are read later by openInventory.
        // When it is missing, the message names the file as configured, or NotFound when the
        // config has no entry.
        File inv = ClanSystem.getContractsInventoryFile();

        if (!inv.exists()) {
            new Msg(player, ":prefix: &cFile not found &6" + ClanSystem.getInventoriesFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_FILE_NAME.getPath(), "NotFound"))
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        openInv(player);

    }


    /**
     * Static entry point that needs no instance. It checks for a null player, then registration,
     * then clan membership, and stops at the first failure with a chat message; a null player is
     * only logged in debug mode. Any exception is caught here, so callers never see one and the
     * player gets a generic error instead.
     */
    public static void openInv(Player player) {
        try {
            if (player == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is null in openInv");
                }
                return;
            }

            ClanPlayer clanPlayer = new ClanPlayer(player);
            if (!clanPlayer.isRegistered()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is not registered for player: " + player.getName());
                }
                new Msg(player, "&cError: Could not load your clan data")
                    .translateAlternateColorCodes()
                    .send();
                return;
            }

            if (!clanPlayer.isClanned()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is not in a clan: " + player.getName());
                }
                new Msg(player, "&cError: You are not in a clan")
                    .translateAlternateColorCodes()
                    .send();
                return;
            }

            Clan clan = clanPlayer.getClan();
            // The cached clan entry is written to the database, evicted and the clan is rebuilt
            // from its id, so contract status and progress are current each time the menu opens
            // rather than whatever the cache held, and unsaved changes (tag, settings) are kept.
            ClanSystem.getClanCacheManager().exportClan(clan);
            ClanSystem.getClanCacheManager().removeFromCache(String.valueOf(clan.getClanId()));
            clan = new Clan(clan.getClanId());
             
            if (clan == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clan is null for player: " + player.getName());
                }
                new Msg(player, "&cError: Could not load clan data")
                    .translateAlternateColorCodes()
                    .send();
                return;
            }

            // A new instance is made for each opening; it keeps this reloaded clan for as long as
            // the menu lives and is handed to the listener in openInventory.
            ClanContractsInventory inventory = new ClanContractsInventory(player, clan);
            inventory.openInventory();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Opened contracts inventory for player: " + player.getName());
            }

        } catch (Exception e) {
            // Debug output goes to every online player through broadcastMessage, and the stack
            // trace goes to standard error.
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInv: " + e.getMessage());
                e.printStackTrace();
            }
            if (player != null) {
                new Msg(player, "&cError opening contracts inventory")
                    .translateAlternateColorCodes()
                    .send();
            }
        }
    }

    /**
     * The player the menu is built for; the contribution placeholders are filled with this
     * player's own records.
     */
    private final Player viewer;
    /**
     * The clan snapshot behind every placeholder. It is fixed at construction, so showing newer
     * data needs a new instance, which is what openInv creates.
     */
    private final Clan clan;

    public ClanContractsInventory(Player viewer, Clan clan) {
        this.viewer = viewer;
        this.clan = clan;
    }

    /**
     * Builds and shows the menu. The layout is fetched through getContractsInventoryDataWithReload
     * on each call. Items are filled before the inventory is opened, and the instance is
     * registered with the listener only after the open. An exception at any point, including one
     * rethrown by setInventoryItems, skips the registration and sends a generic error.
     */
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

            // A null layout ends the call with an error message, and nothing is opened or
            // registered.
            FileConfiguration data = ClanSystem.getContractsInventoryDataWithReload();
            if (data == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Contracts data is null");
                }
                new Msg(viewer, "&cError: Could not load contracts data")
                    .translateAlternateColorCodes()
                    .send();
                return;
            }

            // getInt yields 0 for a missing key, which the next line turns into 54, six rows. Any
            // other value goes to Bukkit.createInventory as it is, and that method wants a
            // multiple of 9. A value such as 30 throws IllegalArgumentException, which the catch
            // below reports as a generic open error.
            int size = data.getInt("information.size");
            if (size == 0) size = 54; // Default to 54 if size is not set
            String rawTitle = data.getString("information.title");
            if (rawTitle == null) rawTitle = "&6Clan Contracts";
            // The title may use & colour codes; they are turned into section-sign codes before the
            // inventory is created.
            String title = ChatColor.translateAlternateColorCodes('&', rawTitle);
            Inventory inv = Bukkit.createInventory(null, size, title);

            // Set up inventory items with null checks
            setInventoryItems(inv, data);
            
            // Open the inventory
            viewer.openInventory(inv);

            viewer.playSound(viewer.getLocation(), Sound.BLOCK_CHEST_OPEN, 3.0F, 3.0F);
            
            // Register with ClanContractsInventoryListener
            ClanContractsInventoryListener.registerOpen(viewer.getUniqueId(), this);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Registered contracts inventory for player: " + viewer.getName());
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInventory: " + e.getMessage());
                e.printStackTrace();
            }
            if (viewer != null) {
                new Msg(viewer, "&cError opening contracts inventory")
                    .translateAlternateColorCodes()
                    .send();
            }
        }
    }

    /**
     * Fills every slot from the layout file, swapping placeholders for clan and contract values.
     * A failure is passed on to openInventory, which reports it and opens nothing. The back button
     * needs a layout of more than 45 slots.
     */
    private void setInventoryItems(Inventory inv, FileConfiguration data) {
        try {
            // Built for the viewer only to get the UUID that picks each contract's contribution
            // record.
            ClanPlayer clanPlayer = new ClanPlayer(viewer);

            // These slot indices come from the inventories config, not from the contracts layout
            // file. getInt yields 0 for a missing path, so an unset slot makes slot 0 act as that
            // contract slot. Two paths with the same value send one slot through both checks.
            int contractSlot1 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_1.getPath());
            int contractSlot2 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_2.getPath());
            int contractSlot3 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_3.getPath());

            // Contribute slot n pairs with contract n: it shows the same contract as the contract
            // slot, but with the viewer's own share.
            int contractContributeSlot1 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_1.getPath());
            int contractContributeSlot2 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_2.getPath());
            int contractContributeSlot3 = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_3.getPath());

            // Contracts are placed in the collection's iteration order: the first becomes contract
            // 1, the second contract 2 and the third contract 3. Any beyond the third are counted
            // but ignored. With fewer, the rest stay null. For example, two contracts leave
            // contract 3 null, so contract slot 3 and contribute slot 3 show barriers when their
            // layout items have a display name.
            Collection<ClanContract> last3Contracts = clan.getLast3Contracts();


            // A null next-contract time is shown as Now. Otherwise Timestamp.toString gives the
            // form yyyy-mm-dd hh:mm:ss.fffffffff, which fills %date_contract_refresh% wherever it
            // appears.
            Timestamp nextContractTime = clan.getNextContractTime();
            String nextContractTimeString = nextContractTime != null 
                ? nextContractTime.toString() 
                : "Now";

            ClanContract contract1 = null;
            ContractContribution contractContribution1 = null;
            ClanContract contract2 = null;
            ContractContribution contractContribution2 = null;
            ClanContract contract3 = null;
            ContractContribution contractContribution3 = null;

            // Each contribution is looked up by the viewer's UUID. It is null-checked later, where
            // a missing record shows as 0.
            int contractCounter = 0;
            for (ClanContract contract : last3Contracts) {
                if (contractCounter == 0) {
                    contract1 = contract;
                    contractContribution1 = contract.getContributionOfMember(clanPlayer.getUid());
                }

                if (contractCounter == 1) {
                    contract2 = contract;
                    contractContribution2 = contract2.getContributionOfMember(clanPlayer.getUid());
                }

                if (contractCounter == 2) {
                    contract3 = contract;
                    contractContribution3 = contract3.getContributionOfMember(clanPlayer.getUid());
                }

                contractCounter++;
            }

            // Set up dynamic items
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack itemStack = data.getItemStack("items.slot-" + i);
                // A missing entry becomes air, which has no item meta, so it is placed without any
                // placeholder work.
                if (itemStack == null) {
                    itemStack = new ItemStack(Material.AIR);
                }

                // Placeholder work needs a display name. Items without meta or without a display
                // name are placed as stored, even at contract slots, where no active check is then
                // made.
                if (itemStack.hasItemMeta()) {
                    ItemMeta meta = itemStack.getItemMeta();
                    if (meta != null && meta.hasDisplayName()) {
                        String displayName = meta.getDisplayName();
                        // %clan_name% is replaced on every slot, before the contract-slot checks
                        // run.
                        if (displayName.contains("%clan_name%")) {
                            displayName = displayName.replace("%clan_name%", clan.getClanName());
                        }

                        //Contracts Slots

                        if (i == contractSlot1) {
                            // A missing contract, or any status other than active (compared
                            // ignoring case), swaps the layout item for a barrier. The continue
                            // skips the lore and the setItem at the end of the loop, so the
                            // barrier is what this slot shows.
                            if (contract1 == null || !contract1.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                // %contract_type% takes the task type; a name without the
                                // placeholder is left unchanged by replace.
                                displayName = displayName.replace("%contract_type%", contract1.getTaskType());
                            }
                        }

                        // These are separate ifs, not else-if, so a slot configured as several
                        // contract or contribute slots goes through each matching check in turn.
                        if (i == contractSlot2) {
                            if (contract2 == null || !contract2.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                displayName = displayName.replace("%contract_type%", contract2.getTaskType());
                            }
                        }

                        if (i == contractSlot3) {
                            if (contract3 == null || !contract3.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                displayName = displayName.replace("%contract_type%", contract3.getTaskType());
                            }
                        }


                        //Contributes Slots

                        if (i == contractContributeSlot1) {
                            // Contribute slots follow the same active rule, so an inactive or
                            // missing contract hides the viewer's contribution slot too.
                            if (contract1 == null || !contract1.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                displayName = displayName.replace("%contract_type%", contract1.getTaskType());
                            }
                        }

                        if (i == contractContributeSlot2) {
                            if (contract2 == null || !contract2.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                displayName = displayName.replace("%contract_type%", contract2.getTaskType());
                            }
                        }

                        if (i == contractContributeSlot3) {
                            if (contract3 == null || !contract3.getStatus().equalsIgnoreCase("active")) {
                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                inv.setItem(i, itemStack);
                                continue;
                            }else {
                                displayName = displayName.replace("%contract_type%", contract3.getTaskType());
                            }
                        }


                        // The edited name is stored on the meta, which is a copy of the item's
                        // meta; it reaches the item only through setItemMeta after the lore step.
                        meta.setDisplayName(displayName);

                        // Process lore with dynamic placeholders
                        if (meta.hasLore()) {
                            // The list is edited by index and then passed back to setLore, so the
                            // change reaches the meta whether or not getLore hands out a copy.
                            List<String> lore = meta.getLore();
                            if (lore != null) {
                                for (int loreIndex = 0; loreIndex < lore.size(); loreIndex++) {
                                    String loreLine = lore.get(loreIndex);
                                    
                                    // Lines without a percent sign are passed over. The others go
                                    // through every matching replacement and are written back.
                                    if (loreLine.contains("%")) {
                                        // Replace time placeholders
                                        if (loreLine.contains("%date_contract_refresh%")) {
                                            // The refresh time goes into any lore line on any slot
                                            // with a display name, not only on contract slots.
                                            loreLine = loreLine.replace("%date_contract_refresh%", nextContractTimeString);
                                        }

                                        // Contract slots get the description, the current value
                                        // and the target value; the numbers become text by
                                        // concatenation with an empty string. With current 20 and
                                        // target 100, "Progress:
                                        // %contract_value%/%contract_target_value%" becomes
                                        // "Progress: 20/100".
                                        if (i == contractSlot1) {
                                            if (contract1 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract1.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_value%")) {
                                                    loreLine = loreLine.replace("%contract_value%", contract1.getCurrentValue() +"");
                                                }

                                                if (loreLine.contains("%contract_target_value%")) {
                                                    loreLine = loreLine.replace("%contract_target_value%", contract1.getTargetValue() +"");

                                                }
                                            }
                                        }

                                        // Same replacements as contract slot 1, here with contract
                                        // 2.
                                        if (i == contractSlot2) {
                                            if (contract2 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract2.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_value%")) {
                                                    loreLine = loreLine.replace("%contract_value%", contract2.getCurrentValue() +"");
                                                }

                                                if (loreLine.contains("%contract_target_value%")) {
                                                    loreLine = loreLine.replace("%contract_target_value%", contract2.getTargetValue() +"");
                                                }
                                            }
                                        }

                                        // Same replacements as contract slot 1, here with contract
                                        // 3.
                                        if (i == contractSlot3) {
                                            if (contract3 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract3.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_value%")) {
                                                    loreLine = loreLine.replace("%contract_value%", contract3.getCurrentValue() +"");
                                                }

                                                if (loreLine.contains("%contract_target_value%")) {
                                                    loreLine = loreLine.replace("%contract_target_value%", contract3.getTargetValue() +"");
                                                }
                                            }
                                        }


                                        // replace contribute values

                                        if (i == contractContributeSlot1) {
                                            // Contribute slots get the description and one
                                            // three-part value instead of separate current and
                                            // target values.
                                            if (contract1 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract1.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_contribute_value%")) {
                                                    // The value reads viewer contribution/clan
                                                    // current/target. With a contribution of 5, current
                                                    // 20 and target 100, it becomes 5/20/100. When the
                                                    // viewer has no record for this contract, it starts
                                                    // from 0 and gives 0/20/100.
                                                    String replace = "0/" + contract1.getCurrentValue() + "/" + contract1.getTargetValue();

                                                    if (contractContribution1 != null) {
                                                        replace = contractContribution1.getContributionValue() + "/" + contract1.getCurrentValue() + "/" + contract1.getTargetValue();
                                                    }

                                                    loreLine = loreLine.replace("%contract_contribute_value%", replace);
                                                }
                                            }
                                        }

                                        // Same as contribute slot 1, here with contract 2 and the
                                        // viewer's contribution to it.
                                        if (i == contractContributeSlot2) {
                                            if (contract2 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract2.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_contribute_value%")) {
                                                    String replace = "0/" + contract2.getCurrentValue() + "/" + contract2.getTargetValue();

                                                    if (contractContribution2 != null) {
                                                        replace = contractContribution2.getContributionValue() + "/" + contract2.getCurrentValue() + "/" + contract2.getTargetValue();
                                                    }

                                                    loreLine = loreLine.replace("%contract_contribute_value%", replace);
                                                }
                                            }
                                        }

                                        // Same as contribute slot 1, here with contract 3 and the
                                        // viewer's contribution to it.
                                        if (i == contractContributeSlot3) {
                                            if (contract3 == null) {
                                                itemStack = createButtonItem(Material.BARRIER, "§cEmpty Slot");
                                            } else {

                                                if (loreLine.contains("%contract_description%")) {
                                                    loreLine = loreLine.replace("%contract_description%", contract3.getTaskDescription());
                                                }

                                                if (loreLine.contains("%contract_contribute_value%")) {
                                                    String replace = "0/" + contract3.getCurrentValue() + "/" + contract3.getTargetValue();

                                                    if (contractContribution3 != null) {
                                                        replace = contractContribution3.getContributionValue() + "/" + contract3.getCurrentValue() + "/" + contract3.getTargetValue();
                                                    }

                                                    loreLine = loreLine.replace("%contract_contribute_value%", replace);
                                                }
                                            }
                                        }

                                        
                                        // Each processed line goes back at its own index, so the
                                        // number and order of lore lines never change.
                                        lore.set(loreIndex, loreLine);
                                    }
                                }
                                meta.setLore(lore);
                            }
                        }
                    }
                    // Copies the name and lore edits onto the item; without this call they would
                    // stay on the detached meta only.
                    itemStack.setItemMeta(meta);
                }
                // Every slot reaches this call except the barrier cases that continued earlier.
                inv.setItem(i, itemStack);
            }

            // Add back button
            int backSlot = 45;
            // The back button goes to slot 45, the first slot of the sixth row, and replaces
            // whatever the layout put there. Its name comes from the global home-button config,
            // with a fallback, and its & codes are translated.
            String backButtonName = (String) InventoriesConfigPath.DEFAULTS_INVENTORY_GLOBAL_HOMEBUTTON_NAME.getOrElse("&7&lBack to Main Menu");
            backButtonName = ChatColor.translateAlternateColorCodes('&', backButtonName);
            ItemStack backItem = createButtonItem(Material.DIAMOND, backButtonName);
            // A menu of 45 slots or fewer gets no back button; a 54-slot menu does.
            if (backSlot < inv.getSize()) inv.setItem(backSlot, backItem);

            // Shows which task type landed in each of the three positions, or null for an empty
            // one.
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Set inventory items for contracts");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Contract 1: " + (contract1 != null ? contract1.getTaskType() : "null"));
                Bukkit.broadcastMessage("§cDEBUG §8| §7Contract 2: " + (contract2 != null ? contract2.getTaskType() : "null"));
                Bukkit.broadcastMessage("§cDEBUG §8| §7Contract 3: " + (contract3 != null ? contract3.getTaskType() : "null"));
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
     * Builds a plain item that has only a display name, used for the barriers and the back button.
     * The name is set as given, so callers translate colour codes first. A null meta, as with air,
     * leaves the item without a name.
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
     * Returns the player this menu was built for.
     */
    public Player getViewer() {
        return viewer;
    }

    /**
     * Returns the clan snapshot the menu was filled from, not a fresh load.
     */
    public Clan getClan() {
        return clan;
    }
}
