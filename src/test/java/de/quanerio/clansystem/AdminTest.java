/*
 * Integration tests of /clan admin run through TestServer. Alice, as an operator, and Bob join
 * once for the class, and Alice creates clan Knights. One test checks each setting's reply, that
 * the setting name is accepted in upper case, the active contract count and the stored member
 * limit. The other checks the usage text, an unknown setting, an unknown clan, a name that is too
 * short, and a non-operator being refused.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdminTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Runs once, so both tests share the same server, players and clan.
        TestServer.run("join Alice op", "join Bob", "Alice: /clan create Knights");
    }

    @Test
    void eachSettingIsStoredAndReported() {
        String active = "SELECT COUNT(*) FROM clansystem_contracts WHERE status = 'active'";
        // The count is taken first because contracts may already exist; the test checks only the
        // difference of one.
        int contracts = Integer.parseInt(query(active));
        // The limit is raised twice (once in lower case, once in upper case) and lowered once, a
        // net +1. The 26 expected below therefore means the clan started at 25.
        String out = said("Alice", "Alice: /clan admin increase_max_members Knights",
                "Alice: /clan admin INCREASE_MAX_MEMBERS Knights", "Alice: /clan admin decrease_max_members Knights",
                "Alice: /clan admin increase_contracts Knights");
        assertTrue(out.contains("Clan Knights got +1 maxMembers from you."), out);
        assertTrue(out.contains("Clan Knights got -1 maxMembers from you."), out);
        assertTrue(out.contains("Clan Knights got 1 contracts from you."), out);
        assertEquals(String.valueOf(contracts + 1), query(active));
        // The member limit lives in the clan cache until the export task writes it back.
        TestServer.run("wait 300");
        assertEquals("26", query("SELECT max_members FROM clansystem_clans WHERE name = 'Knights'"));
    }

    @Test
    void usageUnknownSettingOrClanShortNameAndNoPermission() {
        String out = said("Alice", "Alice: /clan admin increase_max_members", "Alice: /clan admin fly Knights",
                "Alice: /clan admin increase_max_members Nobody", "Alice: /clan admin increase_max_members Kn");
        assertTrue(out.contains("Use: /clan admin <setting> <clan> \nYou can choose one of the following settings: "
                + "[increase_max_members, decrease_max_members, increase_contracts]"), out);
        assertTrue(out.contains("The setting fly was not found."), out);
        assertTrue(out.contains("Clan Nobody was not found"), out);
        // "Kn" has two characters and is rejected for length before any clan lookup.
        assertTrue(out.contains("The clan name must be longer than 3 characters."), out);
        String denied = said("Bob", "Bob: /clan admin increase_max_members Knights");
        // assertEquals on Bob's whole output means the refusal is the only line he receives.
        assertEquals("ClanSystem » You do not have enough permissions for this command.", denied);
    }
}
