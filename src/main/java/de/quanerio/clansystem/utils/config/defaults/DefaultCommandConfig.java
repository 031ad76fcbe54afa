package de.quanerio.clansystem.utils.config.defaults;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.defaults.interfaces.ClanDefaultConfig;

import java.util.ArrayList;

/**
 * Seeds commands.json with the /clan command: its name, aliases, permissions and the usage lines
 * shown for "/clan" alone. add keeps values the file already holds; nothing is saved here.
 */
public class DefaultCommandConfig implements ClanDefaultConfig {

    @Override
    public void generateDefaultValues() {
        // Needs the file that ClanSystem has already loaded, so this runs only after
        // commandFileConfig is set.
        FileConfig commandFile = ClanSystem.getCommandFileConfig();

        commandFile.add("commands.clan.command", "clan");
        commandFile.add("commands.clan.description", "Manage your clan");
        // An empty permission means every player may use /clan.
        commandFile.add("commands.clan.permission", "");

        ArrayList<String> aliases = new ArrayList<>();
        aliases.add("guild");
        // add keeps a list the file already holds, so a new default alias never reaches an
        // existing commands.json.
        commandFile.add("commands.clan.aliases", aliases);

        commandFile.add("commands.clan.sub_permissions.create", "system.commands.clan.create");
        commandFile.add("commands.clan.sub_permissions.admin", "system.commands.clan.admin");
        commandFile.add("commands.clan.sub_permissions.reload.config", "system.commands.clan.reload.config");

        // Usage lines are joined with line breaks and shown for "/clan" alone or an unknown subcommand.
        ArrayList<String> usage = new ArrayList<>();
        usage.add("&8[&6ClanSystem&8] &7Commands:");
        usage.add("&7/clan create <name> &8- &7create a clan");
        usage.add("&7/clan delete &8- &7delete your clan");
        usage.add("&7/clan leave &8- &7leave your clan");
        usage.add("&7/clan invite <player> &8- &7invite a player");
        usage.add("&7/clan accept|deny <clan> &8- &7answer an invite");
        usage.add("&7/clan kick <player> &8- &7kick a member");
        usage.add("&7/clan alliance <clan> &8- &7request an alliance");
        usage.add("&7/clan stats [clan] &8- &7show clan stats");
        usage.add("&7/clan members &8- &7list the members");
        usage.add("&7/clan setbase &8- &7set the clan base");
        usage.add("&7/clan base &8- &7teleport to the clan base");
        usage.add("&7/clan rewards &8- &7list your contract rewards");
        usage.add("&7/clan claim <id> &8- &7claim a contract reward");
        usage.add("&7/clan gui &8- &7open the clan menu");
        // Changing these lines affects only new files, because add leaves an existing usage list
        // in place.
        commandFile.add("commands.clan.usage", usage);
    }
}
