/*
 * Fills the inventories FileConfig with default layout values, then updates files whose stored
 * version is below 1.1. Every default goes in through FileConfig.add, which in NightConfig writes
 * a value only where the path has none. Values a server already has are therefore kept, and only
 * missing keys are filled. The version key is added the same way, so an existing file keeps its
 * old number for the check at the end, while a fresh file gets ClanSystem's latest inventories
 * version. The method only changes the config object in memory and calls no save.
 */
package de.quanerio.clansystem.utils.config.defaults;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.defaults.interfaces.ClanDefaultConfig;
import de.quanerio.clansystem.utils.config.versions.InventoriesConfigVersion;

import java.util.ArrayList;

import org.bukkit.Bukkit;

public class DefaultInventoriesConfig implements ClanDefaultConfig {
    @Override
    public void generateDefaultValues() {
        FileConfig file = ClanSystem.getInventoriesFileConfig();

        // Because add skips existing paths, an older file keeps its stored version here, and the
        // migration at the end of the method can detect it.
        file.add("version", ClanSystem.getLastInventoriesConfigVersion());

        // Main inventory template
        file.add("settings.defaults.inventories.main.file_name", "main_inventory");
        // Read as indexes in rows of nine, 10 is 1*9+1. So the main buttons at 10, 11, 12 and 13
        // sit side by side, and 16 is further along the same row.
        file.add("settings.defaults.inventories.main.items.clan_members_slot", 10);
        file.add("settings.defaults.inventories.main.items.tag_change_slot", 11);
        file.add("settings.defaults.inventories.main.items.settings_slot", 16);
        file.add("settings.defaults.inventories.main.items.contracts_slot", 12);
        file.add("settings.defaults.inventories.main.items.contract_rewards_slot", 13);

        // Contract Base template
        file.add("settings.defaults.inventories.contracts.file_name", "contract_inventory");
        // The three contract slots 19, 28 and 37 step by 9, one per row in the column below the
        // info slot at 10. The contribute slots 32 to 34 fill part of a single row.
        file.add("settings.defaults.inventories.contracts.items.contract_info_slot", 10);
        file.add("settings.defaults.inventories.contracts.items.contract_slot_1", 19);
        file.add("settings.defaults.inventories.contracts.items.contract_slot_2", 28);
        file.add("settings.defaults.inventories.contracts.items.contract_slot_3", 37);
        file.add("settings.defaults.inventories.contracts.items.contract_contribute_slot_1", 32);
        file.add("settings.defaults.inventories.contracts.items.contract_contribute_slot_2", 33);
        file.add("settings.defaults.inventories.contracts.items.contract_contribute_slot_3", 34);

        // Admin-Settings template
        file.add("settings.defaults.inventories.admin_settings.file_name", "admin_settings_inventory");

        // Each admin setting pairs an info slot with a button slot nine higher: 29/38 for friendly
        // fire and 30/39 for base warp. In rows of nine, each button sits directly below its info
        // item.
        file.add("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot", 29);
        file.add("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot", 38);
        // There is one name per button state, stored as raw strings with their formatting codes
        // untranslated.
        file.add("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated", "&x&4&8&A&4&3&6ᴀ&x&4&7&A&2&3&9ᴄ&x&4&6&A&1&3&Dᴛ&x&4&5&9&F&4&0ɪ&x&4&4&9&E&4&3ᴠ&x&4&2&9&C&4&6ᴀ&x&4&1&9&A&4&Aᴛ&x&4&0&9&9&4&Dᴇ&x&3&F&9&7&5&0ᴅ");
        file.add("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated", "&x&A&4&0&0&0&0ᴅ&x&A&3&0&0&0&0ᴇ&x&A&1&0&1&0&1ᴀ&x&A&0&0&1&0&1ᴄ&x&9&F&0&2&0&2ᴛ&x&9&E&0&2&0&2ɪ&x&9&C&0&2&0&2ᴠ&x&9&B&0&3&0&3ᴀ&x&9&A&0&3&0&3ᴛ&x&9&8&0&4&0&4ᴇ&x&9&7&0&4&0&4ᴅ");

        // This key sits under global, not admin_settings. add writes by full path, so its position
        // among the admin keys changes no nesting.
        file.add("settings.defaults.inventories.global.homebutton.name", "&x&7&B&7&8&7&1ʜ&x&A&6&A&5&9&Bᴏ&x&D&2&D&2&C&6ᴍ&x&F&D&F&F&F&0ᴇ");

        file.add("settings.defaults.inventories.admin_settings.items.base_warp.info_slot", 30);
        file.add("settings.defaults.inventories.admin_settings.items.base_warp.button_slot", 39);
        file.add("settings.defaults.inventories.admin_settings.items.base_warp.button.name.activated", "");
        file.add("settings.defaults.inventories.admin_settings.items.base_warp.button.name.deactivated", "");

        // Ranks
        file.add("settings.defaults.inventories.ranks.file_name", "member_management");
        file.add("settings.defaults.inventories.ranks.items.back_slot", 18);
        file.add("settings.defaults.inventories.ranks.items.member_rank", 13);
        file.add("settings.defaults.inventories.ranks.items.moderator_rank", 14);
        file.add("settings.defaults.inventories.ranks.items.admin_rank", 15);
        file.add("settings.defaults.inventories.ranks.items.co_owner_rank", 16);
        file.add("settings.defaults.inventories.ranks.items.skull", 4);

        // clan_members.yml settings
        file.add("settings.defaults.inventories.clan_members.file_name", "clan_members");
        file.add("settings.defaults.inventories.clan_members.unknown_skull_filler", true);
        // These are the positions of version 1.1. The migration below swaps older files that still
        // hold previous_page_slot 45 to the same layout.
        file.add("settings.defaults.inventories.clan_members.items.previous_page_slot", 49);
        file.add("settings.defaults.inventories.clan_members.items.next_page_slot", 53);
        file.add("settings.defaults.inventories.clan_members.items.refresh_slot", 51);
        // In rows of nine, 45 = 5*9+0 and 53 = 5*9+8 are the first and last slots of the sixth
        // row, with 49 and 51 between them. The back button takes 45, which previous_page used in
        // the older layout.
        file.add("settings.defaults.inventories.clan_members.items.back_to_main_slot", 45);
        
        // clan_members.yml unknown_skull settings
        ArrayList<String> unknownSkullLore = new ArrayList<>();
        unknownSkullLore.add("&7This slot is empty");
        unknownSkullLore.add("&7No clan member assigned");
        file.add("settings.defaults.inventories.clan_members.unknown_skull.name", "&cUnknown");
        file.add("settings.defaults.inventories.clan_members.unknown_skull.lore", unknownSkullLore);

        // clan_rewards.yml
        file.add("settings.defaults.inventories.contracts_rewards.file_name", "clan_rewards");
        file.add("settings.defaults.inventories.contracts_rewards.items.money_name", "coins");
        file.add("settings.defaults.inventories.contracts_rewards.items.slot_goto_contracts", 29);
        file.add("settings.defaults.inventories.contracts_rewards.items.slot_refresh", 38);
        file.add("settings.defaults.inventories.contracts_rewards.items.slot_back", 45);

        
        // CLAN MEMBERS INVENTORY
        ArrayList<String> clanMembersSkullLore = new ArrayList<>();
        clanMembersSkullLore.add("");
        clanMembersSkullLore.add("&x&F&B&5&1&8&9I&x&E&9&5&8&9&4n&x&D&7&6&0&9&Ef&x&C&5&6&7&A&9o&x&B&3&6&F&B&4r&x&A&1&7&6&B&Fm&x&8&E&7&E&C&9a&x&7&C&8&5&D&4t&x&6&A&8&D&D&Fi&x&5&8&9&4&E&Ao&x&4&6&9&C&F&4n&x&3&4&A&3&F&Fs");
        clanMembersSkullLore.add("&8» &7UUID: &6%PLAYER_UUID%");
        clanMembersSkullLore.add("&8» &7Clan rank: &c%CLAN_RANK%");
        file.add("inventories.clan_members.inventory.title", "&6Clan members");
        file.add("inventories.clan_members.item.name", "&6%PLAYER_NAME%");
        file.add("inventories.clan_members.item.lore", clanMembersSkullLore);

        // This check runs after all the adds, so every new key already exists when it starts. The
        // stored version must be a numeric String. For example, stored "1.0" parses to 1.0 < 1.1,
        // which triggers the update.
        if(Double.parseDouble((String) file.get("version")) < Double.parseDouble(InventoriesConfigVersion.VERSION_1_1.getVersion())) {
            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aInventories.json is outdated, updating to latest version.");
            if(file.contains("settings.defaults.inventories.clan_members.items.previous_page_slot")) {
                int previousPageSlot = file.getOrElse("settings.defaults.inventories.clan_members.items.previous_page_slot", 45);
                // Only the old layout, with previous page at 45, is rewritten. Any other value is
                // left alone, and only the version is raised.
                if (previousPageSlot == 45) {
                    // The four positions are written with set, not add, because the keys already
                    // exist and add would not overwrite them.
                    file.set("settings.defaults.inventories.clan_members.items.previous_page_slot", 49);
                    file.set("settings.defaults.inventories.clan_members.items.next_page_slot", 53);
                    file.set("settings.defaults.inventories.clan_members.items.refresh_slot", 51);
                    file.set("settings.defaults.inventories.clan_members.items.back_to_main_slot", 45);
                    Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aOverride done. §7The file Inventories.json got updated.");
                    // The version is written before the early return, because that return skips
                    // the shared version update below. Without it the stored version would stay
                    // under 1.1 and the check would fire again on the next run.
                    file.set("version", InventoriesConfigVersion.VERSION_1_1.getVersion());
                    return;
                }
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
            }
            // This is reached when no layout was rewritten. Raising the version here stops the
            // outdated message from appearing again.
            file.set("version", InventoriesConfigVersion.VERSION_1_1.getVersion());
        }
    }
}
