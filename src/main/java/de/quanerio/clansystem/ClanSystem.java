/*
 * The plug-in's entry point. onEnable loads and seeds five JSON config files, picks SQLite or
 * MySQL, builds the shared managers, loads six YAML inventory views, and registers listeners, the
 * command and optional hooks. The main config loads first because the language file name comes
 * from it, and inventories.json must load before any inventory path is built. All shared state
 * lives in static fields that onEnable assigns and other code reads through static getters. Before
 * enable, or after a failed startup, the managers built past the failure check are null. onDisable
 * shuts down in reverse and null-checks what may never have been built.
 */
package de.quanerio.clansystem;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings.ClanAdminSettingsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.alliances.ClanAlliancesScrollInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards.ClanContractsRewardsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contracts.ClanContractsInventoryListener;
import de.quanerio.clansystem.commands.clan.subcommands.gui.listener.ClanInventoryClickListener;
import de.quanerio.clansystem.commands.clan.subcommands.savei.listener.RecoverInventoryChestOpenListener;
import de.quanerio.clansystem.commands.clan.subcommands.savei.listener.SaveInventoryChestCloseListener;
import de.quanerio.clansystem.listener.PlayerDamagePlayer;
import de.quanerio.clansystem.listener.PlayerJoinListener;
import de.quanerio.clansystem.listener.PlayerKillPlayer;
import de.quanerio.clansystem.listener.contracts.KillContributionListener;
import de.quanerio.clansystem.listener.contracts.OreContributionListener;
import de.quanerio.clansystem.listener.contracts.PotionThrowContributionListener;
import de.quanerio.clansystem.utils.api.clan.alliance.manager.AllianceInviteManager;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContributionManager;
import de.quanerio.clansystem.utils.api.clan.contracts.scheduler.ContractScheduler;
import de.quanerio.clansystem.utils.api.clan.invite.manager.InviteManager;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInputListener;
import de.quanerio.clansystem.utils.api.placeholderapi.PlaceHolders;
import de.quanerio.clansystem.utils.api.rest.routes.security.RateLimitedHandler;
import de.quanerio.clansystem.utils.cache.Cache;
import de.quanerio.clansystem.utils.cache.clans.ClanCacheManager;
import de.quanerio.clansystem.utils.certificates.CertificateManager;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.config.defaults.DefaultCommandConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultContributionExtraRewardConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultInventoriesConfig;
import de.quanerio.clansystem.utils.config.defaults.DefaultLanguageConfig;
import de.quanerio.clansystem.utils.config.types.ConfigType;
import de.quanerio.clansystem.utils.config.versions.ConfigVersion;
import de.quanerio.clansystem.utils.config.versions.InventoriesConfigVersion;
import de.quanerio.clansystem.utils.config.versions.LanguageConfigVersion;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;
import de.quanerio.clansystem.utils.mysql.DatabaseManager;
import de.quanerio.clansystem.utils.mysql.MysqlManager;
import de.quanerio.clansystem.utils.mysql.SqliteManager;
import de.quanerio.clansystem.utils.scheduler.SchedulerAdapter;

import java.io.File;

import net.jodah.expiringmap.ExpirationPolicy;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the plug-in: loads the config files, connects the database, builds the managers and
 * registers the listeners and the /clan command. The managers are reached through static getters.
 */
public class ClanSystem extends JavaPlugin {

    /**
     * Assigned first in onEnable because getInvPath reaches the data folder through getInstance.
     */
    private static ClanSystem instance;

    /**
     * Overwritten from settings.debug on each enable; until then it keeps this default. It is read
     * both directly and through isDebugMode.
     */
    public static boolean debugMode = false;
    /**
     * Overwritten from settings.cache.activate on each enable and read both directly and through
     * isCacheActive().
     */
    public static boolean isCacheActive = true;
    /**
     * Comes from settings.cache.max_size, and any value of 0 or below becomes 10000. Being an
     * instance field, it is reached through getInstance().getMaxCacheSize().
     */
    public int maxCacheSize;

    /**
     * Set from outside through setStartupFailed and checked only once in onEnable, right after the
     * database and Cache are built. A failure flagged after that point does not stop the enable.
     */
    private static boolean startupFailed = false;
    private static String startupFailedReason;

    private static FileConfig fileConfig;
    private static FileConfig commandFileConfig;
    private static FileConfig inventoriesFileConfig;
    private static FileConfig languageFileConfig;
    private static FileConfig contributionExtraRewardFileConfig;

    private static DatabaseManager databaseManager;
    private static Cache cache;
    private static ClanCacheManager clanCacheManager;
    private static InviteManager clanInviteManager;
    private static AllianceInviteManager clanAllianceInviteManager;
    private static ContributionManager contributionManager;
    private static ContractScheduler contractScheduler;
    private static RateLimitedHandler rateLimitedHandler;
    /**
     * Final and built when the class loads, so unlike the other managers it exists even before
     * onEnable.
     */
    private static final SchedulerAdapter schedulerAdapter = new SchedulerAdapter();
    private static LoggerContext loggerContext;

    /**
     * Stays null when Vault is absent or no Economy provider is registered, so callers of getEcon
     * must handle null.
     */
    private Economy econ;

    /**
     * Each of the six inventory fields is null when its YAML file does not exist, and it changes
     * only when its reload method runs.
     */
    private static FileConfiguration mainInventoryData;
    private static FileConfiguration membersInventoryData;
    private static FileConfiguration rankManagementInventoryData;
    private static FileConfiguration adminSettingsInventoryData;
    private static FileConfiguration contractsInventoryData;
    private static FileConfiguration contractsRewardsInventoryData;

    @Override
    public void onEnable() {
        instance = this;
        // Cleared so that a failure flagged during an earlier enable does not abort this one.
        startupFailed = false;
        getDataFolder().mkdirs();

        // ConfigType reads the data folder when first touched, so it is used only from here on.
        fileConfig = ConfigType.NORMAL.getFileConfig();
        // Each config follows the same load, seed, save order. load reads what is on disk,
        // generateDefaultValues adds only missing keys (add keeps existing values), and save
        // writes the merged result back.
        fileConfig.load();
        // The database file must exist before generateDefaultValues so old database keys can move.
        DefaultConfig.initDefaultDatabaseConfig();
        new DefaultConfig().generateDefaultValues();
        fileConfig.save();

        commandFileConfig = ConfigType.COMMAND.getFileConfig();
        commandFileConfig.load();
        new DefaultCommandConfig().generateDefaultValues();
        commandFileConfig.save();

        inventoriesFileConfig = ConfigType.INVENTORIES.getFileConfig();
        inventoriesFileConfig.load();
        new DefaultInventoriesConfig().generateDefaultValues();
        inventoriesFileConfig.save();

        new File(getDataFolder(), "languages").mkdirs();
        // The file name follows settings.locale; for example, "de_DE" gives languages/de_DE.json
        // and a missing key gives en_US.json. This is why the main config must be loaded and
        // seeded before this line.
        languageFileConfig = FileConfig.builder(getDataFolder() + "/languages/" + fileConfig.getOrElse("settings.locale", "en_US") + ".json").sync().build();
        languageFileConfig.load();
        new DefaultLanguageConfig().generateDefaultValues();
        languageFileConfig.save();

        contributionExtraRewardFileConfig = FileConfig.builder(getDataFolder() + "/contribution_extra_rewards.json").sync().build();
        contributionExtraRewardFileConfig.load();
        new DefaultContributionExtraRewardConfig().generateDefaultValues();
        contributionExtraRewardFileConfig.save();

        // Read only after the defaults were generated and saved, so the fallbacks here apply only
        // if a key is still absent.
        debugMode = fileConfig.getOrElse("settings.debug", false);
        isCacheActive = fileConfig.getOrElse("settings.cache.activate", true);
        maxCacheSize = fileConfig.getOrElse("settings.cache.max_size", 0);
        // 0 or below means no size was chosen, as on reload.
        if (maxCacheSize <= 0) maxCacheSize = 10000;

        // A new context is built on every enable, and onDisable stops it.
        loggerContext = createLoggerContext();

        String databaseType = DefaultConfig.getDatabaseConfig().getOrElse("database.type", "mysql");
        // Only "sqlite", in any case, selects SqliteManager; anything else, including a missing
        // key, gives MySQL. For example, "SQLite" gives SQLite, while "postgres" gives MySQL.
        databaseManager = databaseType.equalsIgnoreCase("sqlite") ? new SqliteManager() : new MysqlManager();
        databaseManager.connect();
        // Tables are created only on a live connection. A failed connection only logs a critical
        // message, and startup goes on unless startupFailed was set.
        if (databaseManager.isConnected()) {
            databaseManager.createTables();
        } else {
            new LogMessage(LogType.CRITICAL).setText("§cThe " + databaseType + " database is not connected, check database.json.").send();
        }

        cache = new Cache();
        // Bukkit's disablePlugin calls onDisable, which is why onDisable null-checks the managers
        // that this early return leaves unset.
        if (startupFailed) {
            new LogMessage(LogType.CRITICAL).setText("Startup failed: " + startupFailedReason).send();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        clanCacheManager = new ClanCacheManager(this);

        clanInviteManager = new InviteManager();
        clanAllianceInviteManager = new AllianceInviteManager();

        contributionManager = new ContributionManager();
        contractScheduler = new ContractScheduler();
        // Started here and stopped in onDisable, so it runs for exactly as long as the plug-in is
        // enabled.
        contractScheduler.startScheduler();

        rateLimitedHandler = new RateLimitedHandler();

        // Copying runs before the reloads so that a freshly copied default file is found instead
        // of yielding null.
        copyInventoryFiles();
        reloadMainInventoryData();
        reloadMembersInventoryData();
        reloadRankManagementInventoryData();
        reloadAdminSettingsInventoryData();
        reloadContractsInventoryData();
        reloadContractsRewardsInventoryData();

        // Listeners are registered only after every manager and inventory view is assigned, so an
        // event handled right after registration finds these fields set.
        for (Listener listener : new Listener[]{
                new PlayerJoinListener(), new PlayerDamagePlayer(), new PlayerKillPlayer(),
                new KillContributionListener(), new OreContributionListener(), new PotionThrowContributionListener(),
                new ChatTextInputListener(), new ClanInventoryClickListener(),
                new ClanMembersScrollInventoryListener(), new ClanAlliancesScrollInventoryListener(),
                new ClanContractsInventoryListener(), new ClanContractsRewardsInventoryListener(),
                new ClanAdminSettingsInventoryListener(),
                new SaveInventoryChestCloseListener(), new RecoverInventoryChestOpenListener()}) {
            Bukkit.getPluginManager().registerEvents(listener, this);
        }

        // The plug-in name is the fallback prefix for the command.
        Bukkit.getCommandMap().register(getName(), new ClanCommand());

        // Vault is optional; without it, or without a provider, econ stays null.
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (provider != null) econ = provider.getProvider();
        }

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceHolders(this).register();
        }

        // Boolean.TRUE.equals turns a missing or non-boolean value into false, so the HTTPS server
        // starts only when the setting is explicitly true.
        if (Boolean.TRUE.equals(ConfigPath.DEFAULTS_API_HTTPS_ACTIVATED.getOrElse(false))) {
            CertificateManager.startServer();
        }

        new LogMessage(LogType.INFO).setText("§aClanSystem enabled.").send();
    }

    @Override
    public void onDisable() {
        // Pending tasks are cancelled first so none of them runs while the managers and database
        // are shutting down.
        Bukkit.getScheduler().cancelTasks(this);
        if (contractScheduler != null) contractScheduler.stopScheduler();
        CertificateManager.stopServer();
        // The clan cache is exported before the database disconnects, because the export writes
        // cached clan data back to the database.
        if (clanCacheManager != null) clanCacheManager.exportAll();
        if (databaseManager != null) databaseManager.disconnect();
        if (loggerContext != null) loggerContext.stop();
    }

    /**
     * Writes the file log to logs/clansystem.log in the data folder; LogMessage decides what reaches
     * it, so every level is let through here.
     */
    private LoggerContext createLoggerContext() {
        // A context of its own, separate from the server's logging, so this file log has its own
        // appender and level.
        LoggerContext context = new LoggerContext();
        context.setName("ClanSystem");
        // A context built by hand has no MDC adapter, and without one every append fails.
        context.setMDCAdapter(new ch.qos.logback.classic.util.LogbackMDCAdapter());

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // %logger{0} prints only the last segment of the logger name, giving lines such as "[INFO]
        // ClanSystem: text" after the timestamp.
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level] %logger{0}: %msg%n");
        // The encoder must be started before the appender that uses it; starting the appender
        // opens the log file.
        encoder.start();

        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(context);
        appender.setFile(getDataFolder() + "/logs/clansystem.log");
        appender.setEncoder(encoder);
        appender.start();

        ch.qos.logback.classic.Logger root = context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.DEBUG);
        root.addAppender(appender);
        return context;
    }

    /**
     * Copies the shipped inventory views into the data folder where a configured file is missing.
     */
    private void copyInventoryFiles() {
        // Each path is the data folder plus inventories/saver/ plus the file name from
        // inventories.json. For example, the name "main" gives .../inventories/saver/main.yaml,
        // looked up in the jar as inventories/saver/main.yaml.
        for (String path : new String[]{getMainInvPath(), getMembersInvPath(), getRankManagementInvPath(),
                getAdminSettingsInvPath(), getContractsInvPath(), getContractsRewardsInvPath()}) {
            File file = new File(path);
            String resource = "inventories/saver/" + file.getName();
            // A file is copied only when the jar has a resource of the same name. A custom name
            // with no shipped resource stays missing, and its data loads as null.
            if (!file.exists() && getResource(resource) != null) saveResource(resource, false);
        }
    }

    private static String getInvPath(InventoriesConfigPath fileNamePath) {
        // inventoriesFileConfig must already be loaded, so this works only after onEnable reached
        // it. A missing key gives the empty name and a path ending in "/inventories/saver/.yaml".
        return getInstance().getDataFolder() + "/inventories/saver/" + inventoriesFileConfig.getOrElse(fileNamePath.getPath(), "") + ".yaml";
    }

    /**
     * Null when the file does not exist, which the views report as corrupt data.
     */
    private static FileConfiguration loadInventoryData(String path) {
        File file = new File(path);
        // Reads the file from disk on every call and returns a new object each time.
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : null;
    }

    /**
     * Has an effect on startup only when called before onEnable reaches its failure check.
     */
    public static void setStartupFailed(boolean failed, String reason) {
        startupFailed = failed;
        startupFailedReason = reason;
    }

    public static ClanSystem getInstance() {
        return instance;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isCacheActive() {
        return isCacheActive;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public Economy getEcon() {
        return econ;
    }

    public static ExpirationPolicy getExpirationPolicy() {
        // valueOf is case-sensitive and throws IllegalArgumentException for any other name.
        // "ACCESSED" works, but "created" throws.
        return ExpirationPolicy.valueOf(fileConfig.getOrElse("settings.cache.expiration_policy", "CREATED"));
    }

    public static String getLastConfigVersion() {
        // The last constant is the newest because the version enums are declared from oldest to
        // newest; for InventoriesConfigVersion this gives "1.1".
        return ConfigVersion.values()[ConfigVersion.values().length - 1].getVersion();
    }

    public static String getLastLanguageConfigVersion() {
        return LanguageConfigVersion.values()[LanguageConfigVersion.values().length - 1].getVersion();
    }

    public static String getLastInventoriesConfigVersion() {
        return InventoriesConfigVersion.values()[InventoriesConfigVersion.values().length - 1].getVersion();
    }

    public static FileConfig getFileConfig() {
        return fileConfig;
    }

    public static FileConfig getCommandFileConfig() {
        return commandFileConfig;
    }

    public static FileConfig getInventoriesFileConfig() {
        return inventoriesFileConfig;
    }

    public static FileConfig getLanguageFileConfig() {
        return languageFileConfig;
    }

    public static FileConfig getContributionExtraRewardFileConfig() {
        return contributionExtraRewardFileConfig;
    }

    public static DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public static Cache getCache() {
        return cache;
    }

    public static ClanCacheManager getClanCacheManager() {
        return clanCacheManager;
    }

    public static InviteManager getClanInviteManager() {
        return clanInviteManager;
    }

    public static AllianceInviteManager getClanAllianceInviteManager() {
        return clanAllianceInviteManager;
    }

    public static ContributionManager getContributionManager() {
        return contributionManager;
    }

    public static RateLimitedHandler getRateLimitedHandler() {
        return rateLimitedHandler;
    }

    public static SchedulerAdapter getSchedulerAdapter() {
        return schedulerAdapter;
    }

    public static LoggerContext getLoggerContext() {
        return loggerContext;
    }

    public static String getMainInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_MAIN_FILE_NAME);
    }

    /**
     * Builds a new File on each call, so it follows the current file name in inventories.json.
     */
    public static File getMainInventoryFile() {
        return new File(getMainInvPath());
    }

    public static FileConfiguration getMainInventoryData() {
        return mainInventoryData;
    }

    public static void reloadMainInventoryData() {
        mainInventoryData = loadInventoryData(getMainInvPath());
    }

    public static String getMembersInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_CLAN_MEMBERS_FILE_NAME);
    }

    /**
     * Re-reads the file on every call, so edits on disk show without a restart. The plain getters
     * return whatever the last reload stored.
     */
    public static FileConfiguration getMembersInventoryDataWithReload() {
        reloadMembersInventoryData();
        return membersInventoryData;
    }

    public static void reloadMembersInventoryData() {
        membersInventoryData = loadInventoryData(getMembersInvPath());
    }

    public static String getRankManagementInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_RANK_MANAGEMENT_FILE_NAME);
    }

    public static FileConfiguration getRankManagementInventoryData() {
        return rankManagementInventoryData;
    }

    public static FileConfiguration getRankManagementInventoryDataWithReload() {
        reloadRankManagementInventoryData();
        return rankManagementInventoryData;
    }

    public static void reloadRankManagementInventoryData() {
        rankManagementInventoryData = loadInventoryData(getRankManagementInvPath());
    }

    public static String getAdminSettingsInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_FILE_NAME);
    }

    public static FileConfiguration getAdminSettingsInventoryData() {
        return adminSettingsInventoryData;
    }

    public static void reloadAdminSettingsInventoryData() {
        adminSettingsInventoryData = loadInventoryData(getAdminSettingsInvPath());
    }

    public static String getContractsInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_FILE_NAME);
    }

    public static File getContractsInventoryFile() {
        return new File(getContractsInvPath());
    }

    public static FileConfiguration getContractsInventoryData() {
        return contractsInventoryData;
    }

    public static FileConfiguration getContractsInventoryDataWithReload() {
        reloadContractsInventoryData();
        return contractsInventoryData;
    }

    public static void reloadContractsInventoryData() {
        contractsInventoryData = loadInventoryData(getContractsInvPath());
    }

    public static String getContractsRewardsInvPath() {
        return getInvPath(InventoriesConfigPath.DEFAULTS_INVENTORY_CONTRACTS_REWARDS_FILE_NAME);
    }

    public static File getContractsRewardsInventoryFile() {
        return new File(getContractsRewardsInvPath());
    }

    public static FileConfiguration getContractsRewardsInventoryData() {
        return contractsRewardsInventoryData;
    }

    public static FileConfiguration getContractsRewardsInventoryDataWithReload() {
        reloadContractsRewardsInventoryData();
        return contractsRewardsInventoryData;
    }

    public static void reloadContractsRewardsInventoryData() {
        contractsRewardsInventoryData = loadInventoryData(getContractsRewardsInvPath());
    }
}
