/*
 * Writes default values into the main config and the database config, and moves old main-config
 * layouts forward step by step. generateDefaultValues adds missing defaults with night-config's
 * add, which leaves an existing value in place. It then runs the version steps in ascending order
 * (1.3, 1.4, 1.5, 1.6). Each step moves or removes keys and then raises "version", so an old file
 * can pass through every later step in one call. The 1.3 step copies the mysql values into the
 * shared static databaseConfig, so initDefaultDatabaseConfig has to run first for that copy to
 * happen. generateRandomPassword supplies the random letter strings used as the default
 * certificate password and bearer token.
 */
package de.quanerio.clansystem.utils.config.defaults;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.config.defaults.interfaces.ClanDefaultConfig;
import de.quanerio.clansystem.utils.config.types.ConfigType;
import de.quanerio.clansystem.utils.config.versions.ConfigVersion;
import de.quanerio.clansystem.utils.config.versions.DatabaseConfigVersion;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.bukkit.Bukkit;

/**
 * Implements ClanDefaultConfig through generateDefaultValues for the main config. The static
 * members handle the separate database config, which the 1.3 migration writes into.
 */
public class DefaultConfig implements ClanDefaultConfig {

    /**
     * Stays null until initDefaultDatabaseConfig runs, and while it is null the 1.3 step does not
     * copy mysql values. Being public and non-final, other code can read or replace it directly,
     * not only through getDatabaseConfig.
     */
    public static FileConfig databaseConfig = null;
    /**
     * Set by initDefaultDatabaseConfig and null before that call.
     */
    private static String lastDatabaseVersion;

    /**
     * Builds a string of length letters, each drawn independently and uniformly from the 52 ASCII
     * letters, so digits and symbols never appear. With length 8 there are 52^8, about 5.3e13,
     * possible results. Length 0 gives an empty string, and a negative length makes the
     * StringBuilder constructor throw NegativeArraySizeException.
     */
    public static String generateRandomPassword(int length) {
        String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            // nextInt(52) yields an index from 0 to 51, so charAt always stays inside the charset.
            int randomIndex = random.nextInt(charset.length());
            password.append(charset.charAt(randomIndex));
        }
        return password.toString();
    }

    /**
     * Adds the defaults, then migrates older layouts. Each add writes a key only when it is
     * missing, so user values survive every run, while set and remove are used where a value must
     * be replaced or moved. Each step raises version before the next check. With version strings
     * such as "1.2", a file is set to 1.3, then passes the 1.3 < 1.4 check, and goes on through
     * 1.5 and 1.6 in the same call.
     */
    @Override
    public void generateDefaultValues() {

        // All edits go to ClanSystem's main FileConfig in memory, and within this method only the
        // 1.3 step saves it.
        FileConfig configFile = ClanSystem.getFileConfig();

        // Added first so the version checks below always find a value. A new file gets the latest
        // version and so skips every step whose threshold is not above it.
        configFile.add("version", ClanSystem.getLastConfigVersion());
        configFile.add("settings.locale", "en_US");
        configFile.add("settings.use_commands", true);
        configFile.add("settings.folia_support", false);
        configFile.add("settings.debug", false);
        configFile.add("settings.prefix", "&6ClanSystem &7»");

        configFile.add("settings.defaults.clan.tag", "&6%spacer_clan_name%");
        configFile.add("settings.defaults.clan.maxMemberSize", 25);
        configFile.add("settings.defaults.clan.maxModeratorStaffSize", 5);
        configFile.add("settings.defaults.clan.minNameLength", 3);
        configFile.add("settings.defaults.clan.allowSpacesInClanName", true);

        configFile.add("settings.defaults.clan.base_command.teleport_seconds", 3);

        configFile.add("settings.defaults.clan.delete.max_members_for_deletion", 1);

        configFile.add("settings.defaults.contracts.rewards.normal", 1);

        configFile.add("settings.defaults.webhooks.clancreate.activate", false);
        configFile.add("settings.defaults.webhooks.clancreate.url", "");
        configFile.add("settings.defaults.webhooks.clancreate.text", "Clan created: %clan_name%");

        // This uses set rather than add, so the note is rewritten on every run and a user edit to
        // it does not last.
        configFile.set("settings.cache.__comment", "Cache for clans and https endpoint");
        configFile.add("settings.cache.activate", true);
        // 43200 seconds is 12 hours.
        configFile.add("settings.cache.expire_renew_time_in_seconds", 43200);
        configFile.add("settings.cache.expiration_policy", "CREATED");
        configFile.add("settings.cache.max_size", 0);
        // 300 seconds is 5 minutes.
        configFile.add("settings.cache.export_interval_seconds", 300);

        configFile.add("settings.kill_death_messages", true);

        // Only a version equal to VERSION_1_0 or VERSION_1_2 enters this step, and both branches
        // end by setting VERSION_1_3.
        if (configFile.get("version").equals(ConfigVersion.VERSION_1_0.getVersion()) ||
                configFile.get("version").equals(ConfigVersion.VERSION_1_2.getVersion())) {
            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aConfig.json is outdated, updating to latest version.");
            // Copies the mysql values only when the old database section exists and databaseConfig
            // is already set. Otherwise the else branch just raises the version and leaves any
            // database section in place.
            if (configFile.contains("database") && databaseConfig != null) {

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §6Starting migration from database settings in config.json into database.json.");

                // All five values are read before the remove below, which drops the whole database
                // subtree.
                Object host = configFile.get("database.mysql.host");
                Object port = configFile.get("database.mysql.port");
                Object database = configFile.get("database.mysql.database");
                Object username = configFile.get("database.mysql.username");
                Object password = configFile.get("database.mysql.password");

                configFile.remove("database");
                configFile.set("version", ConfigVersion.VERSION_1_3.getVersion());
                // The main file is saved right away here, while the later steps only change it in
                // memory.
                configFile.save();

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §7config.json updated starting override into database.json.");

                // These set calls overwrite the defaults that initDefaultDatabaseConfig added, so
                // the old credentials win.
                databaseConfig.set("database.mysql.host", host);
                databaseConfig.set("database.mysql.port", port);
                databaseConfig.set("database.mysql.database", database);
                databaseConfig.set("database.mysql.username", username);
                databaseConfig.set("database.mysql.password", password);
                databaseConfig.save();

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aOverride done. §7The file database.json got updated with old configurations from config.json.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
                configFile.set("version", ConfigVersion.VERSION_1_3.getVersion());
            }
        }

        // From here, versions are compared as numbers. A version that is not a String fails with
        // ClassCastException, and a non-numeric one throws NumberFormatException, which stops the
        // rest of the method.
        if (Double.parseDouble(configFile.get("version")) < Double.parseDouble(ConfigVersion.VERSION_1_4.getVersion())) {

            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aConfig.json is outdated, updating to latest version.");

            // Uses the inventories config ClanSystem already holds. If none is held yet, it loads
            // one from ConfigType.INVENTORIES so the moved keys land in that file.
            FileConfig inventoriesFileConfig = ClanSystem.getInventoriesFileConfig();
            if (inventoriesFileConfig == null) {
                inventoriesFileConfig = ConfigType.INVENTORIES.getFileConfig();
                inventoriesFileConfig.load();
            }

            // The main inventory file_name key gates the whole move. If it is missing, no
            // inventory key is moved even when others exist, and only the version is raised at the
            // end of the step.
            if (configFile.contains("settings.defaults.inventories.main.file_name")) {

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §6Starting migration from inventories settings in config.json into inventories.json.");

                if (configFile.contains("settings.defaults.inventories.main.file_name")) {
                    // Each block copies one key with set, so the moved value replaces any default
                    // already in the inventories file, then deletes the key from the main config.
                    inventoriesFileConfig.set("settings.defaults.inventories.main.file_name",
                            configFile.get("settings.defaults.inventories.main.file_name"));
                    configFile.remove("settings.defaults.inventories.main.file_name");
                }

                if (configFile.contains("settings.defaults.inventories.main.items.clan_members_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.main.items.clan_members_slot",
                            configFile.get("settings.defaults.inventories.main.items.clan_members_slot"));
                    configFile.remove("settings.defaults.inventories.main.items.clan_members_slot");
                }
                if (configFile.contains("settings.defaults.inventories.main.items.tag_change_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.main.items.tag_change_slot",
                            configFile.get("settings.defaults.inventories.main.items.tag_change_slot"));
                    configFile.remove("settings.defaults.inventories.main.items.tag_change_slot");
                }
                if (configFile.contains("settings.defaults.inventories.main.items.settings_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.main.items.settings_slot",
                            configFile.get("settings.defaults.inventories.main.items.settings_slot"));
                    configFile.remove("settings.defaults.inventories.main.items.settings_slot");
                }
                if (configFile.contains("settings.defaults.inventories.main.items.contracts_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.main.items.contracts_slot",
                            configFile.get("settings.defaults.inventories.main.items.contracts_slot"));
                    configFile.remove("settings.defaults.inventories.main.items.contracts_slot");
                }
                if (configFile.contains("settings.defaults.inventories.main.items.contract_rewards_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.main.items.contract_rewards_slot",
                            configFile.get("settings.defaults.inventories.main.items.contract_rewards_slot"));
                    configFile.remove("settings.defaults.inventories.main.items.contract_rewards_slot");
                }

                if (configFile.contains("settings.defaults.inventories.contracts.file_name")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.file_name",
                            configFile.get("settings.defaults.inventories.contracts.file_name"));
                    configFile.remove("settings.defaults.inventories.contracts.file_name");
                }

                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_info_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_info_slot",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_info_slot"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_info_slot");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_slot_1")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_slot_1",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_slot_1"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_slot_1");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_slot_2")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_slot_2",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_slot_2"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_slot_2");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_slot_3")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_slot_3",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_slot_3"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_slot_3");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_contribute_slot_1")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_contribute_slot_1",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_contribute_slot_1"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_contribute_slot_1");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_contribute_slot_2")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_contribute_slot_2",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_contribute_slot_2"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_contribute_slot_2");
                }
                if (configFile.contains("settings.defaults.inventories.contracts.items.contract_contribute_slot_3")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.contracts.items.contract_contribute_slot_3",
                            configFile.get("settings.defaults.inventories.contracts.items.contract_contribute_slot_3"));
                    configFile.remove("settings.defaults.inventories.contracts.items.contract_contribute_slot_3");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.file_name")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.file_name",
                            configFile.get("settings.defaults.inventories.admin_settings.file_name"));
                    configFile.remove("settings.defaults.inventories.admin_settings.file_name");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot",
                            configFile.get("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.friendly_fire.info_slot");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot",
                            configFile.get("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.friendly_fire.button_slot");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated",
                            configFile.get("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.activated");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated",
                            configFile.get("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.friendly_fire.button.name.deactivated");
                }

                if (configFile.contains("settings.defaults.inventories.global.homebutton.name")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.global.homebutton.name",
                            configFile.get("settings.defaults.inventories.global.homebutton.name"));
                    configFile.remove("settings.defaults.inventories.global.homebutton.name");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.base_warp.info_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.base_warp.info_slot",
                            configFile.get("settings.defaults.inventories.admin_settings.items.base_warp.info_slot"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.base_warp.info_slot");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.base_warp.button_slot")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.base_warp.button_slot",
                            configFile.get("settings.defaults.inventories.admin_settings.items.base_warp.button_slot"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.base_warp.button_slot");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.base_warp.button.name.activated")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.base_warp.button.name.activated",
                            configFile.get("settings.defaults.inventories.admin_settings.items.base_warp.button.name.activated"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.base_warp.button.name.activated");
                }

                if (configFile.contains("settings.defaults.inventories.admin_settings.items.base_warp.button.name.deactivated")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.admin_settings.items.base_warp.button.name.deactivated",
                            configFile.get("settings.defaults.inventories.admin_settings.items.base_warp.button.name.deactivated"));
                    configFile.remove("settings.defaults.inventories.admin_settings.items.base_warp.button.name.deactivated");
                }


                if (configFile.contains("settings.defaults.inventories.ranks.file_name")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.ranks.file_name",
                            configFile.get("settings.defaults.inventories.ranks.file_name"));
                    configFile.remove("settings.defaults.inventories.ranks.file_name");
                }

                if (configFile.contains("settings.defaults.inventories.ranks.file_name")) {
                    inventoriesFileConfig.set("settings.defaults.inventories.ranks.file_name",
                            configFile.get("settings.defaults.inventories.ranks.file_name"));
                    configFile.remove("settings.defaults.inventories.ranks.file_name");
                }

                // These keys sit under the top-level inventories node rather than
                // settings.defaults, and they keep the same path in the inventories file.
                if (configFile.contains("inventories.clan_members.inventory.title")) {
                    inventoriesFileConfig.set("inventories.clan_members.inventory.title",
                            configFile.get("inventories.clan_members.inventory.title"));
                    configFile.remove("inventories.clan_members.inventory.title");
                }

                if (configFile.contains("inventories.clan_members.item.name")) {
                    inventoriesFileConfig.set("inventories.clan_members.item.name",
                            configFile.get("inventories.clan_members.item.name"));
                    configFile.remove("inventories.clan_members.item.name");
                }

                if (configFile.contains("inventories.clan_members.item.lore")) {
                    inventoriesFileConfig.set("inventories.clan_members.item.lore",
                            configFile.get("inventories.clan_members.item.lore"));
                    configFile.remove("inventories.clan_members.item.lore");
                }

                // Only the inventories file is saved here. Both old subtrees are then deleted
                // whole, so any key under them that was not copied above is discarded.
                inventoriesFileConfig.save();
                configFile.remove("settings.defaults.inventories");
                configFile.remove("inventories");
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aMigration complete. inventories.json updated with old configurations.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
            }
            // Raised on both branches, so this step runs at most once per file.
            configFile.set("version", ConfigVersion.VERSION_1_4.getVersion());
        }

        // The 1.4 step above may just have set the version that is compared here.
        if (Double.parseDouble(configFile.get("version")) < Double.parseDouble(ConfigVersion.VERSION_1_5.getVersion())) {

            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aConfig.json is outdated, updating to latest version.");

            // The old cached clan path marks the previous http layout. If it is present, plain
            // player and clan paths are written with set, replacing existing values, and the
            // cached path and http port are removed.
            if (configFile.contains("settings.api.http.endpoints.clan.info.cached.path")) {
                configFile.set("settings.api.http.endpoints.player.info.path", "/player/*");
                configFile.set("settings.api.http.endpoints.clan.info.path", "/clan/*");

                if (configFile.contains("settings.api.http.endpoints.clan.info.cached.path")) {
                    configFile.remove("settings.api.http.endpoints.clan.info.cached.path");
                }

                if (configFile.contains("settings.api.http.port")) {
                    configFile.remove("settings.api.http.port");
                }

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aOverride done. §7The file config.json got updated.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
            }
            configFile.set("version", ConfigVersion.VERSION_1_5.getVersion());
        }

        // The contract defaults and the https block are added after the 1.5 step but before the
        // 1.6 step, so the set calls in 1.6 overwrite these fresh defaults with the values moved
        // from the old http keys.
        ArrayList<String> defaultContractTypes = new ArrayList<>();
        defaultContractTypes.add(ContractType.KILL.name());
        defaultContractTypes.add(ContractType.ORE.name());

        // Stores the names KILL and ORE as a list, and add keeps a list the user has already
        // edited.
        configFile.add("settings.contracts.generator.types", defaultContractTypes);
        configFile.add("settings.contracts.generator.__comment", "TYPES AVAILABLE: KILL, ORE");

        configFile.add("settings.api.https.activated", false);
        configFile.add("settings.api.https.port", 6074);
        // generateRandomPassword runs on every call because Java evaluates arguments first, but
        // add stores the new 8-letter value only when no password is present.
        configFile.add("settings.api.https.certificate.password", generateRandomPassword(8));
        configFile.add("settings.api.https.endpoints.clan.info.path", "/clan/*");
        configFile.add("settings.api.https.endpoints.player.info.path", "/player/*");

        // As with the certificate password, an 8-letter token is generated each time but stored
        // only if the key is missing.
        configFile.add("settings.api.auth.bearer", generateRandomPassword(8));

        // Moves the old http settings into the https block that was just added.
        if (Double.parseDouble(configFile.get("version")) < Double.parseDouble(ConfigVersion.VERSION_1_6.getVersion())) {

            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aConfig.json is outdated, updating to latest version.");

            if (configFile.contains("settings.api.http")) {

                // Each http value that is present is copied into https with set, replacing the
                // default from above, and then removed. Absent values leave the https defaults as
                // they are.
                if (configFile.contains("settings.api.http.activated")) {
                    configFile.set("settings.api.https.activated", configFile.get("settings.api.http.activated"));
                    configFile.remove("settings.api.http.activated");
                }

                if (configFile.contains("settings.api.http.endpoints.player.info.path")) {
                    configFile.set("settings.api.https.endpoints.player.info.path", configFile.get("settings.api.http.endpoints.player.info.path"));
                    configFile.remove("settings.api.http.endpoints.player.info.path");
                }

                if (configFile.contains("settings.api.http.endpoints.clan.info.path")) {

                    configFile.set("settings.api.https.endpoints.clan.info.path", configFile.get("settings.api.http.endpoints.clan.info.path"));
                    configFile.remove("settings.api.http.endpoints.clan.info.path");
                }



                // Removes the http nodes from the deepest level upward, ending with
                // settings.api.http itself, which also drops anything still left under it.
                configFile.remove("settings.api.http.endpoints.player.info");
                configFile.remove("settings.api.http.endpoints.player");
                configFile.remove("settings.api.http.endpoints.clan.info");
                configFile.remove("settings.api.http.endpoints.clan");
                configFile.remove("settings.api.http.endpoints");
                configFile.remove("settings.api.http");

                configFile.add("settings.api.https.activated", false);

                // Also drops any settings.database section found in the main config.
                if (configFile.contains("settings.database")) {
                    configFile.remove("settings.database");
                }

                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aOverride done. §7The file config.json got updated.");
            } else {
                Bukkit.getConsoleSender().sendMessage("§6[ClanSystem] §aNothing found. Updated to latest version.");
            }
            // Raised on both branches, like the earlier steps.
            configFile.set("version", ConfigVersion.VERSION_1_6.getVersion());
        }

    }

    /**
     * Loads the file from ConfigType.DATABASE, adds any missing version, mysql, redis and type
     * defaults, and saves it. Existing values are kept because each is written with add. It sets
     * both static fields, so it has to run before getDatabaseConfig, getLastDatabaseVersion or the
     * 1.3 migration rely on them.
     */
    public static void initDefaultDatabaseConfig() {
        databaseConfig = ConfigType.DATABASE.getFileConfig();
        databaseConfig.load();
        // the latest version is the last entry of the enum
        lastDatabaseVersion = DatabaseConfigVersion.values()[DatabaseConfigVersion.values().length - 1].getVersion();
        // Because this uses add, an existing file keeps its stored version even if it is older
        // than lastDatabaseVersion, and nothing here migrates this file.
        databaseConfig.add("version", lastDatabaseVersion);

        databaseConfig.add("database.mysql.host", "localhost");
        // The mysql port is stored as the string "3306", while the redis port and database index
        // are integers.
        databaseConfig.add("database.mysql.port", "3306");
        databaseConfig.add("database.mysql.database", "database");
        databaseConfig.add("database.mysql.username", "username");
        databaseConfig.add("database.mysql.password", "password");

        databaseConfig.add("database.redis.enabled", false);
        databaseConfig.add("database.redis.host", "localhost");
        databaseConfig.add("database.redis.port", 6379);
        databaseConfig.add("database.redis.password", "");
        databaseConfig.add("database.redis.database", 0);

        databaseConfig.add("database.type", "mysql");


        // Writes the loaded values together with any added defaults back to the file.
        databaseConfig.save();
    }

    /**
     * Returns the same object as the public field, or null before initDefaultDatabaseConfig.
     */
    public static FileConfig getDatabaseConfig() {
        return databaseConfig;
    }

    /**
     * Null until initDefaultDatabaseConfig has run.
     */
    public static String getLastDatabaseVersion() {
        return lastDatabaseVersion;
    }
}
