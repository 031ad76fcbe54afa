/*
 * Handles clicks in the clan contract rewards menu. Players registered through registerOpen have
 * their clicks cancelled. Clicks in the menu on the configured back, contracts or refresh slots
 * open the matching menu. Clicks on reward grid slots claim the contract reward whose id is read
 * from the clicked item's display name. Both static collections are shared by every listener
 * instance: registerOpen and unregister must bracket the menu's lifetime, and setRewardSlotsGrid
 * must be called before any reward click is recognised.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contracts.ClanContractsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class ClanContractsRewardsInventoryListener implements Listener {

    /**
     * The presence of a player's UUID here decides whether clicks are handled at all, and while it
     * is present every click by that player is cancelled, whatever inventory it is in.
     */
    private static final Map<UUID, ClanContractsRewardsInventory> openInventories = new HashMap<>();
    /**
     * Slot indices of the menu that hold rewards; while this list is empty, no click is treated as
     * a reward claim.
     */
    private static final List<Integer> rewardSlotsGrid = new ArrayList<>();

    public static void registerOpen(UUID uuid, ClanContractsRewardsInventory inventory) {
        openInventories.put(uuid, inventory);
    }

    public static void unregister(UUID uuid) {
        openInventories.remove(uuid);
    }

    /**
     * Clears first so slots from an earlier layout don't linger; the given list's elements are
     * copied in rather than the list itself being kept.
     */
    public static void setRewardSlotsGrid(List<Integer> slots) {
        rewardSlotsGrid.clear();
        rewardSlotsGrid.addAll(slots);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            // The cast assumes the clicker is a Player; anything else throws, and the catch below
            // reports it only in debug mode.
            Player player = (Player) event.getWhoClicked();
            UUID uuid = player.getUniqueId();

            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Checking contract rewards inventory click for player: " + player.getName() + ", UUID: " + uuid);
            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Open contract rewards inventories: " + openInventories.keySet());
            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Contains UUID: " + openInventories.containsKey(uuid));

            if (!openInventories.containsKey(uuid)) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Player not in open contract rewards inventories, skipping");
                return;
            }

            // Cancelled before any slot check, so even clicks below the menu or on empty slots
            // can't move items while the player is registered.
            event.setCancelled(true);
            // Clicks in the player's own inventory below the menu are no buttons or rewards.
            if (event.getRawSlot() >= event.getInventory().getSize()) return;

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Clicked item is null or has no meta");
                return;
            }

            ClanContractsRewardsInventory inventory = openInventories.get(uuid);
            Material type = clicked.getType();
            // Because the raw-slot check above passed, this is the index within the menu itself
            // and can be compared with configured slots.
            int slot = event.getSlot();

            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Clicked slot: " + slot + ", Material: " + type);

            // Button slots are read from the config on every click, so changed values apply
            // without re-registering the listener.
            int backSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_BACK.getPath());
            int slotGotoContracts = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_GOTO_CONTRACTS.getPath());
            int slotRefresh = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_REFRESH.getPath());

            // Buttons are tested before the reward grid, so a configured button slot that is also
            // in the grid acts as the button.
            if (slot == backSlot) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Back button clicked, returning to main menu");
                handleGuiAction(player, () -> ClanMainInventory.openInv(player));
            } else if (slot == slotGotoContracts) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Goto contracts button clicked");
                handleGuiAction(player, () -> ClanContractsInventory.openInv(player));
            } else if (slot == slotRefresh) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Refresh button clicked");
                // Refresh reopens this same menu, so its contents are rebuilt from current data.
                handleGuiAction(player, () -> ClanContractsRewardsInventory.openInv(player));
            } else if (rewardSlotsGrid.contains(slot)) {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Reward slot clicked: " + slot);
                ClanPlayer clanPlayer = new ClanPlayer(player);
                handleRewardClick(player, slot, clanPlayer, clicked);
            } else {
                if (ClanSystem.isDebugMode())
                    Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Unhandled click at slot: " + slot);
            }
        } catch (Exception e) {
            // Outside debug mode any exception is dropped without a message, and the click stays
            // cancelled if that step was reached.
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage(ChatColor.RED + "DEBUG " + ChatColor.DARK_GRAY + "| " + ChatColor.GRAY + "Unexpected error in ClanContractsRewardsInventoryListener: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Every navigation and a successful claim go through here: sound first, then the menu action,
     * then registration with the main menu's GUI users.
     */
    private static void handleGuiAction(Player player, Runnable action) {
        playGuiSound(player);
        action.run();
        ClanMainInventory.registerGuiUser(player);
    }

    private static void handleRewardClick(Player player, int slot, ClanPlayer clanPlayer, ItemStack currentItem) {
        playGuiSound(player);
        handleRewardTransport(player, slot, clanPlayer, currentItem);

    }

    private static void handleRewardTransport(Player player, int slot, ClanPlayer clanPlayer, ItemStack currentItem) {
        try {
            // This check is repeated here so the method rejects an item without meta even if it is
            // called from somewhere other than the click handler.
            if (!currentItem.hasItemMeta() || currentItem.getItemMeta() == null) {
                new Msg(player, ":prefix: &cError when collecting the reward: Item in Slot " + slot + " needs to have a meta data attribute")
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            if (!currentItem.getItemMeta().hasDisplayName()) {
                new Msg(player, ":prefix: &cError when collecting the reward: Item in Slot " + slot + "  needs to have display name")
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            // Colour codes are stripped so the id parse sees plain text; for example a name like
            // "#12 Reward" becomes args[0] "#12", then "12", then contract id 12.
            String displayName = currentItem.getItemMeta().getDisplayName();
            displayName = ChatColor.stripColor(displayName);


            String[] args = displayName.split(" ");

            // An empty name gives args[0] "", and substring(1) throws; a non-numeric id makes
            // parseInt throw. Either way the catch below shows the exception message to the
            // player.
            String rewardIdString = args[0].substring(1); // Strip the leading prefix character

            int contractId = Integer.parseInt(rewardIdString);

            // If the claim throws, the success message and the menu refresh are skipped and only
            // the error message is sent.
            ContractManager.claimReward(clanPlayer, player, contractId);
            new Msg(player, ":prefix: &7Reward successfully collected!").translateAlternateColorCodes().send();
            handleGuiAction(player, () -> ClanContractsRewardsInventory.openInv(player));


        } catch (Exception ex) {
            new Msg(player, ":prefix: &cError when collecting the reward: " + ex.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }


    /**
     * Shared click feedback for buttons and rewards, played before the action runs.
     */
    private static void playGuiSound(Player player) {
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);
    }
}
