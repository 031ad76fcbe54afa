/*
 * Looks up player UUIDs by name through the public Mojang profile endpoint, using an optional
 * expiring name-to-UUID cache held by ClanSystem. It also reads a player's numeric uid from the
 * clansystem_players table. getUUID reads the cache first, then calls getJson for the HTTP fetch,
 * and stores the formatted result back in the cache with the configured expiration policy and
 * renew time. All methods are static and share state only through ClanSystem.
 */
package de.quanerio.clansystem.utils.api;

import de.quanerio.clansystem.ClanSystem;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.json.JSONException;
import org.json.JSONObject;

public class ClanApi {

    private final static String CACHE_NOT_FOUND_TEXT = "Cache was not found, restart your server, if error still exist, disable cache in config.";

    /**
     * Every cache read and write in getUUID checks this first, so turning the cache off skips both
     * the lookup and the store.
     */
    public static boolean isCacheActive() {
        return ClanSystem.isCacheActive();
    }

    /*
     * Gets the UUID of a Name
     */
    public static UUID getUUID(String playerName) {
        if(isCacheActive()) {
            ExpiringMap<String, Object> cache = ClanSystem.getCache().getObjectExpiringMap();
            // Both checks are needed because the map holds Object values; a key mapped to null
            // falls through to the web lookup.
            if(cache.containsKey(playerName)) if(cache.get(playerName) != null) return (UUID)cache.get(playerName);
        }

        JSONObject jsonObject;
        try {
            jsonObject = getJson(new URL("https://api.mojang.com/users/profiles/minecraft/" + playerName));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            return null;
        }
        if (jsonObject == null) {
            return null;
        }
        String id = jsonObject.getString("id");
        StringBuilder uuid = new StringBuilder();
        // The id arrives as 32 hex characters without hyphens, and inserting one after indices 7,
        // 11, 15 and 19 gives the 8-4-4-4-12 form that UUID.fromString needs; for example
        // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
        for (int i = 0; i <= 31; i++) {
            uuid.append(id.charAt(i));
            if (i == 7 || i == 11 || i == 15 || i == 19) {
                uuid.append("-");
            }
        }

        if(isCacheActive()) {
            ExpiringMap<String, Object> cache = ClanSystem.getCache().getObjectExpiringMap();
            cache.put(playerName, UUID.fromString(uuid.toString()), ClanSystem.getExpirationPolicy(), ClanSystem.getCache().getRenewTime(), TimeUnit.SECONDS);
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("UUIDFINDER: " + uuid);
        }

        return UUID.fromString(uuid.toString());
    }

    /*
     * Checks whether a clan is in the cache
     * TRUE = is cached
     * FALSE = is not cached
     */
    public static boolean clanExistInCache(int clanId) {
        return ClanSystem.getClanCacheManager().findKeyInCache(clanId);
    }

    /*
     * Gets the Json from a URL
     */
    public static JSONObject getJson(URL url) {
        String json;
        try {
            // Returns null on any read failure, while a body that is not JSON raises JSONException
            // to the caller.
            json = IOUtils.toString(url, StandardCharsets.UTF_8);
            return new JSONObject(json);
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * @param uuid
     * <p>
     * Gets the SQLTable entry "uid" as int for the given UUID
     * @return uid
     */
    public static int getClanPlayerIdByUUID(String uuid) {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7getClanPlayerIdByUUID(uuid)");
        }

        // Results are -1 for a null UUID, 0 when no row matches or the query fails, and otherwise
        // the stored uid.
        if (uuid == null) return -1;

        int uid = 0;

        try {
            PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT uid FROM clansystem_players WHERE uuid = ?");
            prepared.setString(1, uuid);
            ResultSet resultSet = prepared.executeQuery();

            if (resultSet.next()) uid = resultSet.getInt("uid");

            resultSet.close();
            prepared.close();

            return uid;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return uid;
    }
}
