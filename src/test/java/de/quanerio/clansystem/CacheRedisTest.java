package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.cache.clans.ClanCacheManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/** The clan cache on the Redis of this machine, database 5. */
class CacheRedisTest {

    /**
     * One connection shared by setup, both tests and cleanup.
     */
    static Jedis redis;

    @BeforeAll
    static void start() throws Exception {
        redis = new Jedis("127.0.0.1", 6379);
        // Database 5 matches the one in the plug-in's config, so both sides see the same keys.
        redis.select(5);
        cleanKeys();
        TestServer.start(dir -> TestServer.write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\", "
                + "\"redis\": {\"enabled\": true, \"host\": \"127.0.0.1\", \"port\": 6379, \"database\": 5}}}"));
        run("join Alice op", "join Bob");
    }

    @AfterAll
    static void cleanKeys() {
        redis.keys("clansystem_clan:*").forEach(redis::del);
    }

    @Test
    void clansAreStoredFoundUpdatedExportedAndRemovedInRedis() throws Exception {
        run("Alice: /clan create Knights", "Alice: /clan stats");
        int id = Integer.parseInt(query("SELECT id FROM clansystem_clans WHERE name = 'Knights'"));
        assertTrue(ClanSystem.getClanCacheManager().isUseRedis());
        assertEquals("Knights", new JSONObject(redis.get("clansystem_clan:" + id)).getString("clanName"));
        assertTrue(ClanApi.clanExistInCache(id));

        run("kill Alice Bob");
        // The kill updates the Redis value at once, while the database row stays at 0 until the
        // export after 300 seconds.
        assertEquals(1, new JSONObject(redis.get("clansystem_clan:" + id)).getInt("clanKills"));
        assertTrue(said("Alice", "Alice: /clan stats").contains("Clan kills: 1"));
        assertEquals("0", query("SELECT kills FROM clansystem_clans WHERE id = " + id));
        run("wait 300");
        assertEquals("1", query("SELECT kills FROM clansystem_clans WHERE id = " + id));

        run("Alice: /clan delete");
        assertNull(redis.get("clansystem_clan:" + id));
        assertFalse(ClanApi.clanExistInCache(id));
    }

    @Test
    void dumpRemoveAndFlushReachTheClansInRedis() throws Exception {
        run("join Carl op", "Carl: /clan create Rogues", "Carl: /clan stats");
        int id = Integer.parseInt(query("SELECT id FROM clansystem_clans WHERE name = 'Rogues'"));
        ClanCacheManager cache = ClanSystem.getClanCacheManager();
        cache.dumpCache();
        // The newline before the id means the clan's line is not the first one in the dump.
        assertTrue(Files.readString(new File(folder, "dumps/clanCacheDump.txt").toPath()).contains("\n" + id + ";Rogues;"));
        cache.removeClanFromCache((Clan) cache.getFromCache(id));
        assertNull(redis.get("clansystem_clan:" + id));
        // Reading the stats loads the clan back into Redis.
        run("Carl: /clan stats");
        assertNotNull(redis.get("clansystem_clan:" + id));
        // Flushing removes the key again.
        cache.flushCache();
        assertNull(redis.get("clansystem_clan:" + id));
    }
}
