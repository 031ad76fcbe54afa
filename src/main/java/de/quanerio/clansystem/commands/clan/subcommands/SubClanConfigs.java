/*
 * Handles the configs branch of the clan command: when "reload" is the second argument, it
 * re-reads each plugin config file from disk, generates default values, saves the file, and then
 * refreshes the inventory YAML files. Before refreshing an inventory file that is missing, it
 * downloads the file first if its name is known. reloadAllConfigs runs the steps in a fixed order.
 * Each step catches its own exceptions and reports them to the sender, so one broken file does not
 * stop the rest. Among the config steps, only the main one copies new values into ClanSystem's
 * static fields; the others compare one sample key and report the difference in debug broadcasts.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.config.defaults.DefaultCommandConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultContributionExtraRewardConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultInventoriesConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultLanguageConfig;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class SubClanConfigs implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {
        // args[1] is read next, so anything shorter than two entries gets the usage text instead
        // of an ArrayIndexOutOfBoundsException.
        if (args.length < 2) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_USAGE).translateAlternateColorCodes().send();
            return;
        }

        String subCommand = args[1];

        // The match ignores case, so "RELOAD" works as well, and any arguments after args[1] are
        // ignored.
        if (subCommand.equalsIgnoreCase("reload")) {
            reloadAllConfigs(sender);
        } else {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_UNKNOWN_SUBCOMMAND).translateAlternateColorCodes().send();
        }
    }

    private void reloadAllConfigs(CommandSender sender) {
        try {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_RELOADING).translateAlternateColorCodes().send();

            // Reload each config file with individual change detection
            reloadMainConfig(sender);
            reloadCommandConfig(sender);
            reloadInventoriesConfig(sender);
            reloadLanguageConfig(sender);
            reloadContributionExtraRewardsConfig(sender);
            reloadInventoryFiles(sender);

            // Every step catches its own exceptions, so this success message is still sent after a
            // step has reported its own error; the catch below only sees exceptions thrown outside
            // those steps.
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_SUCCESS).translateAlternateColorCodes().send();

        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                // broadcastMessage reaches every online player, not just the sender, and the stack
                // trace is printed only in debug mode.
                Bukkit.broadcastMessage("§cDEBUG §8| §7Error reloading configs: " + e.getMessage());
                e.printStackTrace();
            }

            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Reads the three runtime settings held in ClanSystem, reloads the main config, and writes the
     * new values back into those fields only when at least one of them differs.
     */
    private void reloadMainConfig(CommandSender sender) {
        try {
            // Store current values to compare
            boolean oldDebugMode = ClanSystem.debugMode;
            boolean oldCacheActive = ClanSystem.isCacheActive;
            int oldMaxCacheSize = ClanSystem.getInstance().maxCacheSize;

            // Load current config
            ClanSystem.getFileConfig().load();

            // Generate default values
            new DefaultConfig().generateDefaultValues();
            // Saving after the defaults step writes the merged contents back to the file on disk.
            ClanSystem.getFileConfig().save();

            // Get new values
            boolean newDebugMode = ClanSystem.getFileConfig().get("settings.debug");
            boolean newCacheActive = ClanSystem.getFileConfig().get("settings.cache.activate");
            // A missing key falls back to 0, which the check below turns into 10000.
            int newMaxCacheSize = ClanSystem.getFileConfig().getOrElse("settings.cache.max_size", 0);

            // Fallback if max cache size is invalid
            if (newMaxCacheSize <= 0 || newMaxCacheSize >= Integer.MAX_VALUE) {
                newMaxCacheSize = 10000;
            }

            // Check if anything changed
            boolean debugChanged = oldDebugMode != newDebugMode;
            boolean cacheActiveChanged = oldCacheActive != newCacheActive;
            boolean maxCacheSizeChanged = oldMaxCacheSize != newMaxCacheSize;

            // When nothing differs, the fields already hold these values, so skipping the
            // assignment changes only which debug message is printed.
            if (debugChanged || cacheActiveChanged || maxCacheSizeChanged) {
                // Update static values
                ClanSystem.debugMode = newDebugMode;
                ClanSystem.isCacheActive = newCacheActive;
                ClanSystem.getInstance().maxCacheSize = newMaxCacheSize;

                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Main config reloaded (changes detected)");
                    if (debugChanged) Bukkit.broadcastMessage("§cDEBUG §8| §7  - Debug mode: " + oldDebugMode + " → " + newDebugMode);
                    if (cacheActiveChanged) Bukkit.broadcastMessage("§cDEBUG §8| §7  - Cache active: " + oldCacheActive + " → " + newCacheActive);
                    if (maxCacheSizeChanged) Bukkit.broadcastMessage("§cDEBUG §8| §7  - Max cache size: " + oldMaxCacheSize + " → " + newMaxCacheSize);
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §6⏭ §7Main config skipped (no changes detected)");
                }
            }

        } catch (Exception e) {
            // This error reaches only the sender, and reloadAllConfigs continues with the next
            // file.
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_MAIN_CONFIG_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Re-reads the command config and compares the clan command name (default "clan") before and
     * after; a change is reported only in debug output and is not acted on further here.
     */
    private void reloadCommandConfig(CommandSender sender) {
        try {
            // Store current clan command value to compare
            String currentClanCommand = ClanSystem.getCommandFileConfig().getOrElse("commands.clan.command", "clan");

            // Load current config
            ClanSystem.getCommandFileConfig().load();

            // Generate default values
            new DefaultCommandConfig().generateDefaultValues();
            ClanSystem.getCommandFileConfig().save();

            // Get new clan command value
            String newClanCommand = ClanSystem.getCommandFileConfig().getOrElse("commands.clan.command", "clan");

            // For example, "clan" in memory and "guild" on disk produces the debug line "clan →
            // guild".
            if (!currentClanCommand.equals(newClanCommand)) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Command config reloaded (changes detected)");
                    Bukkit.broadcastMessage("§cDEBUG §8| §7  - Clan command: " + currentClanCommand + " → " + newClanCommand);
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §6⏭ §7Command config skipped (no changes detected)");
                }
            }

        } catch (Exception e) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_COMMAND_CONFIG_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Same pattern for the inventories config, with the main inventory file name (default
     * "main_inventory") as the sample value.
     */
    private void reloadInventoriesConfig(CommandSender sender) {
        try {
            // Store current main inventory file name to compare
            String currentMainFileName = ClanSystem.getInventoriesFileConfig().getOrElse("inventories.main.file_name", "main_inventory");

            // Load current config
            ClanSystem.getInventoriesFileConfig().load();

            // Generate default values
            new DefaultInventoriesConfig().generateDefaultValues();
            ClanSystem.getInventoriesFileConfig().save();

            // Get new main inventory file name
            String newMainFileName = ClanSystem.getInventoriesFileConfig().getOrElse("inventories.main.file_name", "main_inventory");

            // Only this one key is compared, so edits to other keys still take effect through
            // load() but are logged as skipped.
            if (!currentMainFileName.equals(newMainFileName)) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Inventories config reloaded (changes detected)");
                    Bukkit.broadcastMessage("§cDEBUG §8| §7  - Main file name: " + currentMainFileName + " → " + newMainFileName);
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §6⏭ §7Inventories config skipped (no changes detected)");
                }
            }

        } catch (Exception e) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_INVENTORIES_CONFIG_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Same pattern for the language file, with a single message entry as the one sample value.
     */
    private void reloadLanguageConfig(CommandSender sender) {
        try {
            // Store one language value to compare
            String currentLanguage = ClanSystem.getLanguageFileConfig().getOrElse("general.database_not_connected", "");

            // Load current config
            ClanSystem.getLanguageFileConfig().load();

            // Generate default values
            new DefaultLanguageConfig().generateDefaultValues();
            ClanSystem.getLanguageFileConfig().save();

            // Get new language value to check for changes
            String newLanguage = ClanSystem.getLanguageFileConfig().getOrElse("general.database_not_connected", "");

            // Changes to any other message text are still loaded but are reported as skipped.
            if (!currentLanguage.equals(newLanguage)) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Language config reloaded (changes detected)");
                    Bukkit.broadcastMessage("§cDEBUG §8| §7  - Language: " + currentLanguage + " → " + newLanguage);
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §6⏭ §7Language config skipped (no changes detected)");
                }
            }

        } catch (Exception e) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_LANGUAGE_CONFIG_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Same pattern for the contribution extra reward file, comparing rewards.activate with a
     * default of false.
     */
    private void reloadContributionExtraRewardsConfig(CommandSender sender) {
        try {
            // Store current contribution rewards activation status to compare
            boolean currentRewardsActive = ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.activate", false);

            // Load current config
            ClanSystem.getContributionExtraRewardFileConfig().load();

            // Generate default values
            new DefaultContributionExtraRewardConfig().generateDefaultValues();
            ClanSystem.getContributionExtraRewardFileConfig().save();

            // Get new contribution rewards activation status
            boolean newRewardsActive = ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.activate", false);

            // For example, switching from false to true logs "Rewards active: false → true".
            if (currentRewardsActive != newRewardsActive) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Contribution extra rewards config reloaded (changes detected)");
                    Bukkit.broadcastMessage("§cDEBUG §8| §7  - Rewards active: " + currentRewardsActive + " → " + newRewardsActive);
                }
            } else {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §6⏭ §7Contribution extra rewards config skipped (no changes detected)");
                }
            }

        } catch (Exception e) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_CONTRIBUTION_CONFIG_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    private void reloadInventoryFiles(CommandSender sender) {
        // reloadInventoryFile catches its own exceptions, so this catch only sees failures from
        // the path getters evaluated here.
        try {
            // Reload main inventory
            reloadInventoryFile("Main inventory", ClanSystem.getMainInvPath(), () -> ClanSystem.reloadMainInventoryData());

            // Reload admin settings inventory
            reloadInventoryFile("Admin settings inventory", ClanSystem.getAdminSettingsInvPath(), () -> ClanSystem.reloadAdminSettingsInventoryData());

            // Reload rank management inventory
            reloadInventoryFile("Rank management inventory", ClanSystem.getRankManagementInvPath(), () -> ClanSystem.reloadRankManagementInventoryData());

            // Reload contracts inventory
            reloadInventoryFile("Contracts inventory", ClanSystem.getContractsInvPath(), () -> ClanSystem.reloadContractsInventoryData());

            // Reload contracts rewards inventory
            reloadInventoryFile("Contracts rewards inventory", ClanSystem.getContractsRewardsInvPath(), () -> ClanSystem.reloadContractsRewardsInventoryData());

            // Reload members inventory
            reloadInventoryFile("Members inventory", ClanSystem.getMembersInvPath(), () -> ClanSystem.reloadMembersInventoryData());

        } catch (Exception e) {
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CONFIGS_INVENTORY_FILES_ERROR)
                    .replace("%error%", e.getMessage())
                    .translateAlternateColorCodes()
                    .send();
        }
    }

    /**
     * Makes sure the file exists, downloading it first if the name is known, and then runs
     * reloadAction; every error here becomes a debug broadcast only, and nothing is sent to the
     * command sender.
     */
    private void reloadInventoryFile(String name, String filePath, Runnable reloadAction) {
        try {
            File file = new File(filePath);

            // Check if file exists
            if (!file.exists()) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §4⚠ §c" + name + " file not found: " + filePath);
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7Creating missing file with default values...");
                }

                String fileName = file.getName();
                String downloadUrl = null;

                // Determine download URL based on file name
                switch (fileName) {
                    case "main_inventory.yaml":
                        downloadUrl = "https://downloads.example/inventories/main_inventory.yaml";
                        break;
                    case "admin_settings_inventory.yaml":
                        downloadUrl = "https://downloads.example/inventories/admin_settings_inventory.yaml";
                        break;
                    case "member_management.yaml":
                        downloadUrl = "https://downloads.example/inventories/member_management.yaml";
                        break;
                    case "contract_inventory.yaml":
                        downloadUrl = "https://downloads.example/inventories/contract_inventory.yaml";
                        break;
                    case "clan_rewards.yaml":
                        downloadUrl = "https://downloads.example/inventories/clan_rewards.yaml";
                        break;
                    default:
                        if (ClanSystem.isDebugMode()) {
                            Bukkit.broadcastMessage("§cDEBUG §8| §4✗ §cUnknown inventory file: " + fileName);
                        }
                        // An unrecognized missing file returns before reloadAction, so that
                        // inventory's data is not reloaded in this pass.
                        return;
                }

                // Download the missing file
                downloadInventory(downloadUrl, file);

                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7" + name + " file created successfully");
                }
            }

            // Reload the YAML data
            reloadAction.run();
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7" + name + " YAML reloaded");

        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §4✗ §cError reloading " + name + ": " + e.getMessage());
        }
    }

    /**
     * Streams the resource at urlLink into file, overwriting it; any failure prints a stack trace
     * and an optional debug message and is not rethrown to the caller.
     */
    private void downloadInventory(String urlLink, File file) {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try {
            URL url = new URL(urlLink);
            in = new BufferedInputStream(url.openStream());
            fout = new FileOutputStream(file);

            final byte[] data = new byte[4096];
            int count;
            // read returns -1 at end of stream, and only count bytes are written because the last
            // chunk may be partial; for example, a 10000-byte file is written as 4096, 4096 and
            // 1808 bytes.
            while ((count = in.read(data, 0, 4096)) != -1) {
                fout.write(data, 0, count);
            }

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §a✓ §7File " + file.getName() + " downloaded successfully");
            }
        } catch (Exception e) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §4✗ §cFailed to download " + file.getName() + ": " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close on the input still lets the
            // output close; the null checks cover failures before a stream was opened.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
