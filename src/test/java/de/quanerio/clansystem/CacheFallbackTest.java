/*
 * Configures Redis on a local port where nothing listens, so the clan cache falls back to its
 * ExpiringMap, and cuts the renew time to one second. The single test then checks that an expired
 * clan is exported to the database and put back while a member is online, and dropped once no
 * member is. Waits poll, because expiry runs on its own schedule.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.ClanApi;

import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Redis enabled but not answering: the ExpiringMap, with a renew time of one second. */
class CacheFallbackTest {

    @BeforeAll
    static void start() throws Exception {
        // The callback writes both config files into the plug-in folder before the server starts.
        TestServer.start(dir -> {
            TestServer.write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\", "
                    + "\"redis\": {\"enabled\": true, \"host\": \"127.0.0.1\", \"port\": 1, \"database\": 5}}}");
            TestServer.write(dir, "config.json", "{\"settings\": {\"cache\": {\"expire_renew_time_in_seconds\": 1}}}");
        });
        run("join Alice op", "join Bob");
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to about ten seconds, then asserts one last call so a timeout
        // fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

    @Test
    void closedPortFallsBackToTheMapWhoseExpiredClansAreExported() throws Exception {
        assertFalse(ClanSystem.getClanCacheManager().isUseRedis());
        assertTrue(Bukkit.getConsoleSender().getReceivedMessages().stream()
                .anyMatch(m -> m.contains("Redis not connected, fallback to ExpiringMap!")));

        run("Alice: /clan create Knights", "Alice: /clan stats", "kill Alice Bob");
        int id = Integer.parseInt(query("SELECT id FROM clansystem_clans WHERE name = 'Knights'"));
        // Expired while Alice is online: exported and put back.
        await(() -> "1".equals(query("SELECT kills FROM clansystem_clans WHERE id = " + id)));
        await(() -> ClanApi.clanExistInCache(id));
        // Expired with no member online: exported and left out.
        run("quit Alice");
        await(() -> !ClanApi.clanExistInCache(id));
        // Waits past another expiry period to show the clan is not put back.
        Thread.sleep(1500);
        assertFalse(ClanApi.clanExistInCache(id));
    }
}
