/*
 * Routes inventory clicks from players in ClanMainInventory.guiUsers to a menu handler, which it
 * chooses by matching the view title against each menu's configured title prefix. It also clears
 * every menu registry when any inventory closes. The main menu and the rank management menu are
 * handled here. A matching contracts or contract-rewards title ends routing, because those menus
 * have their own listeners. Titles are read from each menu's configuration data on every click,
 * and a missing data set or title simply disables that match.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.listener;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings.ClanAdminSettingsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards.ClanContractsRewardsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contracts.ClanContractsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.rank_management.ClanRankManagementInventory;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class ClanInventoryClickListener implements Listener {
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		// Runs on every inventory close, not only clan menus, so all five registries are cleared
		// whenever a player closes a view or opens another one over it.
		Player player = ((Player) event.getPlayer());
		ClanMainInventory.guiUsers.remove(player);
		ClanMembersScrollInventoryListener.unregister(player.getUniqueId());
		ClanAdminSettingsInventoryListener.unregister(player.getUniqueId());
		ClanContractsInventoryListener.unregister(player.getUniqueId());
		ClanContractsRewardsInventoryListener.unregister(player.getUniqueId());
		
		if (ClanSystem.isDebugMode()) {
			Bukkit.broadcastMessage("§cDEBUG §8| §7Unregistered inventory for player: " + player.getName());
		}
	}
	
	/**
	 * HIGHEST runs after normal-priority listeners. A click already cancelled there is skipped by
	 * the check below, such as the contracts listener cancelling every click of its registered
	 * players.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(InventoryClickEvent event) {
		if(event.isCancelled()) return;
		Player whoClicked = ((Player) event.getWhoClicked());
		
		if(!ClanMainInventory.guiUsers.contains(whoClicked)) {
			// In debug mode the current guiUsers are broadcast to help trace why a click was
			// ignored.
			if(ClanSystem.isDebugMode()) ClanMainInventory.guiUsers.forEach(player -> Bukkit.broadcastMessage("User: " + player.getName()));
			return;
		}
		
		FileConfiguration inventoryMainData = ClanSystem.getMainInventoryData();
		
		String mainMenuTitle = inventoryMainData.getString("information.title");
		
		final FileConfiguration rankManagementInventoryData = ClanSystem.getRankManagementInventoryData();
		String rankManagementTitle = null;
		// Each menu's data may be null; its title then stays null, and that menu's title check is
		// skipped.
		if(rankManagementInventoryData != null) {
			rankManagementTitle = rankManagementInventoryData.getString("information.title");
		}
		
		final FileConfiguration contractsInventoryData = ClanSystem.getContractsInventoryData();
		String contractsTitle = null;
		if(contractsInventoryData != null) {
			contractsTitle = contractsInventoryData.getString("information.title");
		}
		
		final FileConfiguration contractsRewardsInventoryData = ClanSystem.getContractsRewardsInventoryData();
		String contractsRewardsTitle = null;
		if(contractsRewardsInventoryData != null) {
			contractsRewardsTitle = contractsRewardsInventoryData.getString("information.title");
		}
		
		String title = event.getView().getTitle();
		
		// Any title that begins with the configured main title matches; for instance, a configured
		// "Clan" also matches a view titled "Clan Settings". This branch does not return, so the
		// checks below still run for the same click.
		if(mainMenuTitle != null && title.startsWith(mainMenuTitle)) {
			if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("InventoryClickMain");
			ClanMainInventory.onInventoryClick(event, inventoryMainData);
		}
		
		// Handle contracts inventory clicks via listener
		if(contractsTitle != null && title.startsWith(contractsTitle)) {
			if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("InventoryClickContracts - handled by listener");
			// Don't handle here since ClanContractsInventoryListener will handle it
			return;
		}
		
		// Handle contracts rewards inventory clicks via listener
		if(contractsRewardsTitle != null && title.startsWith(contractsRewardsTitle)) {
			if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("InventoryClickContractRewards - handled by listener");
			// Don't handle here since ClanContractsRewardsInventoryListener will handle it
			return;
		}
		
		// Reached only when neither the contracts title nor the rewards title matched.
		if(rankManagementTitle != null) {
			if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Checking rank management title: '" + rankManagementTitle + "' vs actual title: '" + title + "'");
			if(title.startsWith(rankManagementTitle)) {
				if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("InventoryClickRankManagement");
				ClanRankManagementInventory.onInventoryClick(event, rankManagementInventoryData);
			} else {
				if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Rank management title does not match!");
			}
		} else {
			if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Rank management title is null!");
		}
	}

}
