/*
 * Drives the clan GUI with synthetic inventory clicks and chat lines, and checks view titles, item
 * texts and database values. The setup makes Alice the owner of Knights and Bob a member with two
 * GUI permissions, gives Carl no clan, and adds 30 members M01 to M30 straight into the players
 * table, for 32 members in all. Tests have no fixed order, so those that change ranks or the
 * inventories config set them back at the end. Raw slot numbers past the top inventory reach the
 * player's own inventory, which several tests use to check that look-alike items are not treated
 * as buttons.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.player;
import static de.quanerio.clansystem.TestServer.query;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.config.InventoriesConfigPath;
import de.quanerio.clansystem.utils.customitem.CustomItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The clan GUI: /clan gui and the views it opens, with 32 members in Alice's clan Knights. */
class GuiTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Bob gets only the main GUI and ranks permissions; Carl gets none.
        run("join Alice op", "join Bob system.clan.gui.main,clan_system.gui.ranks", "join Carl",
                "Alice: /clan create Knights");
        query("UPDATE clansystem_players SET clan_id = 1, clan_rank = 'MEMBER' WHERE name = 'Bob'");
        for (int i = 1; i <= 30; i++) {
            // i + 10 runs from 11 to 40, so every UUID keeps a two-digit suffix, and %02d gives
            // names M01 to M30.
            query("INSERT INTO clansystem_players (uuid, name, clan_id, clan_rank) VALUES (?, ?, 1, 'MEMBER')",
                    "00000000-0000-3000-8000-0000000000" + (10 + i), String.format("M%02d", i));
        }
    }

    /** Clicks a slot of the player's open view and tells whether the click was cancelled. */
    static boolean click(String name, int slot) {
        // The slot is a raw slot of the whole open view; a cancelled event means a GUI listener
        // handled the click.
        InventoryClickEvent event = new InventoryClickEvent(player(name).getOpenInventory(), slot, ClickType.LEFT);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    static String title(String name) {
        return player(name).getOpenInventory() == null ? null : player(name).getOpenInventory().getTitle();
    }

    static String item(String name, int slot) {
        ItemStack item = player(name).getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) return null;
        // Colour codes are stripped, so items compare as "TYPE name [lore lines]".
        return ChatColor.stripColor(item.getType() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
    }

    static String rank(String name) {
        return query("SELECT clan_rank FROM clansystem_players WHERE name = ?", name);
    }

    @Test
    void mainViewOpensEachViewAndRefusesLowRanksAndMissingPermission() {
        run("Alice: /clan gui");
        assertEquals("Clan Menu", title("Alice"));
        assertTrue(item("Alice", 10).contains("Members of Knights"), item("Alice", 10));
        // Each pair is a main-menu button slot and the back button at 45 in the view it opens.
        int[][] slots = {{10, 45}, {16, 45}, {12, 45}, {13, 45}};
        String[] titles = {"Clan Members §7(Seite 1)", "Clan Settings", "Clan Contracts", "Contract Rewards"};
        for (int i = 0; i < slots.length; i++) {
            assertTrue(click("Alice", slots[i][0]));
            assertEquals(titles[i], title("Alice"));
            assertTrue(click("Alice", slots[i][1]), "back from " + titles[i]);
            assertEquals("Clan Menu", title("Alice"));
        }
        // Raw slot 28 is slot 10 of her own inventory, not the members button.
        assertTrue(click("Alice", 28));
        assertEquals("Clan Menu", title("Alice"));
        run("close Alice");

        run("Bob: /clan gui");
        for (int slot : new int[]{10, 11, 16}) {
            // Bob is only a MEMBER, so the members, tag and settings buttons refuse him and the
            // main menu stays open.
            assertTrue(said("Bob", "click Bob " + slot).contains("You need the ADMIN+ role"));
            assertEquals("Clan Menu", title("Bob"));
        }
        run("close Bob");
        assertTrue(said("Carl", "Carl: /clan gui").contains("You do not have enough permissions"));
        // Without the permission, no view is opened at all.
        assertNull(title("Carl"));
    }

    @Test
    void tagChangeByChatIsSavedOnlyAfterTheConfirmation() {
        String before = query("SELECT tag FROM clansystem_clans WHERE id = 1");
        // Three rounds: exit leaves the editor, Wolves followed by no is discarded, and Lions
        // followed by yes is saved.
        for (String[] answers : new String[][]{{"exit"}, {"Wolves", "no"}, {"Lions", "yes"}}) {
            run("Alice: /clan gui");
            String text = said("Alice", "click Alice 11");
            assertTrue(text.contains("Type exit to leave editor"), text);
            // Starting the chat editor closes the view.
            assertNull(title("Alice"));
            for (String answer : answers) text = said("Alice", "Alice: " + answer);
            // Gives the plug-in time to write the clan to the database before the tag is queried.
            run("wait 301");
            assertEquals(answers[0].equals("Lions") ? "Lions" : before,
                    query("SELECT tag FROM clansystem_clans WHERE id = 1"), text);
        }
        // With no input pending, plain chat produces no reply from the plug-in.
        assertTrue(said("Alice", "Alice: hello").isEmpty(), "no input is pending any more");
    }

    @Test
    void membersViewPagesThroughTheMembersAndOpensRankManagement() {
        run("Alice: /clan gui", "click Alice 10");
        assertTrue(item("Alice", 0).contains("Alice") && item("Alice", 1).contains("Bob"));
        // Page 1 holds 27 heads in slots 0 to 26: Alice, Bob and M01 to M25.
        assertTrue(item("Alice", 26).contains("M25"), item("Alice", 26));
        // Slot 49 goes to the previous page and 53 to the next; both stay put at the ends.
        assertTrue(click("Alice", 49));
        assertEquals("Clan Members §7(Seite 1)", title("Alice"), "no page before the first");
        assertTrue(click("Alice", 53));
        assertEquals("Clan Members §7(Seite 2)", title("Alice"));
        // Page 2 holds M26 to M30 in slots 0 to 4; slot 5 holds an entry shown as Unknown whose
        // data cannot be loaded.
        assertTrue(item("Alice", 0).contains("M26") && item("Alice", 4).contains("M30"));
        assertTrue(item("Alice", 5).contains("Unknown"), item("Alice", 5));
        assertTrue(click("Alice", 53));
        assertEquals("Clan Members §7(Seite 2)", title("Alice"), "no page after the last");
        assertTrue(said("Alice", "click Alice 5").contains("Could not load target player data"));
        assertTrue(click("Alice", 49));
        assertEquals("Clan Members §7(Seite 1)", title("Alice"));

        // Slot 1 is Bob's head, which opens his rank management as OTHER; slot 18 goes back and
        // slot 0 is Alice herself.
        assertTrue(click("Alice", 1));
        assertEquals("Member Management OTHER", title("Alice"));
        assertTrue(item("Alice", 4).contains("Bob") && item("Alice", 11).contains("Rank: MEMBER (YOU) OWNER"));
        assertTrue(click("Alice", 18));
        assertTrue(click("Alice", 0));
        assertEquals("Member Management YOU", title("Alice"));
        assertTrue(said("Alice", "click Alice 14").contains("You cannot change your own rank"));
        assertEquals("OWNER", rank("Alice"));

        // Closing unregisters every view: a click in a chest is left alone.
        run("close Alice", "chest 0 64 0 27 stone", "rightclick Alice 0 64 0");
        assertFalse(click("Alice", 0));
        run("close Alice");
    }

    @Test
    void customItemsGlowAndShareTheirStackAsLeatherArmor() {
        CustomItem item = new CustomItem(Material.STONE).setGlowing();
        // setGlowing is expected to add SHARPNESS at level 1 to the meta, while
        // setDisplayNameWithGlow adds POWER.
        assertTrue(String.valueOf(item.build().serialize().get("meta")).contains("SHARPNESS=1"));
        CustomItem named = new CustomItem(Material.STONE).setDisplayNameWithGlow("Glow");
        assertTrue(String.valueOf(named.build().serialize().get("meta")).contains("POWER=1"));
        // build gives the same ItemStack instance before and after toLeatherArmor.
        assertSame(item.build(), item.toLeatherArmor().build());
    }

    @Test
    void rankManagementChangesRanksWithinTheActorsRank() {
        run("Alice: /clan gui", "click Alice 10", "click Alice 1");
        // In rank management, 13 sets MEMBER, 14 MODERATOR, 15 ADMIN and 16 OWNER; after a change
        // the members view is shown again.
        assertTrue(said("Alice", "click Alice 14").contains("Bob was moved to the rank MODERATOR"));
        assertEquals("MODERATOR", rank("Bob"));
        assertEquals("Clan Members §7(Seite 1)", title("Alice"));
        // Raw slot 33 is slot 15 of her own inventory, not the admin button.
        run("click Alice 1", "click Alice 33");
        assertEquals("MODERATOR", rank("Bob"));
        // The founder makes Bob a co-owner and takes it back.
        run("click Alice 16");
        assertEquals("OWNER", rank("Bob"));
        run("click Alice 1", "click Alice 15");
        assertEquals("ADMIN", rank("Bob"));
        run("close Alice");

        // An ADMIN sees the admin and owner buttons barred and cannot touch the owner.
        run("Bob: /clan gui", "click Bob 10", "click Bob 0");
        assertTrue(item("Bob", 15).startsWith("BARRIER") && item("Bob", 16).startsWith("BARRIER"));
        assertTrue(item("Bob", 14).startsWith("BOOK"));
        assertTrue(said("Bob", "click Bob 13").contains("cannot change the rank of someone with equal or higher rank"));
        assertEquals("OWNER", rank("Alice"));
        // Back, then M01 at slot 2; the admin button is refused because ADMIN equals Bob's own
        // rank.
        assertTrue(said("Bob", "click Bob 18", "click Bob 2", "click Bob 15").contains("equal to or higher than your own"));
        run("click Bob 14");
        assertEquals("MODERATOR", rank("M01"));
        run("click Bob 2", "click Bob 13");
        assertEquals("MEMBER", rank("M01"));
        run("close Bob");
        // Sets Bob back to MEMBER, which the other tests expect.
        query("UPDATE clansystem_players SET clan_rank = 'MEMBER' WHERE name = 'Bob'");
    }

    @Test
    void adminSettingsToggleFriendlyFireAndBaseWarping() {
        run("Alice: /clan gui", "click Alice 16");
        assertTrue(item("Alice", 4).contains("Owner: Alice"), item("Alice", 4));
        assertTrue(item("Alice", 38).startsWith("GUNPOWDER") && item("Alice", 39).startsWith("REDSTONE"));
        // In admin settings, slot 38 toggles friendly fire and slot 39 toggles base teleport; each
        // button's material flips with its state.
        assertTrue(said("Alice", "click Alice 38").contains("Friendly Fire has been activated"));
        assertTrue(said("Alice", "click Alice 39").contains("Base Teleport has been deactivated"));
        assertTrue(item("Alice", 38).startsWith("REDSTONE") && item("Alice", 39).startsWith("GUNPOWDER"));
        assertTrue(click("Alice", 29));
        // Closing the view and waiting lets the toggles reach the database before the query.
        run("close Alice", "wait 301");
        assertEquals("1", query("SELECT allowFriendlyFire FROM clansystem_clans WHERE id = 1"));
        assertEquals("0", query("SELECT allowBaseTeleport FROM clansystem_clans WHERE id = 1"));
        // Opening the contracts view first keeps the toggles that are not yet exported.
        run("Alice: /clan gui", "click Alice 16", "click Alice 38", "click Alice 45", "click Alice 12", "close Alice");
        // Friendly fire is toggled back off, and the database shows 0 even though the next click
        // went to another view.
        assertEquals("0", query("SELECT allowFriendlyFire FROM clansystem_clans WHERE id = 1"));
        // With the friendly fire button at 20, a named item in her own slot 20 (raw 65) is no button.
        String ffSlot = InventoriesConfigPath.DEFAULTS_INVENTORY_ADMIN_SETTINGS_ITEMS_FF_BUTTON_SLOT.getPath();
        // Moves the friendly fire button to slot 20 for this check; it is set back to 38
        // afterwards, since other tests expect that slot.
        ClanSystem.getInventoriesFileConfig().set(ffSlot, 20);
        player("Alice").getInventory().setItem(20, new CustomItem(Material.STONE, 1).setDisplayName("Rock").build());
        assertFalse(said("Alice", "Alice: /clan gui", "click Alice 16", "click Alice 65").contains("Friendly Fire"));
        ClanSystem.getInventoriesFileConfig().set(ffSlot, 38);
        run("close Alice");
    }

    @Test
    void contractsViewShowsTheActiveContractsWithProgress() {
        // An ORE contract for clan 1 with progress 5 of 40 and a deadline one hour ahead.
        query("INSERT INTO clansystem_contracts (clan_id, task_description, task_type, target_value, current_value,"
                + " assigned_at, deadline) VALUES (1, 'Mine ores', 'ORE', 40, 5, ?, ?)",
                new java.sql.Timestamp(System.currentTimeMillis()), new java.sql.Timestamp(System.currentTimeMillis() + 3_600_000));
        String id = query("SELECT MAX(contract_id) FROM clansystem_contracts");
        // Alice, user 1, is recorded as having contributed 2 to that contract.
        query("INSERT INTO clansystem_contract_contributions (contract_id, user_id, contribution_value) VALUES (?, 1, 2)", id);
        run("Alice: /clan gui", "click Alice 12");
        assertEquals("BOOK ORE [Mine ores, Progress: 5/40]", item("Alice", 19));
        assertEquals("CHEST Contribute to ORE [Mine ores, You/clan/target: 2/5/40]", item("Alice", 32));
        // A slot without a contract shows a barrier item.
        assertTrue(item("Alice", 28).startsWith("BARRIER Empty Slot"), item("Alice", 28));
        // The contribute button is handled, and the contracts view stays open.
        assertTrue(click("Alice", 32));
        assertEquals("Clan Contracts", title("Alice"));
        run("close Alice");
    }

    @Test
    void contractRewardsViewClaimsARewardLikeClanClaim() {
        // A pack of three diamonds named Gem, rewarded to Alice with an expiry one hour ahead.
        query("INSERT INTO clansystem_item_packs (pack_name) VALUES ('Starter')");
        String pack = query("SELECT MAX(pack_id) FROM clansystem_item_packs");
        query("INSERT INTO clansystem_pack_items (pack_id, material, item_name, amount, sub_id) VALUES (?, 'DIAMOND', 'Gem', 3, 0)", pack);
        query("INSERT INTO clansystem_rewards (clan_id, uid, contract_id, base_reward, contribution_bonus, expiration, pack_id)"
                + " VALUES (1, 1, 1, 100, 30, ?, ?)", new java.sql.Timestamp(System.currentTimeMillis() + 3_600_000), pack);
        String reward = query("SELECT MAX(reward_id) FROM clansystem_rewards");
        run("Alice: /clan gui", "click Alice 13");
        assertTrue(item("Alice", 10).startsWith("CHEST #" + reward + " »"), item("Alice", 10));
        assertTrue(said("Alice", "click Alice 10").contains("Reward successfully collected!"));
        assertEquals("1", query("SELECT claimed FROM clansystem_rewards WHERE reward_id = ?", reward));
        // The three diamonds land in slot 0, which is expected to be empty at this point.
        assertEquals(3, player("Alice").getInventory().getItem(0).getAmount());
        assertEquals(Material.DIAMOND, player("Alice").getInventory().getItem(0).getType());
        assertEquals("Contract Rewards", title("Alice"));
        // After the claim, the view refreshes and the reward's slot is empty.
        assertNull(item("Alice", 10));
        // Raw slot 74 is slot 29 of her own inventory, here holding the named gems: no button.
        player("Alice").getInventory().setItem(29, player("Alice").getInventory().getItem(0));
        assertTrue(click("Alice", 74));
        assertEquals("Contract Rewards", title("Alice"));
        // Slot 29 of the rewards view leads back to the contracts view.
        assertTrue(click("Alice", 29));
        assertEquals("Clan Contracts", title("Alice"));
        run("close Alice");
        // The GUI claim marked the reward as claimed, so the chat command refuses it.
        assertTrue(said("Alice", "Alice: /clan claim " + reward).contains("bereits abgeholt"));
    }
}
