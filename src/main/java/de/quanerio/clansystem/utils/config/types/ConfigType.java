package de.quanerio.clansystem.utils.config.types;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;

/**
 * Each constant's FileConfig is created when the enum class initialises, so
 * ClanSystem.getInstance() must already return the plugin with its data folder before ConfigType
 * is first touched.
 */
public enum ConfigType {
    NORMAL("normal", FileConfig.of(ClanSystem.getInstance().getDataFolder() + "/config.json")),
    COMMAND("command", FileConfig.of(ClanSystem.getInstance().getDataFolder() + "/commands.json")),
    // Written synchronously: the config.json migration saves this file and onEnable loads it right after.
    INVENTORIES("inventories", FileConfig.builder(ClanSystem.getInstance().getDataFolder() + "/inventories.json").sync().build()),
    DATABASE("database", FileConfig.of(ClanSystem.getInstance().getDataFolder() + "/database.json"));

    private final String name;
    private final FileConfig fileConfig;

    /**
     * The name is only a label; the file path is set by the FileConfig passed in.
     */
    ConfigType(String name, FileConfig fileConfig) {
        this.name = name;
        this.fileConfig = fileConfig;
    }

    public String getName() {
        return name;
    }

    public FileConfig getFileConfig() {
        return fileConfig;
    }
}
