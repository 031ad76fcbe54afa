/*
 * Opens the clan main menu as an inventory built from configuration data, and dispatches its
 * button clicks to the other clan menus or to a chat prompt for a new clan tag. Players are
 * tracked in the static guiUsers list, which the click router checks before it sends main-menu
 * clicks to onInventoryClick. openInv and the members button add players, and the router's close
 * handler removes them. Button slots are read from the inventories config on every click. Only
 * members whose rank tier is at least ADMIN's may use the members and tag buttons.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.main;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings.ClanAdminSettingsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards.ClanContractsRewardsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contracts.ClanContractsInventory;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInput;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class ClanMainInventory implements ClanSubCommand {
	
	/**
	 * Pending chat inputs keyed by player UUID; registering again for the same player replaces the
	 * earlier input.
	 */
	public static HashMap<UUID, ChatTextInput> pendingInputs = new HashMap<>();
	/**
	 * Holds Player objects rather than UUIDs, so membership relies on Player equality;
	 * registerGuiUser keeps each player in the list at most once.
	 */
	public static ArrayList<Player> guiUsers = new ArrayList<>();
	
	public static void registerTextInput(ChatTextInput chatTextInput) {
		pendingInputs.put(chatTextInput.getPlayer().getUniqueId(), chatTextInput);
	}

	public static void registerGuiUser(Player player) {
		if(guiUsers.contains(player)) return;
		guiUsers.add(player);
	}

	@Override
	public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {
		Player player = (Player) sender;
		
		File inv = ClanSystem.getMainInventoryFile();
		// Checks that the menu file exists on disk; if it does not, the player sees the configured
		// path instead of the menu.
		if (!inv.exists()) {
			new Msg(player, ":prefix: &cFile not found &6" + ClanSystem.getMainInvPath()).translateAlternateColorCodes().send();
			return;
		}
		
		
		openInv(player);
	}

	public static void openInv(Player player) {
		ClanPlayer clanPlayer = new ClanPlayer(player);
		if(!clanPlayer.isClanned()) {
			new Msg(player, ":prefix: &cYou are not in a clan").translateAlternateColorCodes().send();
			return;
		}
		FileConfiguration data = ClanSystem.getMainInventoryData();
		if(data == null) {
			new Msg(player, ":prefix: &cData is corrupt &6" + ClanSystem.getMainInvPath()).translateAlternateColorCodes().send();
			return;
		}
		// Registration happens before openInventory. If another menu view is still open at that
		// point, its close event removes the player from guiUsers again, so callers should close
		// any open menu first, as the contracts back button does.
		registerGuiUser(player);
		
		// getInt yields 0 when the key is missing; Bukkit expects a chest size that is a multiple
		// of 9, up to 54.
		final int size = data.getInt("information.size");
		
		String title = data.getString("information.title");
		if (title == null) title = "";
		
		final Inventory inventory = getInv(size, title, data, clanPlayer);
		player.openInventory(inventory);
		player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
	}
	
	public static void onInventoryClick(InventoryClickEvent event, FileConfiguration inventoryFileData) {
		final Player player = ((Player) event.getWhoClicked());
		// Every click in the view is cancelled before dispatch, so items cannot be moved even from
		// slots that are not buttons.
		event.setCancelled(true);
		// Clicks in the player's own inventory below the menu are no menu buttons.
		if (event.getRawSlot() >= event.getInventory().getSize()) return;
		
		final int eventSlot = event.getSlot();
		// The branches below form an else-if chain, so if two buttons share a slot, only the first
		// runs. For example, with members and settings both set to 13, only the members branch
		// runs.
		final int clanMembersSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_CLAN_MEMBERS_SLOT.getPath());
		final int tagChangeSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_TAG_CHANGE_SLOT.getPath());
		final int settingsSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_SETTINGS_SLOT.getPath());
		final int contractsSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_CONTRACTS_SLOT.getPath());
		final int contractRewardSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_CLAN_REWARDS_SLOT.getPath());
		
		if (eventSlot == clanMembersSlot) {
			try {
				ClanPlayer clanPlayer = new ClanPlayer(player);
				if (ClanCommand.check(player, clanPlayer.isClanned(), LanguagePath.GUI_GUILD_MEMBERS_RANK_FAILURE_NO_CLAN))
					return;
				
				// Rank tiers are compared as numbers: any rank whose tier is below ADMIN's is
				// refused with the missing-group message and a sound.
				if (clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
					new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
						.replace("%role%", ClanMemberRank.ADMIN.name())
						.translateAlternateColorCodes()
						.send();
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3F, 3F);
					return;
				}
				
				// Get clan and member list with null checks
				Clan playerClan = clanPlayer.getClan();
				if (playerClan == null) {
					if (ClanSystem.isDebugMode()) {
						Bukkit.broadcastMessage("§cDEBUG §8| §7Player clan is null in ClanMainInventory");
					}
					new Msg(player, "&cError: Could not load clan data").translateAlternateColorCodes().send();
					return;
				}
				
				ArrayList<ClanPlayer> memberList = playerClan.getMemberList();
				if (memberList == null) {
					if (ClanSystem.isDebugMode()) {
						Bukkit.broadcastMessage("§cDEBUG §8| §7Member list is null in ClanMainInventory");
					}
					new Msg(player, "&cError: Could not load clan members").translateAlternateColorCodes().send();
					return;
				}
				
				player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
				ClanMembersScrollInventory clanMembersInventory = new ClanMembersScrollInventory(player, memberList);
				clanMembersInventory.openPage(0);
				// If opening the page replaced the menu view, the close handler removed the player
				// from guiUsers; registering here puts them back.
				registerGuiUser(player);
				
				if (ClanSystem.isDebugMode()) {
					Bukkit.broadcastMessage("§cDEBUG §8| §7Opened clan members inventory for player: " + player.getName());
				}
			} catch (Exception e) {
				if (ClanSystem.isDebugMode()) {
					Bukkit.broadcastMessage("§cDEBUG §8| §7Error in clan members section: " + e.getMessage());
					e.printStackTrace();
				}
				new Msg(player, "&cError opening clan members inventory").translateAlternateColorCodes().send();
			}
		} else if (eventSlot == tagChangeSlot) {
			ClanPlayer clanPlayer = new ClanPlayer(player);
			if (ClanCommand.check(player, clanPlayer.isClanned(), LanguagePath.GUI_GUILD_MEMBERS_RANK_FAILURE_NO_CLAN))
				return;
			
			if (clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
				new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
					.replace("%role%", ClanMemberRank.ADMIN.name())
					.translateAlternateColorCodes()
					.send();
				player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3F, 3F);
				return;
			}
			
			// Read once at click time and reused by both prompts; an empty string is used when no
			// prefix is configured.
			String prefix = ClanSystem.getFileConfig().getOrElse("settings.prefix", "");
			new Msg(player, "&7<>---<> &6Please write a new tag for ur guild &7<>---<>").translateAlternateColorCodes().send();
			player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
			// Closing fires the close handler, which removes the player from guiUsers while they
			// type in chat.
			player.closeInventory();
			// A two-step prompt: first the tag, then a confirmation. Only "yes" saves; any other
			// reply leaves.
			new ChatTextInput(player) {
				@Override
				public void inputReceive(Player gPlayer, String text) {
					if (text.equalsIgnoreCase("exit")) {
						new Msg(player, ":prefix: §4§lExit").translateAlternateColorCodes().send();
						return;
					}
					// Kept in a local so that the inner prompt, whose own parameter shadows text,
					// still sees the first reply.
					String tag = text;
					new Msg(player, ":prefix: &7Are you sure you want to save: " + text + " &7?").translateAlternateColorCodes().send();
					new ChatTextInput(player) {
						@Override
						public void inputReceive(Player gPlayer, String text) {
							if (!text.equalsIgnoreCase("yes")) {
								new Msg(player, "§4§lExit").send();
								return;
							}
							new Msg(player, ":prefix: §a§lSaved: " + tag).translateAlternateColorCodes().send();
							// clanPlayer was built at click time; its clan is looked up only now,
							// when the tag is saved.
							clanPlayer.getClan().updateClanTag(tag);
						}
					}.sendPrompt(prefix + "§7Type §4no §7to leave and §ayes §7to save.");
				}
			}.sendPrompt(prefix + "§7Type §4exit §7to leave editor");
		} else if (eventSlot == settingsSlot) {
			// The settings, contracts and rewards buttons open their menus without a rank check in
			// this method.
			player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
			ClanAdminSettingsInventory.openInv(player);
		} else if (eventSlot == contractsSlot) {
			player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
			ClanContractsInventory.openInv(player);
		} else if (eventSlot == contractRewardSlot) {
			player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3F, 3F);
			ClanContractsRewardsInventory.openInv(player);
		}
	}

	public static Inventory getInv(int size, String title, FileConfiguration data, ClanPlayer clanPlayer) {
		Inventory inventory = Bukkit.createInventory(null, size, title);
		// Each slot i reads the item stored under items.slot-i, and a missing entry becomes AIR.
		// For example, size 27 reads items.slot-0 through items.slot-26.
		for (int i = 0; i < size; i++) {
			ItemStack itemStack = data.getItemStack("items.slot-" + i);
			if (itemStack == null) itemStack = new ItemStack(Material.AIR);

			if (itemStack.hasItemMeta()) {
				ItemMeta meta = itemStack.getItemMeta();

				if (meta != null && meta.hasDisplayName()) {
					String displayName = meta.getDisplayName();
					// %clan_name% is replaced only for clanned players; otherwise the placeholder
					// stays in the name. With the clan "Wolves", a name "&6%clan_name%" becomes
					// "&6Wolves".
					if (clanPlayer.isClanned()) {
						displayName = displayName.replace("%clan_name%", clanPlayer.getClan().getClanName());
					}
					meta.setDisplayName(displayName);
				}

				// The meta is written back because getItemMeta returns a copy; changes to the copy
				// alone do not reach the stack.
				itemStack.setItemMeta(meta);
			}

			inventory.setItem(i, itemStack);
		}
		return inventory;
	}

	/**
	 * Returns the live static list, not a copy, so changes made through it affect click routing.
	 */
	public static ArrayList<Player> getGuiUsers() {
		return guiUsers;
	}
}
