/*
 * Checks the debug-only commands while debug mode is on, then turns debug off through a config
 * reload and checks that debug output stops. The setup gives two allied clans, Knights and Rooks,
 * and a pending invite from Alice to Carl, so the dumps have content to show. The second test
 * depends on the first having run with debug on, and it leaves debug mode off.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DebugTest {

    @BeforeAll
    static void start() throws Exception {
        // The server starts with debug enabled in its settings.
        TestServer.start("{\"settings\": {\"debug\": true}}");
        TestServer.run("join Alice op", "join Bob op", "join Carl", "Alice: /clan create Knights", "Bob: /clan create Rooks",
                "Alice: /clan alliance Rooks", "Bob: /clan accept Knights", "Alice: /clan invite Carl");
    }

    static String log() throws Exception {
        return Files.readString(new File(folder, "logs/clansystem.log").toPath());
    }

    /** Console lines of LogMessage's DEBUG type received while running the lines. */
    static List<String> consoleDebug(String... lines) {
        // Counts the console messages already received, so only the lines caused by this run are
        // returned.
        int before = Bukkit.getConsoleSender().getReceivedMessages().size();
        TestServer.run(lines);
        List<String> all = Bukkit.getConsoleSender().getReceivedMessages();
        return all.subList(before, all.size()).stream().filter(m -> m.startsWith("§7[§6DEBUG§7]")).toList();
    }

    @Test
    @Order(1)
    void debugCommands() throws Exception {
        String invites = said("Alice", "Alice: /clan print-invites");
        // The invite dump shows the Knights entry and Carl's pending invite from Alice.
        assertTrue(invites.startsWith("DEBUG | CMD: print-invites\nDEBUG | DUMPING\n\nClanID #1\nPRINT | ClanName: Knights"), invites);
        assertTrue(invites.endsWith("PRINT | InvitedBy: Alice\nPRINT | Invited: Carl\n\nDEBUG | DONE"), invites);
        String dev3 = said("Alice", "Alice: /clan dev3");
        assertTrue(dev3.contains("DEBUG | DEV3\n") && dev3.endsWith("DEBUG | Ally: Rooks"), dev3);
        String noClan = said("Carl", "Carl: /clan dev3");
        // For Carl, who has no clan, dev3 still prints its debug header and then refuses.
        assertTrue(noClan.contains("DEBUG | DEV3\n") && noClan.endsWith("ClanSystem » You need a clan for this."), noClan);
        assertTrue(said("Alice", "Alice: /clan cache-dump").endsWith("DEBUG | DUMPING\nDEBUG | DONE"));
        String dump = Files.readString(new File(folder, "dumps/clanCacheDump.txt").toPath());
        // The cache dump is semicolon-separated, with German column names in the header.
        assertTrue(dump.startsWith("ID;Name;OwnerUID;Mitglieder;Tag;Kills;Deaths;MaxMember;MaxMods;FriendlyFire;BaseTeleport;BaseLocation\n"), dump);
        assertTrue(dump.contains("\n1;Knights;1;1;") && dump.contains("\n2;Rooks;2;1;"), dump);
    }

    @Test
    @Order(2)
    void debugLinesReachConsoleAndLogOnlyWithDebugOn() throws Exception {
        // Waiting lets the cache export Knights, and that export writes a debug line both to the
        // console and to the log file.
        assertTrue(consoleDebug("wait 300").contains("§7[§6DEBUG§7] §aExported clan §6Knights §afrom ExpiringMap"));
        assertTrue(log().contains("[DEBUG] ClanCacheManager: Exported clan Knights from ExpiringMap"), log());

        File config = new File(folder, "config.json");
        for (int i = 0; i < 50 && !Files.readString(config.toPath()).contains("\"prefix\""); i++) Thread.sleep(100); // written in the background
        // A plain text replacement, so it depends on the file containing exactly "\"debug\": true"
        // with one space.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"debug\": true", "\"debug\": false"));
        TestServer.run("Alice: /clan config reload");
        // split with limit -1 keeps trailing empty parts, so the count is the number of [DEBUG]
        // tags plus one; it must not grow once debug is off.
        int debugLines = log().split("\\[DEBUG]", -1).length;
        assertEquals(List.of(), consoleDebug("wait 300"));
        assertEquals(debugLines, log().split("\\[DEBUG]", -1).length);
        for (String command : new String[]{"print-invites", "cache-dump", "dev3"}) {
            // With debug off, the debug commands are unknown and the help list of commands is
            // shown instead.
            assertTrue(said("Alice", "Alice: /clan " + command).startsWith("[ClanSystem] Commands:"), command);
        }
        assertFalse(ClanSystem.isDebugMode());
    }
}
