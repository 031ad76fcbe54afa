/*
 * Writes the default English message texts for commands, listeners and GUIs into the language
 * FileConfig, then raises the stored version when it is older than ClanSystem's latest language
 * version. Every text goes in through FileConfig.add, which in NightConfig writes only where a
 * path has no value. Messages a server has edited are therefore kept, and only new keys are filled
 * in. Texts are stored raw: & formatting codes, the :prefix: token and placeholders in both :name:
 * and %name% style stay in the strings for the code that sends them. The version check does not
 * return, so keys added after it still reach both new and old files.
 */
package de.quanerio.clansystem.utils.config.defaults;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.defaults.interfaces.ClanDefaultConfig;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.util.ArrayList;

public class DefaultLanguageConfig implements ClanDefaultConfig {

    @Override
    public void generateDefaultValues() {
        // All writes go to the config object this static getter returns, so it must be non-null
        // before this method runs.
        FileConfig languageFile = ClanSystem.getLanguageFileConfig();

        // General translation too
        languageFile.add("version", ClanSystem.getLastLanguageConfigVersion());
        // Every single-string message in this method starts with the :prefix: token; the lines of
        // the clan stats list do not.
        languageFile.add("general.database_not_connected", ":prefix: &cThere is no active mysql connection, please check your login details.");

        // COMMAND TRANSLATION /clan
        languageFile.add("commands.clan.no_permission", ":prefix: &cYou do not have enough permissions for this command.");
        languageFile.add("commands.clan.create.no_permission", ":prefix: &cYou do not have enough permissions to create a new clan.");
        // :min_clan_length: uses the colon style, while most placeholders here use percent signs.
        // A sender has to replace the exact token form written in each message.
        languageFile.add("commands.clan.create.name_to_short", ":prefix: &cThe clan name must be longer than &6:min_clan_length: &ccharacters.");
        languageFile.add("commands.clan.create.spaces_not_allowed", ":prefix: &cThe clan name cannot contain spaces.");

        languageFile.add("commands.clan.stats.self_no_clan", ":prefix: &cNo stats were found because you do not belong to a clan.");
        languageFile.add("commands.clan.stats.no_clan_found", ":prefix: &cThe clan you searched was not found.");

        // CLAN STATS
        ArrayList<String> clanStats = new ArrayList<>();
        // Each list element is one output line, sent in list order, and this frame line opens and
        // closes the block identically. Angle-bracket tags are stored next to & codes, so whatever
        // renders the list has to handle both kinds of markup.
        clanStats.add("&8[<strikethrough>---------------------</strikethrough>[ <gradient:#1eae98:#d8b5ff>Clan Stats</gradient> ]<strikethrough>---------------------</strikethrough>]");
        clanStats.add("&6");
        clanStats.add("&7» Clan id: &6%CLAN_ID%");
        clanStats.add("&7» Clan name: &6%CLAN_NAME%");
        clanStats.add("&7» Clan tag: &6%CLAN_TAG%");
        // Both counts share one line, so a clan with 3 of 10 members reads as 3 / 10 once the two
        // tokens are replaced.
        clanStats.add("&7» Clan members: &7%CLAN_CURRENT_MEMBERS% &8/ &c%CLAN_MAX_MEMBERS%");
        clanStats.add("");
        clanStats.add("&7» Clan kills: &6%CLAN_KILLS%");
        clanStats.add("&7» Clan deaths: &6%CLAN_DEATHS%");
        clanStats.add("&7» Clan kd: &6%CLAN_KD%");
        clanStats.add("");
        clanStats.add("&7» Clan mods: &6%CLAN_CURRENT_MODS%");
        clanStats.add("&7» Clan admins: &6%CLAN_CURRENT_ADMINS%");
        clanStats.add("&7» Clan owners: &6%CLAN_CURRENT_OWNERS%");
        clanStats.add("&7» Clan Alliances:");
        // %CLAN_ALLIANCES% takes a whole line by itself, directly under its label line, with no
        // formatting code of its own.
        clanStats.add("%CLAN_ALLIANCES%");
        clanStats.add("&6");
        clanStats.add("&8[<strikethrough>---------------------</strikethrough>[ <gradient:#1eae98:#d8b5ff>Clan Stats</gradient> ]<strikethrough>---------------------</strikethrough>]");
        // The whole list is stored under one key. Because add skips existing paths, an edited list
        // is kept as a unit, and lines later added to this default never reach a file that already
        // has the key.
        languageFile.add("commands.clan.stats.clan_stats", clanStats);

        // LANGCODE: CLAN STATS LISTENER //
        languageFile.add("listener.clan.stats.kill.text", ":prefix: &7You have taken the &6honor from the player &e%PLAYER_DEATH_NAME%.");
        languageFile.add("listener.clan.stats.death.text", ":prefix: &7You were sent to &chell &7by the player &e%PLAYER_KILLER_NAME%.");
        languageFile.add("listener.clan.stats.void_death.text", ":prefix: &cYou died magically.");

        // LANGCODE: CLAN MEMBERS
        // CLAN MEMBER INVENTORY ---------------------
        languageFile.add("gui.guild.members.rank.success.you", ":prefix: &7The member &6%target_name% &7was moved to the rank &e%rank_name%&7.");
        languageFile.add("gui.guild.members.rank.failure.no_clan", ":prefix: &cYou are not in a clan.");
        languageFile.add("gui.guild.members.rank.failure.rank_to_low", ":prefix: &cYour current rank &6%rank_name% &cis not enough to place someone in rank &c%target_rank_name%.");
        languageFile.add("gui.guild.members.rank.failure.corrupt_inventory", ":prefix: &cInventory is corrupt. Please contact team. &e%op_admin_path%.");

        // CLAN RANK CLICK ITEM
        languageFile.add("gui.guild.members.rank.item.title.no_permission", ":prefix: &cNo permission");

        // CLAN CREATE COMMAND //
        languageFile.add("commands.clan.create.failure.own_clan", ":prefix: &cYou already have your own clan.");
        languageFile.add("commands.clan.create.failure.no_clan", ":prefix: &cYou need a clan for this.");
        languageFile.add("commands.clan.create.failure.member_of_existing_clan", ":prefix: &cYou already member of a clan.");
        languageFile.add("commands.clan.create.failure.name_already_exist", ":prefix: &cThe clan name already exists.");
        languageFile.add("commands.clan.create.failure.unknown_error", ":prefix: &cAn error has occurred, please try again later.");
        languageFile.add("commands.clan.create.success.created", ":prefix: &aYour clan has been successfully created.");

        // CLAN MISSING ROLE REQUIREMENTS //
        languageFile.add("commands.clan.missing_clan_group.text", ":prefix: &aYou need the %role%+ role, access to the clan base is currently blocked.");
        
        // CLAN KICK COMMAND //
        languageFile.add("commands.clan.kick.failure.must_enter_name", ":prefix: &cYou must enter a name.");
        languageFile.add("commands.clan.kick.failure.kick_yourself", ":prefix: &cYou can't kick yourself...");
        languageFile.add("commands.clan.kick.failure.target_has_not_played_before", ":prefix: &cThe player has not yet played here.");
        languageFile.add("commands.clan.kick.failure.tried_to_kick_ppl_outside_clan", ":prefix: &cYou can only kick members from your clan.");
        languageFile.add("commands.clan.kick.failure.rank_to_low", ":prefix: &cYou can only kick members who are below your clan rank.");
        // :player_name: here is colon style, while the invite messages below use %player_name%.
        // The two key groups therefore need different replacement tokens.
        languageFile.add("commands.clan.kick.success.you", ":prefix: &7You have kicked the player &6:player_name: &7out of your clan.");

        // CLAN INVITE //
        languageFile.add("commands.clan.invite.failure.no_clan_invites", ":prefix: &cNo Clan Invite was found for you.");
        languageFile.add("commands.clan.invite.failure.clan_not_found", ":prefix: &cAn unexpected error has occurred, the clan was not found.");
        languageFile.add("commands.clan.invite.failure.clan_full", ":prefix: &cThe clan has too many members.");
        languageFile.add("commands.clan.invite.failure.enter_name", ":prefix: &cYou must enter a name.");
        languageFile.add("commands.clan.invite.failure.invite_urself", ":prefix: &cYou can't invite yourself...");
        languageFile.add("commands.clan.invite.failure.player_must_be_on", ":prefix: &cThe player must be online.");
        languageFile.add("commands.clan.invite.failure.player_got_own_clan", ":prefix: &cThe player &6%player_name% &chas his own clan.");
        languageFile.add("commands.clan.invite.failure.player_is_already_invited", ":prefix: &cThe player &6%player_name% &cis already invited from you or other clan, please wait a moment.");
        languageFile.add("commands.clan.invite.success.deny.you", ":prefix: &7You have declined the invitation from the clan &6%clan_name%&7.");
        languageFile.add("commands.clan.invite.success.deny.inviter", ":prefix: &7The user &6%invited_user% &7has &cdeclined &7your clan invitation.");
        languageFile.add("commands.clan.invite.success.accepted.you", ":prefix: &7You are now a member of Clan &6%clan_name%&7. &aCongratulations!");
        languageFile.add("commands.clan.invite.success.accepted.other", ":prefix: &7The user &6%invited_user% &7has &aaccepted &7your clan invitation.");
        // The \n escapes split this message into three lines: the invite, the accept hint and the
        // deny hint. %clan_name% appears three times, and every occurrence needs replacing.
        languageFile.add("commands.clan.invite.success.send.target", ":prefix: &7The clan &6%clan_name% &7invited you to join.\n&aAccept: &7/clan accept &6%clan_name%\n&cDeny: &7/clan deny &6%clan_name%");
        languageFile.add("commands.clan.invite.success.send.you", ":prefix: &7You have sent an invitation to the player &6%player_name%&a.");

        // CLAN DELETE COMMAND //
        languageFile.add("commands.clan.delete.failure.max_members_to_delete", ":prefix: &cYour clan has too many members, you can only delete your clan if your number of members is &6%max_member_count_config%&c.");
        languageFile.add("commands.clan.delete.success.deleted", ":prefix: &cYour clan &6%clan_name% &cwas deleted.");

        // LEAVE COMMAND //
        languageFile.add("commands.clan.leave.failure.leader", ":prefix: &cYou cannot leave your own clan.");
        languageFile.add("commands.clan.leave.success.left", ":prefix: &7You left the clan.");

        // CLAN SET CLAN BASE //
        languageFile.add("commands.clan.base.set.success.text", ":prefix: &aThe clan base has been successfully set.");

        // CLAN HOME COMMAND //
        languageFile.add("commands.clan.base.home.success.text", ":prefix: &7You got teleported to the clan base.");

        // CLAN REWARDS COMMAND //
        languageFile.add("commands.clan.rewards.success.label", ":prefix: &7Your available rewards:");
        languageFile.add("commands.clan.rewards.failure.nothing", ":prefix: &7You have not yet received any rewards from guild contracts.");

        // CHECK FOR UPDATES //
        // And send a message to the logs, saying that the configuration was updated
        if(Double.parseDouble((String) languageFile.get("version")) < Double.parseDouble(ClanSystem.getLastLanguageConfigVersion())) {
            String text = "The language configuration has been updated to version " + ClanSystem.getLastLanguageConfigVersion() + ".";
            // This uses set rather than add, because the key already exists and add would leave it
            // unchanged.
            languageFile.set("version", ClanSystem.getLastLanguageConfigVersion());
            // The builder gets its class and text before send() is called, and the text already
            // carries the new version number.
            new LogMessage(LogType.INFO)
                    .setClassName(ClanSystem.class)
                    .setText(text)
                    .send();
        }

        // These adds follow the version check but run on every call, since the check does not
        // return. Their place after it does not change which files receive them.
        languageFile.add("commands.clan.alliance_invite.failure.no_invites", ":prefix: &cYour clan has no invite from this named clan.");
        languageFile.add("commands.clan.alliance_invite.failure.clan_null", ":prefix: &cThe clan from the invitation is null.");
        languageFile.add("commands.clan.alliance_invite.failure.clan_name_missing", ":prefix: &cYou must enter a clan name.");
        languageFile.add("commands.clan.alliance_invite.denied", ":prefix: &7You have &cdenied &7the alliance invitation from the clan &6%clan_name%&7.");
        languageFile.add("commands.clan.alliance_invite.accepted", ":prefix: &7You have &aaccepted &7the alliance invitation from the clan &6%clan_name%&7.");
        // Broadcast texts carry %clan_name% plus a player token. The applicant text uses
        // %inviter_name% where the other broadcasts use %player_name%.
        languageFile.add("commands.clan.alliance_invite.broadcast.accepted", ":prefix:&7[&6Clan-Broadcast&7] &7The alliance invitation from the clan &6%clan_name% &7got &aaccepted&7. The invite was accepted by &6%player_name%&7.");
        languageFile.add("commands.clan.alliance_invite.broadcast.denied", ":prefix:&7[&6Clan-Broadcast&7] &7The alliance invitation from the clan &6%clan_name% &7got &cdenied&7. The invite was denied by &6%player_name%&7.");
        languageFile.add("commands.clan.alliance_invite.broadcast.request.target", ":prefix:&7[&6Clan-Broadcast&7] &7The clan &6%clan_name% &7requests an alliance. The request comes from player &6%player_name%&7.");
        languageFile.add("commands.clan.alliance_invite.broadcast.request.applicant", ":prefix:&7[&6Clan-Broadcast&7] &7The clan has requested an alliance with the clan &6%clan_name%&7. The invitation comes from &6%inviter_name%&7.");
        languageFile.add("commands.clan.alliance_invite.no_request_possible", ":prefix: &7The clan already has an alliance request. Wait 5min to refresh and try again.");

        // LANGCODE: CLAN CONFIG COMMAND //
        languageFile.add("commands.clan.configs.usage", ":prefix: &7Use: /clan config reload");
        languageFile.add("commands.clan.configs.unknown_subcommand", ":prefix: &7Unknown subcommand. Use: /clan config reload");
        languageFile.add("commands.clan.configs.reloading", ":prefix: &7Reloading all configuration files...");
        languageFile.add("commands.clan.configs.success", ":prefix: &aAll configuration files have been reloaded successfully!");
        // The general error and each per-config error key carry a %error% token. Every config part
        // the texts name has its own message.
        languageFile.add("commands.clan.configs.error", ":prefix: &cError reloading configuration files: %error%");
        languageFile.add("commands.clan.configs.main_config_error", ":prefix: &c✗ Error reloading main config: %error%");
        languageFile.add("commands.clan.configs.command_config_error", ":prefix: &c✗ Error reloading command config: %error%");
        languageFile.add("commands.clan.configs.inventories_config_error", ":prefix: &c✗ Error reloading inventories config: %error%");
        languageFile.add("commands.clan.configs.language_config_error", ":prefix: &c✗ Error reloading language config: %error%");
        languageFile.add("commands.clan.configs.contribution_config_error", ":prefix: &c✗ Error reloading contribution extra rewards config: %error%");
        languageFile.add("commands.clan.configs.inventory_files_error", ":prefix: &c✗ Error reloading inventory YAML files: %error%");
        languageFile.add("commands.clan.configs.cache_settings_error", ":prefix: &c✗ Error reloading cache settings: %error%");
    }
}
