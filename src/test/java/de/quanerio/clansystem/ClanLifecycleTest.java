/*
 * Tests creating, deleting, leaving and using clans on one server whose clan-create webhook points
 * at a local HTTP server started first. That server records every request body and answers 500 for
 * any body mentioning Failing, so the plug-in's failure path can be checked. A listener records
 * the simple class name of each event it receives, and tests clear that list right before the
 * action they check. Each test builds its own clan from its own players, so the tests don't rely
 * on running in any order; only the shared config, which some tests change and restore, ties them
 * together.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.player;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static de.quanerio.clansystem.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.enums.ClanAdminSettings;

class ClanLifecycleTest {

    static HttpServer hook;
    /**
     * Filled by the HTTP server's handler thread and read by the tests, hence a copy-on-write
     * list.
     */
    static final List<String> hookBodies = new CopyOnWriteArrayList<>();
    static final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the webhook URL.
        hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            hookBodies.add(body);
            // The webhook fails for a clan named Failing.
            exchange.sendResponseHeaders(body.contains("Failing") ? 500 : 204, -1);
            exchange.close();
        });
        hook.start();
        String url = "http://127.0.0.1:" + hook.getAddress().getPort() + "/hook";
        TestServer.start(dir -> {
            write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\"}}");
            // %clan_name% and %nl% are placeholders; the create test expects the clan name and a
            // line separator in their place.
            write(dir, "config.json", "{\"settings\": {\"defaults\": {\"webhooks\": {\"clancreate\": {\"activate\": true, \"url\": \""
                    + url + "\", \"text\": \"New clan: %clan_name%%nl%welcome\"}}}}}");
            // Gives the members inventory 54 slots and a title for the members test.
            write(dir, "inventories/saver/clan_members.yaml", "information:\n  size: 54\n  title: '&6Members'\n");
        });
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(Event event) {
                events.add(event.getClass().getSimpleName());
            }
        }, ClanSystem.getInstance());
        // Players with this node appended may create clans; Nora instead gets the fast teleport
        // node used in the base test.
        String create = " system.commands.clan.create";
        run("join Alice" + create, "join Bob" + create, "join Carl", "join Dave" + create, "join Erin" + create,
                "join Finn" + create, "join Gus", "join Hank" + create, "join Ivy", "join Jack" + create, "join Kim",
                "join Leo" + create, "join Max", "join Paul" + create, "join Quinn", "join Rita" + create, "join Sam",
                "join Nora system.commands.base.fasttp");
    }

    @AfterAll
    static void stop() {
        hook.stop(0);
    }

    static int clanId(String name) {
        return Integer.parseInt(query("SELECT id FROM clansystem_clans WHERE name = ?", name));
    }

    static String playerRow(String name) {
        // Clan id and rank joined by a space, e.g. "-1 NO_CLAN" for a clanless player.
        return query("SELECT clan_id || ' ' || clan_rank FROM clansystem_players WHERE name = ?", name);
    }

    /** The owner creates the clan and the members are added as invites would add them. */
    static Clan clan(String owner, String name, String... members) {
        run(owner + ": /clan create " + name);
        Clan clan = new Clan(clanId(name));
        // Members are added directly on the Clan, skipping the invite and accept commands.
        for (String member : members) clan.addUserToClan(player(member));
        return clan;
    }

    static String at(String name) {
        // Coordinates as doubles joined by spaces, e.g. "100.0 70.0 100.0".
        return player(name).getLocation().getX() + " " + player(name).getLocation().getY() + " " + player(name).getLocation().getZ();
    }

    @Test
    void joiningPlayerIsRegisteredOnce() {
        // Rejoining must not add a second player row.
        run("join Olga", "quit Olga", "join Olga");
        assertEquals("1", query("SELECT COUNT(*) FROM clansystem_players WHERE name = 'Olga'"));
        assertEquals("-1 NO_CLAN", playerRow("Olga"));
    }

    @Test
    void createStoresClanAndOwnerFiresEventAndPostsWebhook() {
        events.clear();
        assertTrue(said("Alice", "Alice: /clan create Red Knights").contains("successfully created"));
        int id = clanId("Red Knights");
        // Owner uid, a member count of 1 and the default tag, whose placeholder stays as written
        // in the database.
        assertEquals(query("SELECT uid FROM clansystem_players WHERE name = 'Alice'") + " 1 &6%spacer_clan_name%",
                query("SELECT owner_uid || ' ' || members || ' ' || tag FROM clansystem_clans WHERE id = ?", id));
        assertEquals(id + " OWNER", playerRow("Alice"));
        assertTrue(events.contains("ClanCreateEvent"), events.toString());
        // The webhook body is JSON whose content field has both placeholders replaced.
        assertEquals("New clan: Red Knights" + System.lineSeparator() + "welcome",
                new JSONObject(hookBodies.get(hookBodies.size() - 1)).getString("content"));
    }

    @Test
    void failedWebhookRemovesTheClanSoTheOwnerCanCreateAgain() {
        run("join Uma system.commands.clan.create");
        // The 500 from the webhook makes the create fail and removes the new clan, so Uma is free
        // to create another.
        assertTrue(said("Uma", "Uma: /clan create Failing").contains("An error has occurred"));
        assertEquals("0", query("SELECT COUNT(*) FROM clansystem_clans WHERE name = 'Failing'"));
        assertTrue(said("Uma", "Uma: /clan create Umas").contains("successfully created"));
        assertEquals(clanId("Umas") + " OWNER", playerRow("Uma"));
    }

    @Test
    void createRulesPermissionLengthSpacesTakenNameAndOwnClan() {
        // Carl joined without the create node.
        assertTrue(said("Carl", "Carl: /clan create Carls").contains("not have enough permissions to create"));
        assertTrue(said("Bob", "Bob: /clan create ab").contains("The clan name must be longer than 3 characters"));
        assertTrue(said("Bob", "Bob: /clan create Blue").contains("successfully created"));
        assertTrue(said("Bob", "Bob: /clan create Green").contains("You already have your own clan."));
        assertTrue(said("Dave", "Dave: /clan create Blue").contains("The clan name already exists."));
        // Config changes apply to the next command, and the value is set back so other tests still
        // allow spaces.
        ClanSystem.getFileConfig().set("settings.defaults.clan.allowSpacesInClanName", false);
        assertTrue(said("Dave", "Dave: /clan create Dark Blue").contains("cannot contain spaces"));
        ClanSystem.getFileConfig().set("settings.defaults.clan.allowSpacesInClanName", true);
        // Of all names tried, only Blue was created.
        assertEquals("1", query("SELECT COUNT(*) FROM clansystem_clans WHERE name LIKE '%Blue%' OR name IN ('ab', 'Green')"));
        assertEquals("-1 NO_CLAN", playerRow("Dave"));
    }

    @Test
    void deleteFiresEventAndRemovesClanFromDatabaseAndCache() {
        int id = clan("Erin", "Doomed").getClanId();
        assertTrue(ClanApi.clanExistInCache(id));
        events.clear();
        assertTrue(said("Erin", "Erin: /clan delete").contains("Your clan Doomed was deleted."));
        // Only the delete event was recorded between clearing the list and the delete.
        assertEquals(List.of("ClanDeleteEvent"), events);
        assertEquals("0", query("SELECT COUNT(*) FROM clansystem_clans WHERE id = ?", id));
        assertFalse(ClanApi.clanExistInCache(id));
        assertEquals("-1 NO_CLAN", playerRow("Erin"));
    }

    @Test
    void deleteIsForTheOwnerUpToTheMemberLimit() {
        int id = clan("Finn", "Limit", "Gus").getClanId();
        events.clear();
        assertTrue(said("Gus", "Gus: /clan delete").contains("You need the OWNER+ role"));
        // Finn's clan has two members, above the default limit of 1, until the limit is raised to
        // 2 below and then restored.
        assertTrue(said("Finn", "Finn: /clan delete").contains("too many members, you can only delete your clan if your number of members is 1."));
        // Refused deletes fire no event.
        assertEquals(List.of(), events);
        ClanSystem.getFileConfig().set("settings.defaults.clan.delete.max_members_for_deletion", 2);
        assertTrue(said("Finn", "Finn: /clan delete").contains("was deleted"));
        ClanSystem.getFileConfig().set("settings.defaults.clan.delete.max_members_for_deletion", 1);
        assertEquals("0", query("SELECT COUNT(*) FROM clansystem_clans WHERE id = ?", id));
        assertEquals("-1 NO_CLAN", playerRow("Gus"));
    }

    @Test
    void leaveIsRefusedForTheOwnerAndRemovesAMember() {
        int id = clan("Hank", "Leavers", "Ivy").getClanId();
        events.clear();
        assertTrue(said("Hank", "Hank: /clan leave").contains("You cannot leave your own clan."));
        // The alias verlassen works like leave.
        assertTrue(said("Ivy", "Ivy: /clan verlassen").contains("You left the clan."));
        assertEquals(List.of("PlayerClanLeaveEvent"), events);
        assertEquals("-1 NO_CLAN", playerRow("Ivy"));
        assertEquals(1, new Clan(id).getClanMemberCount());
    }

    @Test
    void statsOfOwnClanAndOfAnotherByName() {
        clan("Jack", "Stats Club");
        String own = said("Jack", "Jack: /clan stats");
        // A fresh clan shows one member out of 25, one owner and no alliances.
        assertTrue(own.contains("Clan name: Stats Club") && own.contains("Clan members: 1 / 25")
                && own.contains("Clan owners: 1") && own.contains("No alliances"), own);
        // The header's MiniMessage tags come out as colour codes: §m for <strikethrough>, §x… for <gradient>.
        List<String> got = player("Jack").getReceivedMessages();
        // The last message received, cut to its first line, which is the header.
        String header = got.get(got.size() - 1).split("\n")[0];
        assertTrue(header.startsWith("§8[§m---") && header.contains("[ §x§1§e§a§e§9§8C") && !header.contains("<"), header);
        assertTrue(said("Kim", "Kim: /clan stats Stats Club").contains("Clan name: Stats Club"));
        // Tag and alliance lines are translated too, in both views, and the other view fills the alliances.
        for (String name : List.of("Jack", "Kim")) {
            got = player(name).getReceivedMessages();
            String raw = got.get(got.size() - 1);
            assertTrue(raw.contains("Clan tag: §6§6Stats Club") && raw.contains("§7- §3No alliances")
                    && !raw.contains("&") && !raw.contains("%CLAN_ALLIANCES%"), raw);
        }
        // Kills without deaths: the kills are the ratio.
        run("kill Jack Kim");
        // One kill and zero deaths give a kd of 1.0.
        assertTrue(said("Jack", "Jack: /clan stats").contains("Clan kd: 1.0"));
        assertTrue(said("Kim", "Kim: /clan stats Nope").contains("The clan you searched was not found."));
        // By name, also when the clan is only in the database and not in the cache.
        ClanSystem.getClanCacheManager().removeFromCache(String.valueOf(clanId("Stats Club")));
        // The lowercase name still finds the clan, so the lookup by name ignores case.
        assertEquals("Stats Club", new Clan("stats club").getClanName());
    }

    @Test
    void membersOpensTheMemberListOnItsFirstPage() {
        clan("Leo", "Listed", "Max");
        // Kim has no clan, so the list does not open for her.
        assertTrue(said("Kim", "Kim: /clan members").contains("You need a clan for this."));
        run("Leo: /clan members");
        assertTrue(player("Leo").getOpenInventory().getTitle().endsWith("(Seite 1)"));
        ItemStack[] slots = player("Leo").getOpenInventory().getTopInventory().getContents();
        // The first two slots hold the members in order, Leo then Max.
        assertEquals("§6Leo §6Max", slots[0].getItemMeta().getDisplayName() + " " + slots[1].getItemMeta().getDisplayName());
    }

    @Test
    void setbaseAndBaseTeleportAfterTheDelay() {
        clan("Paul", "Based", "Quinn");
        assertTrue(said("Quinn", "Quinn: /clan base").contains("The clan Based has no base."));
        run("move Paul 100 70 100");
        assertTrue(said("Paul", "Paul: /clan setbase").contains("successfully set"));
        // After 2.9 seconds Quinn is still at the spawn point; the teleport lands at the 3-second
        // mark.
        assertTrue(said("Quinn", "Quinn: /clan base", "wait 2.9").contains("teleported in 3 seconds"));
        assertEquals("0.5 64.0 0.5", at("Quinn"));
        assertTrue(said("Quinn", "wait 0.1").contains("You got teleported to the clan base."));
        assertEquals("100.0 70.0 100.0", at("Quinn"));
    }

    @Test
    void baseRulesRankMovingFastTeleportAndWarpingSetting() {
        Clan clan = clan("Rita", "Warpers", "Nora", "Sam");
        // A plain member may not set the base.
        assertTrue(said("Sam", "Sam: /clan setbase").contains("You need the ADMIN+ role"));
        run("move Rita 10 70 10", "Rita: /clan setbase", "move Rita 0 64 0");
        // Moving during the delay cancels the teleport and leaves Rita where she moved.
        assertTrue(said("Rita", "Rita: /clan base", "move Rita 5 64 5", "wait 3").contains("You have moved, the teleport was canceled"));
        assertEquals("5.0 64.0 5.0", at("Rita"));
        // With the fast teleport node, Nora arrives without any wait.
        run("Nora: /clan base");
        assertEquals("10.0 70.0 10.0", at("Nora"));
        // With warping off, a plain member is refused and stays at spawn, while the owner still
        // teleports.
        clan.updateClanSetting(ClanAdminSettings.ALLOW_CLAN_BASE_WARPING, "false");
        assertTrue(said("Sam", "Sam: /clan base", "wait 3").contains("You need the MODERATOR+ role"));
        assertEquals("0.5 64.0 0.5", at("Sam"));
        run("Rita: /clan base", "wait 3");
        assertEquals("10.0 70.0 10.0", at("Rita"));
    }
}
