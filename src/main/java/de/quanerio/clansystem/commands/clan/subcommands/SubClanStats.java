/*
 * Answers the clan stats subcommand by filling a configured multi-line text template with one
 * clan's figures and sending it to the sender. With no name after the subcommand it reports the
 * sender's own clan, preferring the cached instance of that clan. With a name it resolves the clan
 * id by name and builds a new Clan from it. Both paths count moderators, admins and owners, expand
 * the name spacer in the tag, round the kill/death ratio to two places and fill the placeholders
 * before translating colour codes. allianceMemberList supplies the alliance block.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.functions.ClanFunctions;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanStats implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {
        // Only player senders are expected here, because this cast throws for any other sender,
        // such as the console.
        Player player = (Player) sender;
        // Stays null when only the subcommand word is given, which selects the own-clan branch.
        // For the args stats, Red and Wolves the joined name is "Red Wolves".
        String targetClanName = null;
        // All words after "stats" form the name, so a clan name with spaces is found too.
        if (args.length >= 2) targetClanName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        /* REQUESTING SELF CLAN STATS */
        if (targetClanName == null) {
            // Debug output goes through broadcastMessage, so every online player sees it, not only
            // the sender.
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7SELF CLAN STATS");

            if (ClanSystem.isDebugMode())
                Bukkit.broadcastMessage("isClanned: " + clanPlayer.isClanned());

            // The method stops here when check returns true for the isClanned flag. It reuses the
            // no-clan message key of the create command.
            if (ClanCommand.check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return;

            Clan clan = clanPlayer.getClan();

            // A player flagged as clanned can still yield no Clan object, so this second guard
            // sends the stats-specific no-clan message.
            if (clan == null) {
                if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN NULL");
                new Msg(sender, LanguagePath.COMMANDS_CLAN_STATS_SELF_NO_CLAN)
                        .translateAlternateColorCodes()
                        .send();
                return;
            }
            // When the cache holds an entry under the same id, that cached object replaces the one
            // from getClan and all figures below are read from it. The cast is needed because the
            // cache returns a general type.
            if (ClanApi.clanExistInCache(clan.getClanId()))
                clan = (Clan) ClanSystem.getClanCacheManager().getFromCache(clan.getClanId());
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN FOUND");

            ArrayList<ClanPlayer> memberList = clan.getMemberList();
            int clanId = clan.getClanId();
            int clanDeaths = clan.getClanDeaths();
            int clanKills = clan.getClanKills();
            int clanMaxMemberSize = clan.getClanMaxMemberSize();
            int clanMemberCount = clan.getClanMemberCount();
            String clanName = clan.getClanName();
            String clanTag = clan.getClanTag();

            // Members whose rank is none of these three are not counted in any total.
            int mods = 0;
            int admins = 0;
            int owners = 0;

            for (ClanPlayer member : memberList) {
                ClanMemberRank clanRank = member.getClanRank();

                if (clanRank == ClanMemberRank.MODERATOR)
                    mods++;

                if (clanRank == ClanMemberRank.ADMIN)
                    admins++;

                if (clanRank == ClanMemberRank.OWNER)
                    owners++;
            }

            // A tag may carry the %spacer_clan_name% marker, which is swapped for the clan name.
            // For example, "[%spacer_clan_name%]" with the name Red becomes "[Red]".
            clanTag = clanTag.replace("%spacer_clan_name%", clanName);

            // Reads the stats template as a list of lines, with an empty list as the fallback.
            List<String> statsText = ClanSystem.getLanguageFileConfig()
                    .getOrElse(LanguagePath.COMMANDS_CLAN_STATS_TEXT.getPath(), new ArrayList<>());

            StringBuilder statsTextBuilder = new StringBuilder();

            // Every configured line gets a trailing newline, and the last one is cut off below, so
            // the lines come out newline-joined; a missing or empty entry gives an empty text.
            statsText.forEach(stats -> statsTextBuilder.append(stats).append("\n"));

            // For the lines A and B the builder holds "A\nB\n" (length 4), so substring(0, 3)
            // gives "A\nB". For an empty builder, Math.max(-1, 0) keeps the end at 0.
            String statsTextRaw = statsTextBuilder.substring(0, Math.max(statsTextBuilder.length() - 1, 0));

            // Zero deaths count as one, so kills without deaths give the kills as the ratio, and
            // no kills and no deaths give 0.0.
            double kd = (double) clanKills / Math.max(clanDeaths, 1);

            // Rounds to two decimals. For 7 kills and 3 deaths, 2.3333 times 100 is 233.33, which
            // rounds to 233 and divides back to 2.33.
            kd = Math.round(kd * 100) / 100.0;

            // Each number becomes text by string concatenation before it replaces its placeholder.
            Msg statsMessage = new Msg(sender, statsTextRaw)
                    .replace("%CLAN_ID%", clanId + "")
                    .replace("%CLAN_NAME%", clanName)
                    .replace("%CLAN_TAG%", clanTag)
                    .replace("%CLAN_CURRENT_MEMBERS%", clanMemberCount + "")
                    .replace("%CLAN_MAX_MEMBERS%", clanMaxMemberSize + "")
                    .replace("%CLAN_KILLS%", clanKills + "")
                    .replace("%CLAN_DEATHS%", clanDeaths + "")
                    .replace("%CLAN_KD%", kd + "")
                    .replace("%CLAN_CURRENT_MODS%", mods + "")
                    .replace("%CLAN_CURRENT_ADMINS%", admins + "")
                    .replace("%CLAN_CURRENT_OWNERS%", owners + "");

            // Both views fill in the alliances; the colour codes are translated after all
            // placeholders, so those of the tag and the alliance lines are translated too.
            if (statsTextRaw.toLowerCase().contains("%clan_alliances%"))
                statsMessage.replace("%CLAN_ALLIANCES%", allianceMemberList(clan));

            // This return keeps the other-clan path below from running for a self request.
            statsMessage.translateAlternateColorCodes().send();
            return;
        }

        /* REQUESTING OTHER CLAN STATS */
        int clanIdByClanName = ClanFunctions.getClanIdByClanName(targetClanName);

        // Both -1 and 0 from the name lookup count as an unknown clan.
        if (clanIdByClanName == -1 || clanIdByClanName == 0) {
            if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN NULL");

            new Msg(sender, LanguagePath.COMMANDS_CLAN_STATS_NO_CLAN_FOUND)
                    .translateAlternateColorCodes()
                    .send();
            return;
        }

        // This clan is built directly from the id, without consulting the cache the self path
        // uses.
        Clan clan = new Clan(ClanFunctions.getClanIdByClanName(targetClanName));

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN FOUND");

        ArrayList<ClanPlayer> memberList = clan.getMemberList();
        int clanId = clan.getClanId();
        int clanDeaths = clan.getClanDeaths();
        int clanKills = clan.getClanKills();
        int clanMaxMemberSize = clan.getClanMaxMemberSize();
        int clanMemberCount = clan.getClanMemberCount();
        String clanName = clan.getClanName();
        String clanTag = clan.getClanTag();

        int mods = 0;
        int admins = 0;
        int owners = 0;

        for (ClanPlayer member : memberList) {
            ClanMemberRank clanRank = member.getClanRank();

            if (clanRank == ClanMemberRank.MODERATOR)
                mods++;

            if (clanRank == ClanMemberRank.ADMIN)
                admins++;

            if (clanRank == ClanMemberRank.OWNER)
                owners++;
        }

        // The spacer is expanded the same way as in the self path.
        clanTag = clanTag.replace("%spacer_clan_name%", clanName);

        List<String> statsText = ClanSystem.getLanguageFileConfig()
                .getOrElse(LanguagePath.COMMANDS_CLAN_STATS_TEXT.getPath(), new ArrayList<>());

        StringBuilder statsTextBuilder = new StringBuilder();

        statsText.forEach(stats -> statsTextBuilder.append(stats).append("\n"));

        String statsTextRaw = statsTextBuilder.substring(0, Math.max(statsTextBuilder.length() - 1, 0));

        // Zero deaths are treated as one here as well, so 5 kills and 0 deaths give 5.0.
        double kd = (double) clanKills / Math.max(clanDeaths, 1);

        kd = Math.round(kd * 100) / 100.0;

        // Unlike the self path, the alliance placeholder is replaced without first checking
        // whether the template contains it.
        new Msg(sender, statsTextRaw)
                .replace("%CLAN_ID%", clanId + "")
                .replace("%CLAN_NAME%", clanName)
                .replace("%CLAN_TAG%", clanTag)
                .replace("%CLAN_CURRENT_MEMBERS%", clanMemberCount + "")
                .replace("%CLAN_MAX_MEMBERS%", clanMaxMemberSize + "")
                .replace("%CLAN_KILLS%", clanKills + "")
                .replace("%CLAN_DEATHS%", clanDeaths + "")
                .replace("%CLAN_KD%", kd + "")
                .replace("%CLAN_CURRENT_MODS%", mods + "")
                .replace("%CLAN_CURRENT_ADMINS%", admins + "")
                .replace("%CLAN_CURRENT_OWNERS%", owners + "")
                .replace("%CLAN_ALLIANCES%", allianceMemberList(clan))
                .translateAlternateColorCodes()
                .send();
    }

    /**
     * Builds one line per allied clan in the form "&7- &3Name &7(&6tag&7)", with the spacer in the
     * allied clan's tag expanded to its name. An empty alliance list gives the single "No
     * alliances" line. Every line, including the last, ends in a newline. The & colour codes are
     * left for the caller's translateAlternateColorCodes.
     */
    private String allianceMemberList(Clan clan) {
        StringBuilder allianceMemberList = new StringBuilder();

        List<Clan> allAlliedClans = clan.getAllAlliedClans();

        for (Clan allAlliedClan : allAlliedClans) {
            String tag = allAlliedClan.getClanTag().replace("%spacer_clan_name%", allAlliedClan.getClanName());

            allianceMemberList.append("&7- &3" + allAlliedClan.getClanName() +" &7(&6" + tag + "&7)\n");
        }

        if (allAlliedClans.isEmpty())
            allianceMemberList.append("&7- &3No alliances\n");

        return allianceMemberList.toString();
    }
}
