/*
 * Builds and handles a chest menu in which a clan member changes another member's clan rank.
 * openInv loads the layout configuration, has getInv fill the slots, opens the menu and registers
 * the player as a GUI user. getInv fills the slots from configured items, fills lore placeholders,
 * and covers the rank buttons the viewer may not use with barrier items. onInventoryClick reads
 * the same slot numbers from the inventories config on every click. It either returns to the
 * scrolling member list or reads the target's name from the skull item and passes each rank button
 * the actor's rank allows to permCheck. permCheck runs the ordered permission checks, stores the
 * new rank and reopens the member list at page 0.
 */
package de.quanerio.clansystem.commands.clan.subcommands.gui.rank_management;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.customitem.CustomItem;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClanRankManagementInventory {

    /**
     * Opens the menu for player; clanPlayer is the viewer and decides which barriers appear,
     * selectedClanPlayer switches the lore between self and comparison mode when non-null, and
     * skullItem marks the member whose rank the buttons will change.
     */
    public static void openInv(Player player, ClanPlayer clanPlayer, ClanPlayer selectedClanPlayer, ItemStack skullItem) {
        try {
            if (player == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is null in openInv");
                }
                return;
            }

            // A missing ClanPlayer is reported to the player, unlike a missing Player, which can
            // only be logged because there is no one to message.
            if (clanPlayer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is null in openInv");
                }
                new Msg(player, "&cError: ClanPlayer data is null")
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            FileConfiguration data = ClanSystem.getRankManagementInventoryDataWithReload();
            // The configuration path is filled in only for operators, so everyone else gets the
            // corrupt-inventory message with an empty %op_admin_path%.
            String path = "";
            if (player.isOp()) {
                path = ClanSystem.getRankManagementInvPath();
            }
            if (data == null) {
                new Msg(player, LanguagePath.GUI_GUILD_MEMBERS_RANK_FAILURE_CORRUPT_INVENTORY)
                        .replace("%op_admin_path%", path)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            // getInt yields 0 when information.size is absent; a size Bukkit refuses throws inside
            // getInv, which then returns null and leads to the could-not-create message below.
            int size = data.getInt("information.size");
            String rawTitle = data.getString("information.title");

            if (rawTitle == null) {
                // A configuration without a title still opens, under this built-in heading.
                rawTitle = "&6Member Management";
            }

            String title = ChatColor.translateAlternateColorCodes('&', rawTitle);

            // getInv fetches the rank management data a second time and appends a YOU or OTHER
            // suffix to this title, so the window title differs from the configured one.
            Inventory inventory = getInv(size, title, clanPlayer, selectedClanPlayer, skullItem);
            if (inventory == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Inventory creation failed in openInv");
                }
                new Msg(player, "&cError: Could not create inventory")
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            player.openInventory(inventory);
            // The player is registered only after a successful open, so each early return above
            // leaves them unregistered.
            ClanMainInventory.registerGuiUser(player);
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in openInv: " + e.getMessage());
                e.printStackTrace();
            }
            if (player != null) {
                new Msg(player, "&cError opening rank management inventory")
                        .translateAlternateColorCodes()
                        .send();
            }
        }
    }

    /**
     * inventoryFileData is not read here; slot numbers come from the inventories config and the
     * target player from the skull item in the open menu.
     */
    public static void onInventoryClick(InventoryClickEvent e, FileConfiguration inventoryFileData) {
        final Player player = (Player) e.getWhoClicked();
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("OnKlick RankManagmentInventory");
        }
        // Cancelled before any other test so no item can be taken out of the GUI, not even by a
        // player who is no longer in a clan.
        e.setCancelled(true);
        // Clicks in the player's own inventory below the menu are no rank buttons.
        if (e.getRawSlot() >= e.getInventory().getSize()) return;
        // The actor is rebuilt from the clicking player on every click, so rank and clan
        // membership reflect the moment of the click, not the moment the menu was opened.
        final ClanPlayer clanPlayer = new ClanPlayer(player);
        // check() returns true when the player is not in a clan.
        if (ClanCommand.check(player, clanPlayer.isClanned(), LanguagePath.GUI_GUILD_MEMBERS_RANK_FAILURE_NO_CLAN))
            return;

        // Because clicks with a raw slot beyond the top inventory already returned, getSlot here
        // is an index into the menu itself and can be compared with the configured slot numbers.
        final int eventSlot = e.getSlot();

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Rank management click at slot: " + eventSlot);
        }

        // Get inventory slot configurations
        int backSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_BACK_SLOT.getPath());
        // Slots are re-read from configuration on each click, and getInv reads the same keys when
        // building, so buttons and handlers line up only while the config is unchanged between
        // open and click.
        int memberRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MEMBER_SLOT.getPath());
        int moderatorRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MODERATOR_SLOT.getPath());
        int adminRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_ADMIN_SLOT.getPath());
        int coOwnerRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_CO_OWNER_SLOT.getPath());
        int skullSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_SKULL_SLOT.getPath());

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Back slot: " + backSlot + ", Member slot: " + memberRankSlot + 
                ", Moderator slot: " + moderatorRankSlot + ", Admin slot: " + adminRankSlot + 
                ", CoOwner slot: " + coOwnerRankSlot + ", Skull slot: " + skullSlot);
        }

        // The back button is checked before the rank buttons, so if the config gives it the same
        // slot as a rank button, the rank change can never be reached.
        if (eventSlot == backSlot) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Back button clicked!");
            }
            try {
                // Get clans member list
                Clan playerClan = clanPlayer.getClan();
                if (playerClan == null) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Player clan is null in back button");
                    }
                    new Msg(player, "&cError: Could not load clan data")
                            .translateAlternateColorCodes()
                            .send();
                    return;
                }

                // The list of the actor's own clan is shown, not one tied to the target, and it
                // always starts at page 0.
                ArrayList<ClanPlayer> memberList = playerClan.getMemberList();
                if (memberList == null) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Member list is null in back button");
                    }
                    new Msg(player, "&cError: Could not load clan members")
                            .translateAlternateColorCodes()
                            .send();
                    return;
                }

                ClanMembersScrollInventory clanMembersInventory = new ClanMembersScrollInventory(player, memberList);
                clanMembersInventory.openPage(0);

                ClanMainInventory.registerGuiUser(player);
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);
            } catch (Exception ex) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Error in back button: " + ex.getMessage());
                    ex.printStackTrace();
                }
                new Msg(player, "&cError returning to clan members")
                        .translateAlternateColorCodes()
                        .send();
            }
            return;
        }

        // The rank buttons act on the member shown by the skull, so every guard below that finds
        // no usable skull ends the click silently, except for debug output.
        if (eventSlot == memberRankSlot || eventSlot == moderatorRankSlot || eventSlot == adminRankSlot || eventSlot == coOwnerRankSlot) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Rank button clicked at slot: " + eventSlot);
            }
            
            // getInv places the skull only when openInv received a non-null skullItem; without it
            // this slot is empty and every rank button click ends here.
            final ItemStack currentItem = e.getInventory().getItem(skullSlot);
            if (currentItem == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Current item is null");
                }
                return;
            }

            if (currentItem.getType() != Material.PLAYER_HEAD) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Current item is not a player head: " + currentItem.getType());
                }
                return;
            }

            if (!currentItem.hasItemMeta()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Current item has no meta");
                }
                return;
            }

            ItemMeta itemMeta = currentItem.getItemMeta();
            assert itemMeta != null;
            if (!currentItem.getItemMeta().hasDisplayName()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Current item has no display name");
                }
                return;
            }

            // The target is identified by name only: the skull's display name with color codes
            // removed must equal the player name ClanPlayer resolves, e.g. a skull titled in gold
            // "Steve" resolves to the player Steve.
            final String displayName = ChatColor.stripColor(itemMeta.getDisplayName());
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target player name: " + displayName);
            }

            // The target is built fresh from that name, so permCheck compares the target's current
            // stored rank, not the one shown in the lore.
            final ClanPlayer clanTargetPlayer = new ClanPlayer(displayName);
            final ClanMemberRank clanRank = clanPlayer.getClanRank();
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Player rank: " + clanRank);
            }

            // Each branch hands every button the actor's rank may touch to permCheck; each call
            // acts only when its own slot equals the clicked slot, and every non-matching call
            // plays the refusal sound. The co-owner button assigns ClanMemberRank.OWNER.
            switch (clanRank) {
                // A moderator also passes the moderator button, but permCheck refuses it because
                // the actor's tier is not above the wanted tier, which matches the barrier getInv
                // puts on that slot.
                case MODERATOR:
                    permCheck(eventSlot, memberRankSlot, ClanMemberRank.MEMBER, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, moderatorRankSlot, ClanMemberRank.MODERATOR, clanPlayer, player, clanTargetPlayer);
                    break;
                // An admin reaches member, moderator and admin here; permCheck then lets through
                // only wanted ranks strictly below ADMIN.
                case ADMIN:
                    permCheck(eventSlot, memberRankSlot, ClanMemberRank.MEMBER, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, moderatorRankSlot, ClanMemberRank.MODERATOR, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, adminRankSlot, ClanMemberRank.ADMIN, clanPlayer, player, clanTargetPlayer);
                    break;
                // Passing all four buttons leaves the owner-rank limits to permCheck's founder and
                // last-owner checks.
                case OWNER:
                    permCheck(eventSlot, memberRankSlot, ClanMemberRank.MEMBER, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, moderatorRankSlot, ClanMemberRank.MODERATOR, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, adminRankSlot, ClanMemberRank.ADMIN, clanPlayer, player, clanTargetPlayer);
                    permCheck(eventSlot, coOwnerRankSlot, ClanMemberRank.OWNER, clanPlayer, player, clanTargetPlayer);
                    break;
                // Any other rank, including MEMBER, changes nothing and only hears the refusal
                // sound.
                default:
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7No permission for rank changes");
                    }
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                    break;
            }
        }
    }

    /**
     * Applies targetRank to targetPlayer only when checkSlot equals permissionSlot and all of
     * these hold: the target is not the actor; the actor's tier is strictly above the wanted tier
     * and the target's current tier strictly below the actor's, except for an OWNER actor; and
     * OWNER changes are made only by the clan's owner uid, never removing the last OWNER. Checks
     * run in that order and stop at the first failure.
     */
    private static void permCheck(int checkSlot, int permissionSlot, ClanMemberRank targetRank,
                                    ClanPlayer rankPlayer, Player player, ClanPlayer targetPlayer) {
        try {
            if (rankPlayer == null || player == null || targetPlayer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Null parameter in permCheck");
                }
                return;
            }

            // Only the permCheck call whose button was clicked goes on; the others the click
            // handler makes for the same click stop here with the refusal sound.
            if (checkSlot != permissionSlot) {
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                return;
            }

            // Tiers are compared as plain ints, so the checks below assume a higher tier means a
            // higher rank, with OWNER at the top.
            int rankTierWant = targetRank.getRankTier();
            int rankTier = rankPlayer.getClanRank().getRankTier();
            int targetCurrentRankTier = targetPlayer.getClanRank().getRankTier();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Rank change attempt:");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Player rank: " + rankPlayer.getClanRank() + " (Tier: " + rankTier + ")");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Target current rank: " + targetPlayer.getClanRank() + " (Tier: " + targetCurrentRankTier + ")");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Wanted rank: " + targetRank + " (Tier: " + rankTierWant + ")");
                Bukkit.broadcastMessage("§cDEBUG §8| §7Is self: " + rankPlayer.getPlayerUUID().equals(targetPlayer.getPlayerUUID()));
            }

            // Check if player is trying to change their own rank
            if (rankPlayer.getPlayerUUID().equals(targetPlayer.getPlayerUUID())) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player is trying to change their own rank - BLOCKED");
                }
                new Msg(player, "&cError: You cannot change your own rank")
                        .translateAlternateColorCodes()
                        .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                        .send();
                return;
            }

            // Block if the player's rank is not higher than the wanted rank; an OWNER may hand out
            // OWNER, which the owner checks below keep to the clan's founder.
            if (rankTier <= rankTierWant && rankTier < ClanMemberRank.OWNER.getRankTier()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player rank tier (" + rankTier + ") is not higher than wanted rank tier (" + rankTierWant + ") - BLOCKED");
                }
                new Msg(player, "&cError: You cannot assign a rank equal to or higher than your own")
                        .translateAlternateColorCodes()
                        .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                        .send();
                return;
            }

            // Check if the target player's current rank is higher than or equal to the player's rank;
            // an OWNER facing another OWNER is left to the owner checks below.
            if (targetCurrentRankTier >= rankTier && rankTier < ClanMemberRank.OWNER.getRankTier()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Target player's current rank tier (" + targetCurrentRankTier + ") is higher than or equal to player's rank tier (" + rankTier + ") - BLOCKED");
                }
                new Msg(player, "&cError: You cannot change the rank of someone with equal or higher rank")
                        .translateAlternateColorCodes()
                        .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                        .send();
                return;
            }
            
            // Special check for owner rank changes
            if (targetRank == ClanMemberRank.OWNER || targetPlayer.getClanRank() == ClanMemberRank.OWNER) {
                Clan playerClan = rankPlayer.getClan();
                if (playerClan == null) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Player clan is null in owner check");
                    }
                    new Msg(player, "&cError: Could not load clan data")
                            .translateAlternateColorCodes()
                            .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                            .send();
                    return;
                }

                // The founder is found by the clan's owner uid and compared with the actor's
                // numeric uid, not the UUID used in the self check; holding the OWNER rank alone
                // is not enough.
                int clanOwnerUid = playerClan.getOwnerUid();
                int playerUid = rankPlayer.getUid();
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Owner check:");
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Clan owner UID: " + clanOwnerUid);
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Player UID: " + playerUid);
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Is real owner: " + (clanOwnerUid == playerUid));
                }

                // Only allow the real owner to assign or manage the owner rank
                if (clanOwnerUid != playerUid) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Player is not the real owner - BLOCKED");
                    }
                    new Msg(player, "&cError: Only the clan founder can manage owner ranks")
                            .translateAlternateColorCodes()
                            .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                            .send();
                    return;
                }

                // Prevent demoting the last owner
                if (targetPlayer.getClanRank() == ClanMemberRank.OWNER && targetRank != ClanMemberRank.OWNER) {
                    ArrayList<ClanPlayer> memberList = playerClan.getMemberList();
                    // When the member list cannot be loaded the count is skipped and the demotion
                    // goes ahead.
                    if (memberList != null) {
                        long ownerCount = memberList.stream()
                                .filter(member -> member.getClanRank() == ClanMemberRank.OWNER)
                                .count();

                        if (ownerCount <= 1) {
                            if (ClanSystem.isDebugMode()) {
                                Bukkit.broadcastMessage("§cDEBUG §8| §7Cannot demote the last owner - BLOCKED");
                            }
                            new Msg(player, "&cError: Cannot demote the last owner of the clan")
                                    .translateAlternateColorCodes()
                                    .addSound(Sound.ENTITY_VILLAGER_NO, 3, 3)
                                    .send();
                            return;
                        }
                    }
                }

                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Owner check passed - player is the real owner");
                }
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7All checks passed, proceeding with rank change");
            }

            // The rank is stored before the success message and before the clan is looked up
            // again, so a missing clan or member list below only skips reopening the list and the
            // change stays.
            try {
                targetPlayer.setClanRank(targetRank);
                new Msg(player, LanguagePath.GUI_GUILD_MEMBERS_RANK_SUCCESS_YOU)
                        .replace("%target_name%", targetPlayer.getPlayerName())
                        .replace("%rank_name%", targetRank.name())
                        .translateAlternateColorCodes()
                        .addSound(Sound.ENTITY_VILLAGER_YES, 3, 3)
                        .send();

                // Get clans member list
                Clan playerClan = rankPlayer.getClan();
                if (playerClan == null) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Player clan is null in permCheck");
                    }
                    return;
                }

                // The member list is fetched after setClanRank and opened at page 0, so the player
                // lands back on the list rather than in this menu.
                ArrayList<ClanPlayer> memberList = playerClan.getMemberList();
                if (memberList == null) {
                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §7Member list is null in permCheck");
                    }
                    return;
                }

                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3, 3);
                ClanMembersScrollInventory clanMembersInventory = new ClanMembersScrollInventory(player, memberList);
                clanMembersInventory.openPage(0);
        
                ClanMainInventory.registerGuiUser(player);
            } catch (Exception ex) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Error setting clan rank: " + ex.getMessage());
                    ex.printStackTrace();
                }
                new Msg(player, "&cError updating player rank")
                        .translateAlternateColorCodes()
                        .send();
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in permCheck: " + e.getMessage());
                e.printStackTrace();
            }
            if (player != null) {
                new Msg(player, "&cError processing rank change")
                        .translateAlternateColorCodes()
                        .send();
            }
        }
    }

    /**
     * Returns null instead of throwing on any failure, which openInv turns into its
     * could-not-create message; size must be a value Bukkit accepts for a chest inventory.
     */
    public static Inventory getInv(int size, String title, ClanPlayer clanPlayer, ClanPlayer selectedClanPlayer, ItemStack skullItem) {
        try {
            if (clanPlayer == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer is null in getInv");
                }
                return null;
            }
            
            // This data is used only for the items.slot-N entries; size and title were already
            // read by the caller.
            FileConfiguration data = ClanSystem.getRankManagementInventoryDataWithReload();
            if (data == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §7Rank management data is null in getInv");
                }
                return null;
            }
            
            // The suffix records which lore mode was built: YOU when no member is selected, OTHER
            // when the lore compares the selected member with the viewer.
            Inventory inventory = Bukkit.createInventory(null, size, title + " " + (selectedClanPlayer == null ? "YOU" : "OTHER"));

            // Get inventory slot configurations
            int memberRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MEMBER_SLOT.getPath());
            int moderatorRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MODERATOR_SLOT.getPath());
            int adminRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_ADMIN_SLOT.getPath());
            int coOwnerRankSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_CO_OWNER_SLOT.getPath());
            int skullSlot = ClanSystem.getInventoriesFileConfig().getInt(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_SKULL_SLOT.getPath());

            // Set skull item if it exists
            if (skullItem != null) {
                // The skull goes in first, and the loop below skips its slot so no configured item
                // replaces it; the click handler later reads the target's name from this exact
                // slot.
                inventory.setItem(skullSlot, skullItem);
            }

            // Add items from configuration
            for (int i = 0; i < size; i++) {
                if (i != skullSlot) {
                    // Keys are built from the slot index, e.g. slot 13 reads items.slot-13.
                    ItemStack itemStack = data.getItemStack("items.slot-" + i);
                    if (itemStack == null) {
                        itemStack = new ItemStack(Material.AIR);
                    }

                    if (itemStack.hasItemMeta()) {
                        ItemMeta meta = itemStack.getItemMeta();
                        // Replace placeholders in display name
                        if (meta != null && meta.hasDisplayName()) {
                            String displayName = meta.getDisplayName();
                            // Display names have only this one placeholder, which always becomes
                            // the fixed text.
                            displayName = displayName.replace("%placeholder%", "Nothing found");
                            meta.setDisplayName(displayName);
                        }

                        // Replace placeholders in lore
                        if (meta != null && meta.hasLore()) {
                            // Bukkit's getLore and getItemMeta return copies, so the edited lines
                            // take effect only through the setLore and setItemMeta calls below.
                            final List<String> lore = meta.getLore();
                            for (int loreIndex = 0; loreIndex < lore.size(); loreIndex++) {
                                String loreS = lore.get(loreIndex);

                                // Lines without a percent sign are left untouched; lines with one
                                // get every known placeholder replaced, and unknown placeholders
                                // stay as they are.
                                if (loreS.contains("%")) {
                                    if (selectedClanPlayer == null) {
                                        if (ClanSystem.isDebugMode()) {
                                            Bukkit.broadcastMessage("§cDEBUG §8| §7YOU INFO SIGN");
                                        }

                                        if (ClanSystem.isDebugMode()) {
                                            Bukkit.broadcastMessage("§cDEBUG §8| §7YOU: " + clanPlayer.getPlayerName());
                                        }

                                        loreS = loreS.replace("%player_name%", clanPlayer.getPlayerName());
                                        loreS = loreS.replace("%current_rank%", clanPlayer.getClanRank().name());
                                        // The join date comes from getUpdatedAt; a null value
                                        // shows Unknown instead of throwing.
                                        final String updatedAt = clanPlayer.getUpdatedAt() != null ? clanPlayer.getUpdatedAt().toGMTString() : "Unknown";
                                        loreS = loreS.replace("%joined_clan%", updatedAt);
                                        loreS = loreS.replace("%recruited_members%", clanPlayer.getInvitedClanMembers() + "");
                                    } else {
                                        if (ClanSystem.isDebugMode()) {
                                            Bukkit.broadcastMessage("§cDEBUG §8| §7OTHER USER INFO SIGN");
                                        }

                                        if (ClanSystem.isDebugMode()) {
                                            Bukkit.broadcastMessage("§cDEBUG §8| §7SELECT: " + selectedClanPlayer.getPlayerName());
                                        }

                                        if (ClanSystem.isDebugMode()) {
                                            Bukkit.broadcastMessage("§cDEBUG §8| §7YOU: " + clanPlayer.getPlayerName());
                                        }

                                        final String selectedUpdatedAt = selectedClanPlayer.getUpdatedAt() != null ? selectedClanPlayer.getUpdatedAt().toGMTString() : "Unknown";
                                        final String playerUpdatedAt = clanPlayer.getUpdatedAt() != null ? clanPlayer.getUpdatedAt().toString() : "Unknown";

                                        // In comparison mode each value reads selected member, a
                                        // grey (YOU) marker, then the viewer; e.g. Alex and Steve
                                        // give "Alex (YOU) Steve" with color codes around the
                                        // marker.
                                        loreS = loreS.replace("%player_name%", 
                                            selectedClanPlayer.getPlayerName() + " §7(§cYOU§7) " + clanPlayer.getPlayerName());
                                        loreS = loreS.replace("%current_rank%", 
                                            selectedClanPlayer.getClanRank().name() + " §7(§cYOU§7) " + clanPlayer.getClanRank().name());
                                        loreS = loreS.replace("%joined_clan%", 
                                            selectedUpdatedAt + " §7(§cYOU§7) " + playerUpdatedAt);
                                        loreS = loreS.replace("%recruited_members%", 
                                            selectedClanPlayer.getInvitedClanMembers() + " §7(§cYOU§7) " + clanPlayer.getInvitedClanMembers());
                                    }

                                    lore.set(loreIndex, loreS);
                                }
                            }
                            meta.setLore(lore);
                            itemStack.setItemMeta(meta);
                        }
                    }
                    inventory.setItem(i, itemStack);
                }
            }

            // Add barrier items for ranks that the player cannot assign
            final ItemStack barrierItemStack = new CustomItem(Material.BARRIER, 1)
                    .setDisplayName(LanguagePath.GUI_GUILD_MEMBERS_RANK_ITEM_TITLE_NO_PERMISSION.getText())
                    .build();

            // Barriers only change what is shown: the click handler goes by slot numbers, so a
            // click on a barrier still reaches the rank logic, where the switch and permCheck
            // refuse it.
            final ClanMemberRank clanRank = clanPlayer.getClanRank();
            switch (clanRank) {
                // A moderator keeps only the member button.
                case MODERATOR:
                    inventory.setItem(moderatorRankSlot, barrierItemStack);
                    inventory.setItem(adminRankSlot, barrierItemStack);
                    inventory.setItem(coOwnerRankSlot, barrierItemStack);
                    break;
                // An admin keeps the member and moderator buttons.
                case ADMIN:
                    inventory.setItem(adminRankSlot, barrierItemStack);
                    inventory.setItem(coOwnerRankSlot, barrierItemStack);
                    break;
                // An OWNER keeps all four buttons if they are the founder; another OWNER loses
                // only the co-owner button. If the clan cannot be loaded, that button stays
                // visible.
                case OWNER:
                    Clan clan = clanPlayer.getClan();
                    // Only block owner promotion if player is not the real owner
                    if (clan != null && clan.getOwnerUid() != clanPlayer.getUid()) {
                        inventory.setItem(coOwnerRankSlot, barrierItemStack);
                    }
                    break;
                // Any other rank, MEMBER included, sees barriers on all four rank buttons.
                default:
                    inventory.setItem(memberRankSlot, barrierItemStack);
                    inventory.setItem(moderatorRankSlot, barrierItemStack);
                    inventory.setItem(adminRankSlot, barrierItemStack);
                    inventory.setItem(coOwnerRankSlot, barrierItemStack);

                    break;
            }

            return inventory;
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error in getInv: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
    }
}
