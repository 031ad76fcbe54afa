// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration tree that is read from and written to a file. */
public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** Writes the whole tree to the file, creating its folder if needed. */
    public abstract void save(File file) throws IOException;
}
