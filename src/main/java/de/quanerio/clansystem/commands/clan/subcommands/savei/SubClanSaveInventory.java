/*
 * Handles the save subcommand: it resolves the second argument to a .yaml file in the saver folder
 * and registers the player with that file in a static map. SaveInventoryChestCloseListener checks
 * that map when the player next closes an inventory. If the file already exists, a chat prompt
 * asks first, and the player is registered only after answering yes. Running the command while
 * registered removes the player instead, and a name that resolves outside the saver folder is
 * rejected.
 */
package de.quanerio.clansystem.commands.clan.subcommands.savei;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.inputs.chat.ChatTextInput;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanSaveInventory implements ClanSubCommand {

    /**
     * Shared with SaveInventoryChestCloseListener, which writes the next closed inventory to the
     * mapped file and then removes the entry.
     */
    private static final HashMap<Player, File> inventorySavePlayer = new HashMap<>();

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        final Player player = (Player) sender;

        if(args.length < 2) {
            new Msg(sender, ":prefix: &7Du musst einen Namen für die Datei eingeben").translateAlternateColorCodes().send();
            return;
        }

        // Because this toggle follows the argument check, leaving store mode still needs a name
        // argument, which is then ignored.
        if(getInventorySavePlayer().containsKey(player)) {
            getInventorySavePlayer().remove(player);
            new Msg(sender, ":prefix: &7You left the inventory store modus.").translateAlternateColorCodes().send();
            return;
        }

        final String filename = args[1] + ".yaml";

        final File file = resolveInventoryFile(filename);

        // Unlike recover, a missing file is accepted here since saving creates it; only a path
        // outside the saver folder is refused.
        if(file == null) {
            new Msg(sender, ":prefix: &cThe file name &6%file_name% &cis not valid.")
                    .translateAlternateColorCodes()
                    .replace("%file_name%", filename)
                    .send();
            return;
        }

        // The prompt below is passed as a plain string rather than through Msg, so the configured
        // prefix is prepended by hand; an unset prefix gives no prefix.
        final String prefix = ClanSystem.getFileConfig().getOrElse("settings.prefix", "");

        if(file.exists()) {
            new Msg(sender, ":prefix: &cThere is already a file named &6%file_name%")
                    .translateAlternateColorCodes()
                    .replace("%file_name%", filename)
                    .send();
            new Msg(player, ":prefix: &7Do you want to delete the old file?").translateAlternateColorCodes().send();
            // The answer arrives later through ChatTextInput, after this method has returned, so
            // the callback uses the captured player, file and filename. Any answer other than yes
            // or no, ignoring case, does nothing.
            new ChatTextInput(player) {
                @Override
                public void inputReceive(Player gPlayer, String text) {
                    if(text.equalsIgnoreCase("no")) {
                        new Msg(player, "§4§lExit").send();
                    }else if(text.equalsIgnoreCase("yes")) {
                        new Msg(player, ":prefix: §a§lDone").translateAlternateColorCodes().send();
                        // Choosing yes only registers the file; the old contents stay until the
                        // close listener loads it and replaces its information and items sections.
                        SubClanSaveInventory.getInventorySavePlayer().remove(player);
                        SubClanSaveInventory.getInventorySavePlayer().put(player, file);
                        new Msg(sender, ":prefix: &7Your next Inventory will be stored into file &6%file_name%").translateAlternateColorCodes().replace("%file_name%", filename).send();
                    }
                }
            }.sendPrompt(prefix + "§7Type §4no §7to leave and §ayes §7to delete.");
        }else{
            // A new file is registered at once, but the file itself is created only when the close
            // listener saves.
            getInventorySavePlayer().remove(player);
            getInventorySavePlayer().put(player, file);
            new Msg(sender, ":prefix: &7Your next Inventory will be stored into file &6%file_name%").translateAlternateColorCodes().replace("%file_name%", filename).send();
        }
    }

    public static HashMap<Player, File> getInventorySavePlayer() {
        return inventorySavePlayer;
    }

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
