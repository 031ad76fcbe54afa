package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The clan cache with Redis disabled: the ExpiringMap, the export task, the dump, the flush on disable. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CacheMapTest {

    /**
     * It is set once in start and shared by the ordered tests, which use the same clan and server.
     */
    static int id;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start("{\"settings\": {\"debug\": true}}");
        run("join Alice op", "join Bob", "join Carl", "Alice: /clan create Knights", "Alice: /clan stats");
        id = Integer.parseInt(query("SELECT id FROM clansystem_clans WHERE name = 'Knights'"));
    }

    /** The clan's kills, read through a connection of its own, so it works after the plug-in closed its own. */
    static String kills() throws Exception {
        // This opens a plain JDBC connection to the SQLite file.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "clansystem.db"))) {
            return TestServer.rows(c, "SELECT kills FROM clansystem_clans WHERE id = ?", id).get(0);
        }
    }

    @Test
    @Order(1)
    void kickFindsAnOfflinePlayerThroughTheUuidCache() {
        // The UUID is kept before Carl quits, so it can be put into the cache by hand below.
        UUID carl = TestServer.player("Carl").getUniqueId();
        run("quit Carl");
        // Not cached, the name goes to the web lookup, which finds nothing here.
        assertFalse(said("Alice", "Alice: /clan kick Carl").contains("only kick members"));
        // With the name mapped to the UUID, kick finds Carl and refuses him, since he is not in
        // Knights.
        ClanSystem.getCache().getObjectExpiringMap().put("Carl", carl);
        assertTrue(said("Alice", "Alice: /clan kick Carl").contains("You can only kick members from your clan."));
    }

    @Test
    @Order(2)
    void cacheDumpWritesTheCachedClans() throws Exception {
        String out = said("Alice", "Alice: /clan cache-dump");
        assertTrue(out.contains("DUMPING") && out.contains("DONE"), out);
        String dump = Files.readString(new File(folder, "dumps/clanCacheDump.txt").toPath());
        // Each dump line starts with "id;name;".
        assertTrue(dump.contains(id + ";Knights;"), dump);
        // cached under its id, so removing it by the clan object takes it out
        ClanSystem.getClanCacheManager().removeClanFromCache((Clan) ClanSystem.getClanCacheManager().getFromCache(id));
        assertFalse(ClanApi.clanExistInCache(id));
    }

    @Test
    @Order(3)
    void changesStayInTheMapUntilTheExportTaskAndTheDisableWriteThemBack() throws Exception {
        assertFalse(ClanSystem.getClanCacheManager().isUseRedis());
        run("kill Alice Bob");
        assertTrue(ClanApi.clanExistInCache(id));
        // The kill has reached only the cache so far.
        assertEquals("0", kills());
        run("wait 300");
        assertEquals("1", kills());
        run("kill Alice Bob");
        // The export task never ran for the second kill; only the flush on disable writes it,
        // bringing kills to 2.
        TestServer.launcher.stop();
        assertEquals("2", kills());
    }
}
