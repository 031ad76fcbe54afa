/*
 * Maps each inventory setting to its dotted key and reads it from the config returned by
 * ClanSystem.getInventoriesFileConfig(), which is separate from the one ConfigPath reads. Keys are
 * grouped per inventory: a file name, the slots of its items, and display names and lores. Every
 * accessor looks the value up again, so changes to that config show on the next read.
 */
package de.quanerio.clansystem.utils.config;

import de.quanerio.clansystem.ClanSystem;

public enum InventoriesConfigPath {

    /* Main Inventory */
    DEFAULTS_INVENTORY_MAIN_FILE_NAME("settings.defaults.inventories.main.file_name"),

    /**
     * Slots of the main menu's items, one key per item.
     */
    DEFAULTS_INVENTORY_MAIN_CLAN_MEMBERS_SLOT("settings.defaults.inventories.main.items.clan_members_slot"),
    DEFAULTS_INVENTORY_MAIN_TAG_CHANGE_SLOT("settings.defaults.inventories.main.items.tag_change_slot"),

    DEFAULTS_INVENTORY_MAIN_SETTINGS_SLOT("settings.defaults.inventories.main.items.settings_slot"),

    /**
     * Contract and contract-reward entry points in the main menu.
     */
    DEFAULTS_INVENTORY_MAIN_CONTRACTS_SLOT("settings.defaults.inventories.main.items.contracts_slot"),
    DEFAULTS_INVENTORY_MAIN_CLAN_REWARDS_SLOT("settings.defaults.inventories.main.items.contract_rewards_slot"),


    /**
     * Although grouped with inventory paths, this key lives in the main config (config.json), where
     * DefaultConfig writes it and ContractScheduler reads it.
     */
    DEFAULTS_CONTRACTS_REWARDS_NORMAL("settings.defaults.contracts.rewards.normal"),

    /**
     * Contracts inventory: its file name and the slot of its info item.
     */
    DEFAULTS_INVENTORY_CONTRACTS_FILE_NAME("settings.defaults.inventories.contracts.file_name"),
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_INFO_SLOT("settings.defaults.inventories.contracts.items.contract_info_slot"),

    /**
     * Contract rewards inventory: the slots for navigation and refresh, plus the display name of
     * the money entry, which is text and not a slot.
     */
    DEFAULTS_INVENTORY_CONTRACTS_REWARDS_FILE_NAME("settings.defaults.inventories.contracts_rewards.file_name"),
    DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_GOTO_CONTRACTS("settings.defaults.inventories.contracts_rewards.items.slot_goto_contracts"),
    DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_REFRESH("settings.defaults.inventories.contracts_rewards.items.slot_refresh"),
    DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_SLOT_BACK("settings.defaults.inventories.contracts_rewards.items.slot_back"),
    DEFAULTS_INVENTORY_CONTRACTS_REWARDS_ITEMS_MONEY_NAME("settings.defaults.inventories.contracts_rewards.items.money_name"),

    /**
     * Three contract slots, numbered 1 to 3 to match the three contribute slots below.
     */
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_1("settings.defaults.inventories.contracts.items.contract_slot_1"),
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_2("settings.defaults.inventories.contracts.items.contract_slot_2"),
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_C_SLOT_3("settings.defaults.inventories.contracts.items.contract_slot_3"),

    /**
     * Contribute slots, each paired by number with a contract slot above.
     */
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_1("settings.defaults.inventories.contracts.items.contract_contribute_slot_1"),
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_2("settings.defaults.inventories.contracts.items.contract_contribute_slot_2"),
    DEFAULTS_INVENTORY_CONTRACTS_ITEMS_CONTRIBUTE_SLOT_3("settings.defaults.inventories.contracts.items.contract_contribute_slot_3"),





    /**
     * Admin settings inventory, with one group of keys per setting.
     */
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_FILE_NAME("settings.defaults.inventories.admin_settings.file_name"),

    /**
     * Friendly fire has an info slot, a button slot, and separate name keys for the activated and
     * deactivated labels of that button.
     */
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_INFO_SLOT("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot"),
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_SLOT("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot"),
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_ACTIVATED("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated"),
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_NAME_DEACTIVATED("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated"),


    /**
     * Base warp setting, with an info slot and a button slot.
     */
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_CLAN_BASE_WARP_INFO_SLOT("settings.defaults.inventories.admin_settings.items.base_warp.info_slot"),
    DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_CLAN_BASE_WARP_BUTTON_SLOT("settings.defaults.inventories.admin_settings.items.base_warp.button_slot"),

    /**
     * A name shared by inventories, not tied to any single one.
     */
    DEFAULTS_INVENTORY_GLOBAL_HOMEBUTTON_NAME("settings.defaults.inventories.global.homebutton.name"),

    /* Rank inventory */
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_FILE_NAME("settings.defaults.inventories.ranks.file_name"),
    /**
     * Rank management inventory: a back slot and one slot per rank.
     */
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_BACK_SLOT("settings.defaults.inventories.ranks.items.back_slot"),

    // PLACE HERE ALL SLOTS FOR RANK MANAGEMENT
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MEMBER_SLOT("settings.defaults.inventories.ranks.items.member_rank"),
    /**
     * Rank slots in order: moderator, admin and co-owner, after member above.
     */
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_MODERATOR_SLOT("settings.defaults.inventories.ranks.items.moderator_rank"),
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_ADMIN_SLOT("settings.defaults.inventories.ranks.items.admin_rank"),
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_RANK_CO_OWNER_SLOT("settings.defaults.inventories.ranks.items.co_owner_rank"),

    /**
     * Slot of the skull item in the rank inventory.
     */
    DEFAULTS_INVENTORY_RANK_MANAGEMENT_SKULL_SLOT("settings.defaults.inventories.ranks.items.skull"),


    /* Clan member inventory */
    DEFAULTS_INVENTORY_CLAN_MEMBERS_INV_TITLE("inventories.clan_members.inventory.title"),

    /**
     * Like the title above, these keys lack the "settings.defaults" prefix, so they sit at a
     * different level of the file than the rest.
     */
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEM_NAME("inventories.clan_members.item.name"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEM_LORE("inventories.clan_members.item.lore"),

    /**
     * Clan members inventory keys, back under the "settings.defaults" prefix.
     */
    DEFAULTS_INVENTORY_CLAN_MEMBERS_FILE_NAME("settings.defaults.inventories.clan_members.file_name"),

    /**
     * Keys for the unknown-skull item: its filler setting, name and lore.
     */
    DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_FILLER("settings.defaults.inventories.clan_members.unknown_skull_filler"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_NAME("settings.defaults.inventories.clan_members.unknown_skull.name"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_UNKNOWN_SKULL_LORE("settings.defaults.inventories.clan_members.unknown_skull.lore"),

    /**
     * Paging, refresh and back-to-main slots of the clan members inventory.
     */
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_PREVIOUS_PAGE_SLOT("settings.defaults.inventories.clan_members.items.previous_page_slot"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_NEXT_PAGE_SLOT("settings.defaults.inventories.clan_members.items.next_page_slot"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_REFRESH_SLOT("settings.defaults.inventories.clan_members.items.refresh_slot"),
    DEFAULTS_INVENTORY_CLAN_MEMBERS_ITEMS_BACK_TO_MAIN_SLOT("settings.defaults.inventories.clan_members.items.back_to_main_slot"),
    ;



    /**
     * The dotted key given to the constructor; each constant keeps its own.
     */
    private final String path;

    InventoriesConfigPath(String path) {
        this.path = path;
    }

    /**
     * Returns the raw value without conversion, so slots may come back as numbers of whatever type
     * the config stores.
     */
    public Object get() {
        return ClanSystem.getInventoriesFileConfig().get(this.path);
    }
    /**
     * The cast throws ClassCastException for non-String values such as slot numbers, and passes a
     * missing value through as null.
     */
    public String getAsString() {
        return (String) ClanSystem.getInventoriesFileConfig().get(this.path);
    }

    /**
     * The fallback argument is evaluated before the call, even when the key is present.
     */
    public Object getOrElse(Object other) {
        return ClanSystem.getInventoriesFileConfig().getOrElse(this.path, other);
    }

    /**
     * Returns the key itself, not the value stored under it.
     */
    public String getPath() {
        return path;
    }
}
