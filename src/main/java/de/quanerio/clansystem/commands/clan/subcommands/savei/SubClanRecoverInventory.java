/*
 * Handles the recover subcommand. It turns the second argument into a .yaml name inside the
 * plugin's inventories/saver folder. If that file exists, it puts the player into recover mode by
 * mapping the player to the file in a static map. RecoverInventoryChestOpenListener reads that map
 * on the player's next chest click, fills the chest from the file and removes the entry. Running
 * the command again while mapped leaves the mode instead of choosing a new file.
 */
package de.quanerio.clansystem.commands.clan.subcommands.savei;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanRecoverInventory implements ClanSubCommand {

    /**
     * Shared with RecoverInventoryChestOpenListener: an entry means the player's next chest click
     * restores the mapped file. Entries are removed when the player leaves the mode or after a
     * restore.
     */
    private static final HashMap<Player, File> inventoryRecoverPlayer = new HashMap<>();

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        final Player player = (Player) sender;

        // The name check comes before the toggle below, so leaving the mode also needs some second
        // argument.
        if(args.length < 2) {
            new Msg(sender, ":prefix: &7Du musst einen Namen für die Datei eingeben").translateAlternateColorCodes().send();
            return;
        }

        if(getInventoryRecoverPlayer().containsKey(player)) {
            getInventoryRecoverPlayer().remove(player);
            new Msg(sender, ":prefix: &7You left the inventory recover modus.").translateAlternateColorCodes().send();
            return;
        }

        final String filename = args[1] + ".yaml";

        final File file = resolveInventoryFile(filename);

        // A null file means the name resolves outside the saver folder, and both cases get the
        // same message.
        if(file == null || !file.exists()) {
            new Msg(sender, ":prefix: &cThe file named &6%file_name% &cdoes not exist.")
                    .translateAlternateColorCodes()
                    .replace("%file_name%", filename)
                    .send();
            return;
        }
        getInventoryRecoverPlayer().remove(player);
        getInventoryRecoverPlayer().put(player, file);
        YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(file);
        // Only used to tell the player how many chest slots are needed; a file without
        // information.size reads as 0.
        int size = yamlConfiguration.getInt("information.size");

        new Msg(sender, ":prefix: &7The next you interact will be filled with the inventory &6%file_name%").translateAlternateColorCodes().replace("%file_name%", filename).send();
        new Msg(sender, ":prefix: &7Be sure to have %slots% slots in the chest inventory").translateAlternateColorCodes().replace("%slots%", size + "").send();
    }

    public static HashMap<Player, File> getInventoryRecoverPlayer() {
        return inventoryRecoverPlayer;
    }

    /**
     * Canonicalises both paths and keeps the file only if it lies under the saver folder. For
     * example, an argument of ../x gives ../x.yaml, which resolves to inventories/x.yaml and so
     * returns null. The trailing separator on the base stops a sibling folder such as saver2 from
     * passing, and an IOException while resolving also yields null.
     */
    private static File resolveInventoryFile(String filename) {
        final File baseFolder = new File(ClanSystem.getInstance().getDataFolder() + "/inventories/saver/");
        final File file = new File(baseFolder, filename);
        try {
            final String basePath = baseFolder.getCanonicalPath() + File.separator;
            if(!file.getCanonicalPath().startsWith(basePath)) return null;
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
