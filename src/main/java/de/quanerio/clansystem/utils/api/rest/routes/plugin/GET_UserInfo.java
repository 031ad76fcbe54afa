/*
 * Answers GET requests of the form /<uuid> with a player's clan membership as JSON. After taking
 * one token from the rate-limit bucket obtained through ClanSystem, it parses the UUID. It then
 * looks the player up through ClanPlayer and returns 404 if the player is unregistered. The body
 * always holds the uuid and an isPlayerClanned flag. A clan object with id, name, member count and
 * rank is added only for players who are in a clan.
 */
package de.quanerio.clansystem.utils.api.rest.routes.plugin;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class GET_UserInfo extends HttpServlet {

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

        if (pathInfo == null || pathInfo.split("/").length < 2) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.getWriter().write("{\"error\": \"Missing UUID\"}");
            return;
        }

        // Extract the uuid from the path
        String uuid = pathInfo.split("/")[1];

        UUID playerUUID;
        try {
            // Text that is not a UUID, such as "abc", makes UUID.fromString throw
            // IllegalArgumentException, which is answered with 400.
            playerUUID = UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.getWriter().write("{\"error\": \"Invalid UUID format\"}");
            return;
        }

        ClanPlayer clanPlayer = new ClanPlayer(playerUUID);


        if (!clanPlayer.isRegistered()) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            resp.getWriter().write("{\"error\": \"Player not found\"}");
            return;
        }

        boolean isPlayerClanned = clanPlayer.isClanned();


        // The "uuid" field echoes the path segment as sent, not the string form of the parsed
        // UUID.
        JSONObject json = new JSONObject();
        // Create the JSON response
        json.put("uuid", uuid);
        json.put("isPlayerClanned", isPlayerClanned);

        if (isPlayerClanned) {
            json.put("clan", getClanPlayerObject(clanPlayer));
        }

        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().write(json.toString());
    }


    /**
     * Called only after isClanned() returned true, so getClan() is expected to yield a clan here;
     * the rank is reported as its enum name plus its numeric tier.
     */
    private static JSONObject getClanPlayerObject(ClanPlayer clanPlayer) {
        JSONObject clanPlayerObject = new JSONObject();
        Clan clan = clanPlayer.getClan();
        ClanMemberRank clanRank = clanPlayer.getClanRank();

        clanPlayerObject.put("id", clan.getClanId());
        clanPlayerObject.put("name", clan.getClanName());
        clanPlayerObject.put("member_count", clan.getClanMemberCount());

        JSONObject rankObject = new JSONObject();  {
            rankObject.put("name", clanRank.name());
            rankObject.put("tier", clanRank.getRankTier());

            clanPlayerObject.put("rank", rankObject);
        }
        return clanPlayerObject;
    }
}
