package de.quanerio.clansystem.utils.config.types;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;

/**
 * Each constant's FileConfig is created when the enum class initialises, so
 * ClanSystem.getInstance() must already return the plugin with its data folder before ConfigType
 * is first touched. The files are written synchronously, so a file saved by one step (such as the
 * config.json migration) is on disk when the next step loads it.
 */
public enum ConfigType {
    NORMAL("normal", FileConfig.builder(ClanSystem.getInstance().getDataFolder() + "/config.json").sync().build()),
    COMMAND("command", FileConfig.builder(ClanSystem.getInstance().getDataFolder() + "/commands.json").sync().build()),
    INVENTORIES("inventories", FileConfig.builder(ClanSystem.getInstance().getDataFolder() + "/inventories.json").sync().build()),
    DATABASE("database", FileConfig.builder(ClanSystem.getInstance().getDataFolder() + "/database.json").sync().build());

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
