/*
 * Tests clan invitations, accepting and denying them, kicking members, and the join and leave
 * events, all on one SQLite server started once for the whole class. Setup adds eleven players and
 * founds two clans. Three more players are then placed into the second clan directly in the
 * players table so that rank checks have a moderator, an admin and a plain member to work with.
 * Each test sends commands through said or run and checks the chat lines, the players table, the
 * invite manager's map and two event counters. The tests share this server, so invites, members
 * and counters carry over from one test to the next.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.all;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.invite.ClanInvite;
import de.quanerio.clansystem.utils.api.listeners.PlayerClanJoinEvent;
import de.quanerio.clansystem.utils.api.listeners.PlayerClanLeaveEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 5: /clan invite, accept, deny and kick, with the join and leave events. */
class InviteTest {

    /**
     * These are raised by the listener registered in start. Tests read a counter before acting and
     * compare it afterwards, so events fired by other tests do not affect the result.
     */
    static final AtomicInteger joins = new AtomicInteger(), leaves = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        // A limit of 2 lets a clan hold its owner plus one member, which lets the full-clan
        // refusal be reached after a single accept.
        TestServer.start("{\"settings\": {\"defaults\": {\"clan\": {\"maxMemberSize\": 2}}}}");
        // Each entry becomes a launcher join line, for example "join Alice op". Only Alice and
        // Dave carry op, and they are the two who found clans next.
        for (String p : "Alice op,Dave op,Bob,Carol,Erin,Fay,Gus,Hal,Ivy,Jay,Kim".split(",")) TestServer.run("join " + p);
        // Knights is created first; the tests below assert that it has id 1, and the SQL update
        // places players into id 2 for Rogues.
        TestServer.run("Alice: /clan create Knights", "Dave: /clan create Rogues");
        // Ivy, Jay and Kim are put into Rogues (id 2) with a rank straight in the database.
        query("UPDATE clansystem_players SET clan_id = 2, clan_rank = CASE name WHEN 'Ivy' THEN 'MODERATOR' "
                + "WHEN 'Jay' THEN 'ADMIN' ELSE 'MEMBER' END WHERE name IN ('Ivy', 'Jay', 'Kim')");
        // The listener is registered under the plug-in instance, so the plug-in's join and leave
        // events reach these counters.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onJoin(PlayerClanJoinEvent e) {
                joins.incrementAndGet();
            }

            @EventHandler
            public void onLeave(PlayerClanLeaveEvent e) {
                leaves.incrementAndGet();
            }
        }, ClanSystem.getInstance());
    }

    /** clan_id and clan_rank of the player's row. */
    static String row(String name) {
        // SQLite's || joins the two columns with a space, giving for example "1 MEMBER", or "-1
        // NO_CLAN" for a player outside every clan.
        return query("SELECT clan_id || ' ' || clan_rank FROM clansystem_players WHERE name = ?", name);
    }

    @Test
    void inviteIsStoredTellsBothAndExpires() throws Exception {
        // The confirmation goes to the inviter, while the notice to the invited player is checked
        // through everything Erin has received so far.
        assertTrue(said("Alice", "Alice: /clan invite Erin").contains("You have sent an invitation to the player Erin"));
        assertTrue(all("Erin").contains("The clan Knights invited you to join."));
        // Pending invites are keyed by the invited player's name.
        ClanInvite invite = ClanSystem.getClanInviteManager().getInvites().get("Erin");
        assertEquals(1, invite.getClanUniqueId());
        assertEquals("Alice", invite.getInviterClanPlayer().getPlayerName());

        // The fixed three minutes are cut to one second on the map itself, then waited for.
        ClanSystem.getClanInviteManager().getInvites().setExpiration("Erin", 1, TimeUnit.SECONDS);
        // The expiry writes its "Removed invite" line to the plug-in's own log in the data folder.
        File log = new File(TestServer.folder, "logs/clansystem.log");
        // Polls at most 50 times, 100 ms apart, so about five seconds; if the line never appears,
        // the assertion after the loop fails.
        for (int i = 0; i < 50 && !Files.readString(log.toPath()).contains("Removed invite for user Erin"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(log.toPath()).contains("Removed invite for user Erin from guild Knights. DONE."));
        assertTrue(all("Erin").contains("Clan Invite from clan Knights expired"));
        assertFalse(ClanSystem.getClanInviteManager().getInvites().containsKey("Erin"));
    }

    @Test
    void inviteIsRefusedForSelfUnknownOfflineClannedTwiceAndBelowModerator() {
        assertTrue(said("Alice", "Alice: /clan invite Alice").contains("You can't invite yourself"));
        // An unknown name goes to the Mojang service, which cannot be reached here.
        assertTrue(said("Alice", "Alice: /clan invite Zed").contains("The player has not yet played here."));
        // This is a UUID no joined player has, yet the answer is "must be online", unlike the
        // unknown name Zed just above.
        assertTrue(said("Alice", "Alice: /clan invite 00000000-0000-0000-0000-00000000abcd")
                .contains("The player must be online."));
        assertTrue(said("Alice", "Alice: /clan invite Dave").contains("The player Dave has his own clan."));
        // Kim joined Rogues only through the SQL update, so the membership check reads what is in
        // the database.
        assertTrue(said("Alice", "Alice: /clan invite Kim").contains("The player Kim has his own clan."));
        // The first invite stays in the map, so the second one is refused as a duplicate; Fay's
        // invite is not removed by this test.
        said("Alice", "Alice: /clan invite Fay");
        assertTrue(said("Alice", "Alice: /clan invite Fay").contains("The player Fay is already invited"));
        // Kim holds MEMBER rank, which is below moderator.
        assertTrue(said("Kim", "Kim: /clan invite Gus").contains("You need clan moderator rank"));
        assertTrue(said("Gus", "Gus: /clan invite Fay").contains("You need a clan for this."));
        // Ivy holds MODERATOR, which is enough to invite.
        assertTrue(said("Ivy", "Ivy: /clan invite Gus").contains("You have sent an invitation to the player Gus"));
    }

    @Test
    void acceptJoinsDenyDropsTheInviteAndAFullClanRefuses() throws Exception {
        // Snapshot of the join counter, compared at the end of the test.
        int joined = joins.get();
        said("Alice", "Alice: /clan invite Bob");
        // "ab" has two characters and is turned down by the length check before any clan is looked
        // up.
        assertTrue(said("Bob", "Bob: /clan accept ab").contains("The clan name must be longer than 3 characters."));
        // Bob sends the accept, but the reply checked here is the one Alice receives.
        String alice = said("Alice", "Bob: /clan accept Knights");
        assertTrue(alice.contains("The user Bob has accepted your clan invitation."), alice);
        assertTrue(all("Bob").contains("You are now a member of Clan Knights."));
        assertEquals("1 MEMBER", row("Bob"));
        // The owner plus Bob makes 2, which fills the clan up to maxMemberSize.
        assertEquals(2, new Clan(1).getClanMemberCount());
        // Alice recruited Bob, counted when Alice is loaded by name or by uid too.
        ClanPlayer byName = new ClanPlayer("Alice");
        // Both ways of loading Alice, by name and by uid, must give the same recruit count.
        assertEquals(1, byName.getInvitedClanMembers());
        assertEquals(1, new ClanPlayer(byName.getUid()).getInvitedClanMembers());
        // getClan follows a changed clan id.
        ClanPlayer bob = new ClanPlayer(TestServer.player("Bob"));
        assertEquals(1, bob.getClan().getClanId());
        // The clan id is switched away and back, so Bob ends up in Knights again for the checks
        // that follow.
        bob.setClanId(2);
        assertEquals(2, bob.getClan().getClanId());
        bob.setClanId(1);
        // Exactly one join event was fired, for Bob's accept.
        assertEquals(joined + 1, joins.get());
        assertFalse(ClanSystem.getClanInviteManager().getInvites().containsKey("Bob"));

        said("Alice", "Alice: /clan invite Carol");
        assertTrue(said("Alice", "Carol: /clan deny Knights").contains("The user Carol has declined your clan invitation."));
        assertTrue(all("Carol").contains("You have declined the invitation from the clan Knights."));
        assertFalse(ClanSystem.getClanInviteManager().getInvites().containsKey("Carol"));
        // Once the invite is gone, accepting Knights gets the same answer as a player who has no
        // clan.
        assertTrue(said("Carol", "Carol: /clan accept Knights").contains("You need a clan for this."));

        // Knights now holds its two members (maxMemberSize 2), so the next accept is refused.
        said("Alice", "Alice: /clan invite Carol");
        assertTrue(said("Carol", "Carol: /clan accept Knights").contains("The clan has too many members."));
        // The refused accept leaves Carol's row unchanged.
        assertEquals("-1 NO_CLAN", row("Carol"));
        // The join counter still shows only Bob's join.
        assertEquals(joined + 1, joins.get());
    }

    @Test
    void inviteByTheUuidOfAnOnlinePlayerAndAnAnswerAfterTheClanIsDeleted() {
        // Lou founds a separate clan, so deleting it does not affect Knights or Rogues.
        TestServer.run("join Lou op", "join Mo", "Lou: /clan create Lions");
        String mo = TestServer.player("Mo").getUniqueId().toString();
        // A UUID of an online player resolves to that player's name in the reply.
        assertTrue(said("Lou", "Lou: /clan invite " + mo).contains("You have sent an invitation to the player Mo."));
        TestServer.run("Lou: /clan delete");
        // The invite outlives its clan, and answering it reports that the clan is missing.
        assertTrue(said("Mo", "Mo: /clan deny Lions").contains("the clan was not found."));
    }

    @Test
    void kickRemovesTheMemberAndFiresTheLeaveEvent() throws Exception {
        // The invite and Hal's accept run inside one said call, and its output is not needed.
        said("Dave", "Dave: /clan invite Hal", "Hal: /clan accept Rogues");
        // The counter is read after Hal joined, so only the kick's leave event is measured.
        int left = leaves.get();
        // Dave plus Hal gives 2.
        assertEquals(2, new Clan(2).getClanMemberCount());
        assertTrue(said("Dave", "Dave: /clan kick Hal").contains("You have kicked the player Hal out of your clan."));
        assertEquals("-1 NO_CLAN", row("Hal"));
        assertEquals(1, new Clan(2).getClanMemberCount());
        // The kick fired exactly one leave event.
        assertEquals(left + 1, leaves.get());
    }

    @Test
    void kickIsRefusedForOwnerHigherRankOutsidersUnknownAndBelowModerator() throws Exception {
        // Dave is the owner, which is above Ivy's moderator rank.
        assertTrue(said("Ivy", "Ivy: /clan kick Dave").contains("only kick members who are below your clan rank"));
        // Jay's ADMIN rank is also above MODERATOR.
        assertTrue(said("Ivy", "Ivy: /clan kick Jay").contains("only kick members who are below your clan rank"));
        // Alice belongs to Knights, not to Ivy's clan.
        assertTrue(said("Ivy", "Ivy: /clan kick Alice").contains("You can only kick members from your clan."));
        assertTrue(said("Ivy", "Ivy: /clan kick Ivy").contains("You can't kick yourself"));
        // Unlike invite, kick answers this unknown UUID with "not yet played" instead of "must be
        // online".
        assertTrue(said("Ivy", "Ivy: /clan kick 00000000-0000-0000-0000-00000000abcd")
                .contains("The player has not yet played here."));
        // By name an offline player is looked up at Mojang; without it the branch ends silently.
        assertTrue(said("Ivy", "Ivy: /clan kick Zed").isEmpty());
        // Kim, a MEMBER, is stopped by the rank check before any target is looked at.
        assertTrue(said("Kim", "Kim: /clan kick Ivy").contains("You need clan moderator rank"));
        // None of the refused kicks changed Jay's clan or rank.
        assertEquals("2 ADMIN", row("Jay"));
    }
}
