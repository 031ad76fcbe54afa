// Stand-in for the server's plug-in list, written for this project; not a real library.
package stubs;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A named plug-in that does nothing, standing for one the plug-in looks for (e.g. "Vault"). */
public class PseudoPlugin implements Plugin {

    private final String name;

    public PseudoPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        // Asks the plug-in manager, whereas JavaPlugin keeps its own enabled flag.
        return Bukkit.getPluginManager().isPluginEnabled(this);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
