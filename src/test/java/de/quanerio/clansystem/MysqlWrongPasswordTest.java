/*
 * Starts the plug-in against the MySQL database from MysqlTest but with a wrong password. Enabling
 * still completes, the manager reports no connection, and a clan command replies with a notice
 * instead of acting.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MysqlWrongPasswordTest {

    @Test
    void wrongPasswordLeavesItUnconnectedAndClanSaysSo() throws Exception {
        // The start happens inside the only test, so no setup method is needed.
        TestServer.start(dir -> TestServer.write(dir, "database.json", String.format(MysqlTest.JSON, "wrong")));
        assertFalse(ClanSystem.getDatabaseManager().isConnected());
        run("join Alice op");
        assertEquals("ClanSystem » There is no active mysql connection, please check your login details.",
                said("Alice", "Alice: /clan create Knights"));
    }
}
