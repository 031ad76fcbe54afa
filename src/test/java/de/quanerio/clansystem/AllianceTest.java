/*
 * Runs ordered tests against one shared test server where three clans exist: Knights (Alice, Bob),
 * Blue Moon (Dave, Erin) and Rogues (Gus), with Fay left clanless. The first test forms the
 * Knights–Blue Moon alliance, and later tests depend on it: the refusal of a second request, the
 * cancelled hit on an ally and the debug ally list. Pending alliance requests sit in the invite
 * manager's map keyed by the invited clan's id, so the order of requests and denials across tests
 * decides which keys are free. Kill and death counts are checked first on Clan objects and then in
 * the database after the periodic export.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.all;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.enums.ClanAdminSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Issue 6: /clan alliance with accept and deny, friendly fire, kills and deaths, /clan dev3. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AllianceTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // The three players marked op are the ones that create the clans below; the others join
        // them or stay clanless.
        for (String p : "Alice op,Dave op,Gus op,Bob,Erin,Fay".split(",")) TestServer.run("join " + p);
        // Knights (1): Alice, Bob. Blue Moon (2): Dave, Erin. Rogues (3): Gus.
        TestServer.run("Alice: /clan create Knights", "Dave: /clan create Blue Moon", "Gus: /clan create Rogues",
                "Alice: /clan invite Bob", "Bob: /clan accept Knights", "Dave: /clan invite Erin", "Erin: /clan accept Blue Moon");
    }

    /**
     * Builds a new Clan for the id and maps its allied clans to their names, so the assertions
     * compare plain name lists.
     */
    static List<String> allies(int clanId) {
        return new Clan(clanId).getAllAlliedClans().stream().map(Clan::getClanName).toList();
    }

    /**
     * Reads one column of a clan row; the column name is pasted into the SQL text, so it must be a
     * fixed column such as kills or deaths.
     */
    static String stat(String column, int clanId) {
        return query("SELECT " + column + " FROM clansystem_clans WHERE id = ?", clanId);
    }

    /** What the launcher's "hit" does: whether the hit was cancelled, then what the attacker was told. */
    static String hit(String attacker, String victim) {
        // The count taken before the event marks where this hit's messages begin, so messages from
        // earlier steps are left out.
        int before = TestServer.player(attacker).getReceivedMessages().size();
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(TestServer.player(attacker), TestServer.player(victim));
        Bukkit.getPluginManager().callEvent(event);
        List<String> got = TestServer.player(attacker).getReceivedMessages();
        // Removes each section sign together with the character after it, and joins the status
        // word to the text with no separator, e.g. "cancelled" followed by the message, or just
        // "done" when nothing was sent.
        return (event.isCancelled() ? "cancelled" : "done") + String.join("\n", got.subList(before, got.size())).replaceAll("§.", "");
    }

    @Test
    @Order(1)
    void allianceInviteTellsBothClansAndAcceptStoresIt() throws Exception {
        String dave = said("Dave", "Alice: /clan alliance Blue Moon");
        assertTrue(dave.contains("The clan Knights requests an alliance. The request comes from player Alice."), dave);
        assertTrue(all("Erin").contains("The clan Knights requests an alliance."));
        assertTrue(all("Alice").contains("requested an alliance with the clan Blue Moon. The invitation comes from Alice."));
        // The pending request is stored under Blue Moon's id 2 and names Knights' id 1 as the
        // requesting clan.
        assertEquals(1, ClanSystem.getClanAllianceInviteManager().getInvites().get(2).getClanUniqueId());

        // Dave owns Blue Moon, so accepting "Knights" here answers the alliance request, as the
        // reply shows.
        assertTrue(said("Dave", "Dave: /clan accept Knights")
                .contains("You have accepted the alliance invitation from the clan Knights."));
        assertTrue(all("Bob").contains("The alliance invitation from the clan Blue Moon got accepted. The invite was accepted by Dave."));
        // Accepting removes the request from the map.
        assertFalse(ClanSystem.getClanAllianceInviteManager().getInvites().containsKey(2));
        // The alliance is stored in both directions.
        assertEquals(List.of("Blue Moon"), allies(1));
        assertEquals(List.of("Knights"), allies(2));
    }

    @Test
    @Order(2)
    void allianceIsRefusedBelowAdminWithoutNameForUnknownAlliedAndPendingClans() {
        assertTrue(said("Bob", "Bob: /clan alliance Rogues").contains("You need clan admin rank"));
        assertTrue(said("Alice", "Alice: /clan alliance").contains("You must enter a clan name."));
        // Two characters are refused by the length rule before any lookup happens.
        assertTrue(said("Alice", "Alice: /clan alliance Ro").contains("The clan name must be longer than 3 characters."));
        assertTrue(said("Alice", "Alice: /clan alliance Nobody").contains("The clan from the invitation is null."));
        // The name matches regardless of case, and the reply repeats it as typed.
        assertTrue(said("Alice", "Alice: /clan alliance blue moon").contains("already has an alliance with blue moon"));
        // Dave's request to Rogues takes key 3, so Alice's request to the same clan is refused on
        // the next line.
        said("Dave", "Dave: /clan alliance Rogues");
        assertTrue(said("Alice", "Alice: /clan alliance Rogues").contains("The clan already has an alliance request."));
        assertTrue(said("Bob", "Bob: /clan accept Knights").contains("You need clan admin rank"));
        assertTrue(said("Fay", "Fay: /clan accept Knights").contains("You need a clan for this."));
        // Alice's clan holds no request from Rogues to accept.
        assertTrue(said("Alice", "Alice: /clan accept Rogues").contains("You got nothing to do here."));
    }

    @Test
    @Order(3)
    void denyDropsTheAllianceInviteAndAnInviteExpires() throws Exception {
        // Gus denies the request Dave left in the previous test, which frees key 3 again.
        assertTrue(said("Gus", "Gus: /clan deny Blue Moon")
                .contains("You have denied the alliance invitation from the clan Blue Moon."));
        assertTrue(all("Dave").contains("The alliance invitation from the clan Rogues got denied. The invite was denied by Gus."));
        assertFalse(ClanSystem.getClanAllianceInviteManager().getInvites().containsKey(3));
        assertEquals(List.of(), allies(3));

        // The fixed five minutes are cut to one second on the map itself, then waited for.
        said("Alice", "Alice: /clan alliance Rogues");
        ClanSystem.getClanAllianceInviteManager().getInvites().setExpiration(3, 1, TimeUnit.SECONDS);
        File log = new File(TestServer.folder, "logs/clansystem.log");
        String expired = "Removed invite for guild Rogues from guild Knights. DONE.";
        // Polls the plug-in log every 100 ms for at most 50 rounds, about five seconds.
        for (int i = 0; i < 50 && !Files.readString(log.toPath()).contains(expired); i++) Thread.sleep(100);
        assertTrue(Files.readString(log.toPath()).contains(expired));
        assertFalse(ClanSystem.getClanAllianceInviteManager().getInvites().containsKey(3));
    }

    @Test
    @Order(4)
    void hitsOnAlliesAndClanMatesAreCancelledUnlessFriendlyFireIsOn() {
        // Erin belongs to the allied Blue Moon, and Bob on the next line to Alice's own clan,
        // where friendly fire starts off.
        assertEquals("cancelledClanSystem » Your guild has a alliance with Blue Moon.", hit("Alice", "Erin"));
        assertEquals("cancelledClanSystem » Your guild has Friendly Fire off.", hit("Alice", "Bob"));
        // Rogues is not allied, since its request from the previous test expired, so the hit goes
        // through.
        assertEquals("done", hit("Alice", "Gus"));
        // A hit involving the clanless Fay goes through in both directions.
        assertEquals("done", hit("Alice", "Fay"));
        assertEquals("done", hit("Fay", "Alice"));
        new Clan(1).updateClanSetting(ClanAdminSettings.ALLOW_CLAN_FRIENDLY_FIRE, "true");
        // The setting change is awaited through the scheduler's async tasks before the next hit
        // reads it.
        TestServer.launcher.getServer().getScheduler().awaitAsyncTasks();
        assertEquals("done", hit("Alice", "Bob"));
    }

    @Test
    @Order(5)
    void killsAndDeathsAreCountedInCacheAndDatabaseWithTheirMessages() throws Exception {
        // The kill command takes the killer first and the victim second.
        assertTrue(said("Alice", "kill Alice Erin").contains("You have taken the honor from the player Erin."));
        assertTrue(all("Erin").contains("You were sent to hell by the player Alice."));
        assertEquals(1, new Clan(1).getClanKills());
        assertEquals(1, new Clan(2).getClanDeaths());
        // The cache reaches the database with its regular export, every 300 seconds.
        TestServer.run("wait 300");
        assertEquals("1", stat("kills", 1));
        assertEquals("1", stat("deaths", 2));

        // With the messages off, neither side is told, yet the next asserts show the kill and the
        // death are still counted; the flag is restored right away for the kills that follow.
        ClanSystem.getFileConfig().set("settings.kill_death_messages", false);
        assertEquals("", said("Erin", "kill Erin Alice"));
        ClanSystem.getFileConfig().set("settings.kill_death_messages", true);
        assertEquals(1, new Clan(2).getClanKills());
        assertEquals(1, new Clan(1).getClanDeaths());

        // A dash as killer means a death with no killer; Knights' deaths rise from 1 to 2.
        assertTrue(said("Bob", "kill - Bob").contains("You died magically."));
        assertEquals(2, new Clan(1).getClanDeaths());
        // A killer without a clan counts no kill, but the victim's clan gets its death.
        said("Fay", "kill Fay Alice");
        assertEquals(3, new Clan(1).getClanDeaths());
    }

    @Test
    @Order(6)
    void dev3ListsTheAlliedClansInDebugMode() {
        // Without debug mode the command answers with the help text.
        assertTrue(said("Alice", "Alice: /clan dev3").contains("/clan create <name>"));
        ClanSystem.debugMode = true;
        // The finally block resets the static flag even if the assertion fails, so no other test
        // runs in debug mode.
        try {
            assertTrue(said("Alice", "Alice: /clan dev3").contains("DEBUG | Ally: Blue Moon"));
        } finally {
            ClanSystem.debugMode = false;
        }
    }
}
