package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.mysql.MysqlManager;

import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in on the MariaDB of this machine, in the database clansystem_it made afresh. */
class MysqlTest {

    /**
     * The %s takes the password; MysqlWrongPasswordTest reuses this template with a different one.
     */
    static final String JSON = "{\"database\": {\"type\": \"mysql\", \"mysql\": {\"host\": \"127.0.0.1\", "
            + "\"port\": \"3306\", \"database\": \"clansystem_it\", \"username\": \"root\", \"password\": \"%s\"}}}";

    @BeforeAll
    static void start() throws Exception {
        // A plain JDBC connection to the server without a database is used here, since the plug-in
        // is not running yet; try-with-resources closes it.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
            c.createStatement().executeUpdate("DROP DATABASE IF EXISTS clansystem_it");
            c.createStatement().executeUpdate("CREATE DATABASE clansystem_it");
        }
        // Only database.json is written, so the plug-in creates its other files with defaults.
        TestServer.start(dir -> TestServer.write(dir, "database.json", String.format(JSON, "")));
    }

    @Test
    void createJoinAndStatsRunOnMysqlAndTheConnectionReopensAndCloses() throws Exception {
        assertTrue(ClanSystem.getDatabaseManager() instanceof MysqlManager);
        // The eight tables are counted in the schema catalogue, and query returns the count as
        // text.
        assertEquals("8", query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'clansystem_it'"));

        run("join Alice op", "join Bob");
        // GROUP_CONCAT in uid order lists the players in the order they joined.
        assertEquals("Alice,Bob", query("SELECT GROUP_CONCAT(name ORDER BY uid) FROM clansystem_players"));
        assertTrue(said("Alice", "Alice: /clan create Knights").contains("successfully created"));
        assertEquals("OWNER", query("SELECT clan_rank FROM clansystem_players WHERE name = 'Alice'"));

        // getConnection opens a new connection in place of a closed one.
        ClanSystem.getDatabaseManager().getConnection().close();
        String stats = said("Alice", "Alice: /clan stats");
        // 25 is the maximum shown with the default config, since this test writes no config.json.
        assertTrue(stats.contains("Clan name: Knights") && stats.contains("Clan members: 1 / 25"), stats);

        // The current connection is kept so it can still be checked after the stop.
        Connection last = ClanSystem.getDatabaseManager().getConnection();
        TestServer.launcher.stop();
        assertTrue(last.isClosed());
        assertTrue(Bukkit.getConsoleSender().getReceivedMessages().contains("§aThe mysql has successfully disconnected."));
    }
}
