/*
 * Serves a clan as JSON for GET requests whose path carries a numeric clan id, such as /42. Each
 * request first takes one token from the rate-limit bucket obtained through ClanSystem. It then
 * parses the id and checks the clan cache, answering 429, 400 or 404 when a step fails. On success
 * it reads fields from a Clan built from the id and nests PvP stats, settings and a member map
 * keyed by member uid.
 */
package de.quanerio.clansystem.utils.api.rest.routes.plugin;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class GET_ClanInfo extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        if (!ClanSystem.getRateLimitedHandler().getBucket().tryConsume(1)) {
            resp.setStatus(429);
            resp.getWriter().write("Rate limit exceeded");
            return;
        }

        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");


        String pathInfo = req.getPathInfo();

        // A path of "/42" splits into "" and "42", so index 1 holds the id; a bare "/" splits into
        // no parts and is rejected here, while extra segments as in "/42/x" are ignored.
        if (pathInfo == null || pathInfo.split("/").length < 2) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.getWriter().write("{\"error\": \"Missing clan_id\"}");
            return;
        }
        // Extract the clan_id from the path
        String clanIdParam = pathInfo.split("/")[1];

        int clanId;
        try {
            // Non-numeric or out-of-int-range ids such as "abc" throw NumberFormatException and
            // end with 400.
            clanId = Integer.parseInt(clanIdParam);
        } catch (NumberFormatException e) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.getWriter().write("Invalid clan_id format");
            return;
        }

        Clan clan = new Clan(clanId);

        // Existence is decided by the cache lookup alone; the Clan built above is only read once
        // this check passes.
        if (!ClanApi.clanExistInCache(clanId)) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            resp.getWriter().write("Clan not found");
            return;
        }

        JSONObject json = new JSONObject(); {

            json.put("id", clan.getClanId());
            json.put("name", clan.getClanName());
            json.put("member_count", clan.getClanMemberCount());
            json.put("tag", clan.getClanTag());
            json.put("leader_user_id", clan.getOwnerUid());


            JSONObject pvpStats = new JSONObject(); {
                pvpStats.put("kill_count", clan.getClanKills());
                pvpStats.put("death_count", clan.getClanDeaths());

                // The key is the literal string "stats.pvp" at the top level, not a "pvp" object
                // nested under "stats".
                json.put("stats.pvp", pvpStats);
            }


            JSONObject settings = new JSONObject();{
                settings.put("is_friendly_fire_allowed", clan.isAllowFriendlyFire());
                settings.put("is_base_teleport_allowed", clan.isAllowBaseTeleport());

                json.put("settings", settings);
            }

            JSONObject members = new JSONObject();{

                ArrayList<ClanPlayer> memberList = clan.getMemberList();

                for (ClanPlayer clanPlayer : memberList) {
                    // Null entries in the member list are skipped rather than serialized.
                    if (clanPlayer == null) continue;
                    JSONObject member = new JSONObject();{
                        member.put("name", clanPlayer.getPlayerName());
                        member.put("uuid", clanPlayer.getPlayerUUID().toString());
                        member.put("rank", clanPlayer.getClanRank().name());
                        // joined_at is filled from getUpdatedAt(), written in its toString form.
                        member.put("joined_at", clanPlayer.getUpdatedAt().toString());
                        member.put("invited_by_uuid", clanPlayer.getInvitedByUUID());
                        // Members are keyed by their uid as a string, so two entries with the same
                        // uid leave only the last one in the map.
                        members.put(String.valueOf(clanPlayer.getUid()), member);
                    }
                }

                json.put("members", members);
            }

        }
        resp.setContentType("application/json");
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().write(json.toString());
    }

}
