/*
 * Resolves PlaceholderAPI requests under the "clansystem" prefix into text about the requesting
 * player's clan. Each supported parameter builds a fresh ClanPlayer for the player and returns
 * "NOT_REGISTERED" if that player has no record. Otherwise it reads the player's Clan and formats
 * one value from it. Unknown parameters fall through to null, which PlaceholderAPI treats as an
 * unhandled placeholder. When debug mode is on, each handled request broadcasts a notice to the
 * whole server.
 */
package de.quanerio.clansystem.utils.api.placeholderapi;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceHolders extends PlaceholderExpansion {

    private final ClanSystem plugin;

    public PlaceHolders(ClanSystem plugin) {
        this.plugin = plugin;
    }

    /**
     * The identifier forms the placeholder prefix, so the parameter "tag" is requested as
     * %clansystem_tag%.
     */
    @Override
    public @NotNull String getIdentifier() {
        return "clansystem";
    }

    @Override
    public @NotNull String getAuthor() {
        return "clandev";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.20.4";
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Parameters match case-insensitively, so "TAG" and "tag" resolve the same way.
     */
    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {

        if(params.equalsIgnoreCase("tag")) {
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDebug §8| §7ClanPlayer Placeholder Request");
            if (!clanPlayer.isRegistered()) return "NOT_REGISTERED";
            Clan playerClan = clanPlayer.getClan();
            // A registered player without a clan gets an empty string here, unlike the other
            // branches, so the tag simply disappears from formats that use it.
            if (playerClan == null) return "";
            String clanTag = playerClan.getClanTag();
            String clanName = playerClan.getClanName();
            // The stored tag may embed %spacer_clan_name%; a tag "[%spacer_clan_name%]" for clan
            // "Wolves" becomes "[Wolves]".
            clanTag = clanTag.replace("%spacer_clan_name%", clanName);
            return clanTag;
        }

        if (params.equalsIgnoreCase("tag2")) {
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDebug §8| §7ClanPlayer Placeholder2 Request");
            if (!clanPlayer.isRegistered()) return "NOT_REGISTERED";
            Clan playerClan = clanPlayer.getClan();
            if (playerClan == null) return "NO_CLAN";
            String clanTag = playerClan.getClanTag();
            String clanName = playerClan.getClanName();
            clanTag = clanTag.replace("%spacer_clan_name%", clanName);
            // Same tag as above, but reduced to plain text. The resolver covers color, the default
            // tag set, gradient and rainbow, and stripTags removes those tags, so
            // "<red>[Wolves]</red>" yields "[Wolves]".
            TagResolver resolver = TagResolver.builder()
                    .resolver(StandardTags.color())
                    .resolver(StandardTags.defaults())
                    .resolver(StandardTags.gradient())
                    .resolver(StandardTags.rainbow())
                    .build();
            MiniMessage miniMessage = MiniMessage.builder().tags(resolver).build();
            return miniMessage.stripTags(clanTag, resolver);
        }


        if (params.equalsIgnoreCase("name")) {
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDebug §8| §7ClanPlayer Placeholder Request");
            if (!clanPlayer.isRegistered()) return "NOT_REGISTERED";
            Clan playerClan = clanPlayer.getClan();
            if (playerClan == null) return "NO_CLAN";
            return "" + playerClan.getClanName();
        }

        if (params.equalsIgnoreCase("member_count")) {
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDebug §8| §7ClanPlayer Placeholder Request");
            if (!clanPlayer.isRegistered()) return "NOT_REGISTERED";
            Clan playerClan = clanPlayer.getClan();
            // Without a clan the count is reported as "-1" rather than a text marker, keeping the
            // value numeric.
            if (playerClan == null) return "-1";
            return "" + playerClan.getClanMemberCount();

        }

        if (params.equalsIgnoreCase("member_rank")) {
            ClanPlayer clanPlayer = new ClanPlayer(player);
            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDebug §8| §7ClanPlayer Placeholder Request");
            if (!clanPlayer.isRegistered()) return "NOT_REGISTERED";
            Clan playerClan = clanPlayer.getClan();
            if (playerClan == null) return "NO_CLAN";
            ClanMemberRank clanRank = clanPlayer.getClanRank();
            // Concatenation with "" turns the rank enum into its string form via toString.
            return "" + clanRank;
        }

        return null;
    }
}
