/*
 * Handles the admin subcommand that changes one setting of a named clan. It lists the
 * AdminClanSettingType names for the usage and error texts and requires at least a setting and a
 * clan name. Extra words are joined into a multi-word name when the config allows spaces, and the
 * name must meet the configured minimum length. The clan is then resolved by name and the setting
 * parsed case-insensitively. A switch raises or lowers the clan's max-member count by one or adds
 * contracts, and reports the result to the sender.
 */
package de.quanerio.clansystem.commands.clan.subcommands.admin;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubAdminCommand;
import de.quanerio.clansystem.commands.clan.subcommands.admin.enums.AdminClanSettingType;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.functions.ClanFunctions;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class SubClanAdminCmd implements ClanSubAdminCommand {

    @Override
    public void onSubAdminCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {

        StringBuilder adminSettingsStringBuilder = new StringBuilder();
        // The values come in enum declaration order, which fixes the order of the listed settings.
        Collection<AdminClanSettingType> adminClanSettingTypes = List.of(AdminClanSettingType.values());

        int settingIndex = 0;

        for (AdminClanSettingType adminClanSettingType : adminClanSettingTypes) {
            String lowerCase = adminClanSettingType.name().toLowerCase();

            // Only the first name is appended without a separator. For example,
            // INCREASE_MAX_MEMBERS followed by DECREASE_MAX_MEMBERS reads "increase_max_members,
            // decrease_max_members".
            if (settingIndex == 0) {
                adminSettingsStringBuilder.append(lowerCase);
            }else{
                adminSettingsStringBuilder.append(", ").append(lowerCase);
            }
            settingIndex++;
        }

        // args[1] holds the setting and args[2] the clan name, so fewer than three arguments only
        // shows the usage with the setting list.
        if (args.length < 3) {
            new Msg(sender,
                    ":prefix: &7Use: /clan admin <setting> <clan> \n" +
                            "You can choose one of the following settings: [&e%settings%]")
                    .replace("%settings%", adminSettingsStringBuilder.toString())
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        String settingInput = args[1];
        String name = args[2];
        // When the config has no value, spaces are allowed. The cast expects the stored value to
        // be a Boolean.
        boolean allowSpacesInClanName = (Boolean) ConfigPath.DEFAULTS_CLAN_ALLOW_SPACES_IN_CLAN_NAME.getOrElse(true);

        if (args.length > 3) {
            // A multi-word name is refused, and the method returns, when check returns true for a
            // config that disallows spaces.
            if (ClanCommand.check(sender, allowSpacesInClanName, LanguagePath.COMMANDS_CLAN_CREATE_SPACES_NOT_ALLOWED)) return;

            StringBuilder clanNameBuilder = new StringBuilder();

            // Every word from index 2 on is followed by a space. For example, Red and Wolves give
            // "Red Wolves " including the trailing space, and that string is used for the length
            // check and the lookup.
            for (int i = 2; i < args.length; i++) {
                clanNameBuilder.append(args[i]).append(" ");
            }

            name = clanNameBuilder.toString();
        }

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7ClanNameLength: " + (name != null ? name.length() : ""));

        // The minimum defaults to 3 when the config has no value. The length compared against it
        // includes any trailing space from the join above.
        int minNameLength = (Integer) ConfigPath.DEFAULTS_CLAN_MIN_NAME_LENGTH.getOrElse(3);

        if (name != null && name.length() >= minNameLength) {

            int clanIdByClanName = ClanFunctions.getClanIdByClanName(name);

            // The clan is resolved before the setting is parsed, so an unknown clan is reported
            // even when the setting is also invalid.
            Clan targetClan = new Clan(clanIdByClanName);

            // A clan whose name reads back as null is treated as not found.
            if (targetClan.getClanName() == null) {
                new Msg(sender, "Clan " + name + " was not found")
                        .replace("%clan_name%", name)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }

            AdminClanSettingType adminClanSettingType;

           try {
               // Upper-casing with Locale.ROOT lets any letter case match the constant names
               // independent of the server's default locale, for example one where i does not
               // upper-case to I.
               adminClanSettingType = AdminClanSettingType.valueOf(settingInput.toUpperCase(Locale.ROOT));
           } catch (IllegalArgumentException e) {
               new Msg(sender, "The setting %input% was not found.\n" +
                       "You can choose one of the following settings: [&e%settings%]")
                       .replace("%input%", settingInput)
                       .replace("%settings%", adminSettingsStringBuilder.toString())
                       .translateAlternateColorCodes()
                       .send();
               return;
           }

            // Any constant without a case here falls through silently, so no change is made and no
            // message is sent.
            switch (adminClanSettingType) {
                case INCREASE_MAX_MEMBERS -> {
                    targetClan.increaseMaxMembersCount();
                    // The reported amount is fixed at 1 because each call changes the count by a
                    // single step.
                    new Msg(sender, ":prefix: &7Clan &6%clan_name% &7got &e+%amount% maxMembers &7from you.")
                            .replace("%clan_name%", name)
                            .replace("%amount%", String.valueOf(1))
                            .translateAlternateColorCodes()
                            .send();
                }
                case DECREASE_MAX_MEMBERS -> {
                    targetClan.decreaseMaxMembersCount();
                    new Msg(sender, ":prefix: &7Clan &6%clan_name% &7got &e-%amount% maxMembers &7from you.")
                            .replace("%clan_name%", name)
                            .replace("%amount%", String.valueOf(1))
                            .translateAlternateColorCodes()
                            .send();
                }
                case INCREASE_CONTRACTS -> {
                    // The result of increaseContracts is shown as the amount. A negative result
                    // counts as failure, and break leaves the switch before the success message.
                    int created = targetClan.increaseContracts(1);
                    if (created < 0) {
                        new Msg(sender, ":prefix: &cSomething went wrong. Please take a look at the error message inside the console.")
                                .translateAlternateColorCodes()
                                .send();
                        break;
                    }

                    new Msg(sender, ":prefix: &7Clan &6%clan_name% &7got &e%amount% contracts &7from you.")
                            .replace("%clan_name%", name)
                            .replace("%amount%", String.valueOf(created))
                            .translateAlternateColorCodes()
                            .send();
                }
            }
        }else{
            // A name shorter than the minimum gets the create command's too-short message, with
            // the minimum filled in.
            new Msg(sender, LanguagePath.COMMANDS_CLAN_CREATE_NAME_TO_SHORT)
                    .replace(":min_clan_length:", String.valueOf(minNameLength))
                    .translateAlternateColorCodes()
                    .send();
        }
    }
}
