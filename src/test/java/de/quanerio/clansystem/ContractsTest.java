/*
 * Follows one clan's contracts from creation through progress, completion, reward claiming and the
 * periodic scheduler, checking both chat output and the SQLite tables. The setup limits the
 * generator to potion-throw tasks, so every generated contract has a known type, and it saves one
 * item pack that the contracts reference. The tests run in order and share the database: contracts
 * 1 to 3 are made in the first test, retargeted in the second, completed in the third, and their
 * rewards are claimed in the fourth. The scheduler test adds a second clan and relies on the
 * scheduler's timed run after enable.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.player;
import static de.quanerio.clansystem.TestServer.rows;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static de.quanerio.clansystem.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPack;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPackItem;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One story: Knights (Alice, Bob) get contracts, work on them, complete them and claim; Carol has no clan. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContractsTest {

    /**
     * One hour in milliseconds, used for past timestamps and for the lower bound on the next
     * contract time.
     */
    static final long HOUR = 3_600_000L;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(dir -> {
            write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\"}}");
            // Debug is on and POTION_THROW is the only generator type, so every contract the
            // plug-in creates is expected to have that type.
            write(dir, "config.json", "{\"settings\": {\"debug\": true, \"contracts\": {\"generator\": {\"types\": [\"POTION_THROW\"]}},"
                    + " \"defaults\": {\"contracts\": {\"rewards\": {\"normal\": 2}}}}}");
            // One money:5 contribution reward; the 330 money that Alice receives later, with a 66
            // % share, equals 5 × 66.
            write(dir, "contribution_extra_rewards.json", "{\"rewards\": {\"activate\": true, \"contribution\": [\"money:5\"]}}");
        });
        Thread.sleep(500); // the scheduler's first run (at enable, no clan yet) passes
        // Alice's Knights is the first clan, id 1. Bob is added through the Clan API rather than
        // by command, and Carol stays clanless. The join order gives user ids Alice 1, Bob 2 and
        // Carol 3.
        run("join Alice op", "join Bob", "join Carol op", "Alice: /clan create Knights");
        new Clan(1).addUserToClan(player("Bob"));
        // Saved before any contract exists. The dev2 output later shows that 7 is the custom model
        // data and 0 is the sub id; the contracts are expected to refer to this pack as id 1.
        new ItemPack(0, "Starter", List.of(new ItemPackItem(Material.DIAMOND, 2, "&bPrize", 7, 0))).saveToDatabase();
    }

    static String contract(int id) {
        // Returns the single row as "task_type|current_value|status"; get(0) throws if no such
        // contract exists.
        return rows("SELECT task_type, current_value, status FROM clansystem_contracts WHERE contract_id = ?", id).get(0);
    }

    /** No statement left open by the plug-in holds a read lock: another connection can write the file at once. */
    static void assertFileNotLocked() throws Exception {
        // A second JDBC connection to the same database file, separate from the plug-in's own
        // connection.
        try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + TestServer.folder + "/clansystem.db")) {
            // With busy_timeout 0, SQLite fails at once instead of waiting when another connection
            // holds a lock.
            rows(other, "PRAGMA busy_timeout = 0");
            // Writes the name back unchanged, so no data changes, but the write can only proceed
            // if no open plug-in statement holds a lock on the file.
            rows(other, "UPDATE clansystem_clans SET name = name WHERE id = 0");
        }
    }

    @Test
    @Order(1)
    void contractCommandGivesANewClanItsFirstContractsAndListsThem() {
        String shown = said("Alice", "Alice: /clan contract");
        assertTrue(shown.contains("Show contracts for clan: Knights") && shown.contains("Type: Potion throw"), shown);
        // The last column is an SQL boolean, 1 when the target lies between 10 and 100, so random
        // targets can be checked exactly.
        List<String> made = rows("SELECT task_type, pack_id, status, target_value >= 10 AND target_value <= 100 FROM clansystem_contracts WHERE clan_id = 1");
        assertEquals(List.of("POTION_THROW|1|active|1", "POTION_THROW|1|active|1", "POTION_THROW|1|active|1"), made);

        // The alias reaches the same command; the count stays at 3, so a second call lists the
        // contracts without generating more.
        shown = said("Alice", "Alice: /clan auftrag");
        assertEquals(3, rows("SELECT contract_id FROM clansystem_contracts").size());
        assertTrue(shown.contains("Contract ID: 3") && shown.contains("No participants for this contract."), shown);
        assertTrue(said("Carol", "Carol: /clan contract").contains("You need a clan"));
    }

    @Test
    @Order(2)
    void listenersCountKillsOresAndThrowsOfClanMembers() {
        // Gives the three contracts one type each, with small targets, so the next test can
        // complete all of them with a few actions.
        rows("UPDATE clansystem_contracts SET task_type = 'KILL', target_value = 3 WHERE contract_id = 1");
        rows("UPDATE clansystem_contracts SET task_type = 'ORE', target_value = 2 WHERE contract_id = 2");
        rows("UPDATE clansystem_contracts SET target_value = 2 WHERE contract_id = 3");

        assertTrue(said("Bob", "kill Bob Carol").contains("[Contracts] +1 kill"));
        // Actions by Carol, who has no clan, add nothing to any contract.
        assertFalse(said("Carol", "kill Carol Bob", "kill - Carol", "break Carol diamond_ore", "throw Carol potion").contains("+1"));
        assertFalse(said("Alice", "break Alice stone").contains("+1 ore"));
        assertTrue(said("Alice", "break Alice diamond_ore").contains("[Contracts] +1 ore"));
        // A drinkable potion is not thrown; a break cancelled by another plug-in (a protected area) leaves the ore.
        player("Alice").getInventory().setItemInMainHand(new ItemStack(Material.POTION));
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void protect(BlockBreakEvent event) {
                // Cancels only emerald ore breaks, so an ore break that another listener cancels
                // must not be counted.
                event.setCancelled(event.getBlock().getType() == Material.EMERALD_ORE);
            }
        }, ClanSystem.getInstance());
        assertFalse(said("Alice", "throw Alice potion", "break Alice emerald_ore").contains("+1"));
        assertTrue(said("Alice", "throw Alice potion").contains("[Contracts] +1 potion throw"));

        assertEquals(List.of("KILL|1|active", "ORE|1|active", "POTION_THROW|1|active"), List.of(contract(1), contract(2), contract(3)));
        // Bob (user 2) made the kill on contract 1, and Alice (user 1) made the ore and throw
        // contributions.
        assertEquals(List.of("1|2|1", "2|1|1", "3|1|1"),
                rows("SELECT contract_id, user_id, contribution_value FROM clansystem_contract_contributions ORDER BY contract_id"));
    }

    @Test
    @Order(3)
    void reachingTheTargetCompletesTheContractAndRewardsEveryContributorByShare() throws Exception {
        // Bob only watches while Alice acts: two kills bring contract 1 to 3 of 3, one ore brings
        // contract 2 to 2, and one throw brings contract 3 to 2, and each completion message
        // reaches him as a clan member.
        String bob = said("Bob", "kill Alice Carol", "kill Alice Carol", "break Alice diamond_ore", "throw Alice potion");
        for (String name : new String[]{"Kill players", "Mining ore", "Potion throw"}) {
            assertTrue(bob.contains("Your clan has completed the contract " + name + "."), bob);
        }
        assertEquals("KILL|3|COMPLETED", contract(1));
        // Bob killed 1 of 3, Alice 2 of 3; each gets the pack of the contract.
        assertEquals(List.of("1|2|33|1|0", "1|1|66|1|0", "2|1|100|1|0", "3|1|100|1|0"),
                rows("SELECT contract_id, uid, contribution_bonus, pack_id, claimed FROM clansystem_rewards ORDER BY reward_id"));
        assertTrue(said("Alice", "kill Alice Carol").contains("There is no active contract for killing players."));
        // Completion must leave no plug-in statement holding the database lock.
        assertFileNotLocked();
    }

    @Test
    @Order(4)
    void rewardsListAndClaimGiveItemsAndMoneyOnce() {
        String list = said("Alice", "Alice: /clan rewards");
        // Reward 2 is Alice's 66 % share of contract 1, shown with the pack's item name without
        // its colour code.
        assertTrue(list.contains("RewardID: 2 - PackID: 1") && list.contains("Contribution (%): 66%") && list.contains("Item: Prize x2"), list);
        assertTrue(said("Carol", "Carol: /clan rewards").contains("You have not yet received any rewards"));

        String claim = said("Alice", "Alice: /clan claim 2");
        assertTrue(claim.contains("You received 330 money") && claim.contains("Reward successfully collected!"), claim);
        // The &b in the pack's item name is stored on the item as the section-sign colour code.
        assertTrue(player("Alice").getInventory().describe().contains("slot 0: DIAMOND x2 \"§bPrize\""));
        Economy economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
        assertEquals(330.0, ((stubs.MemoryEconomy) economy).getBalance(player("Alice")));
        assertEquals(List.of("1"), rows("SELECT claimed FROM clansystem_rewards WHERE reward_id = 2"));

        // Reward 4, Alice's reward for contract 3, expired an hour ago, so it drops out of the
        // list and can no longer be claimed.
        rows("UPDATE clansystem_rewards SET expiration = ? WHERE reward_id = 4", new Timestamp(System.currentTimeMillis() - HOUR));
        assertFalse(said("Alice", "Alice: /clan rewards").contains("RewardID: 4"));
        // Reward 2 was already claimed, reward 1 belongs to Bob and so is not found for Alice,
        // reward 4 has expired, "x" fails number parsing, and a claim with no argument gets the
        // usage line.
        String errors = said("Alice", "Alice: /clan claim 2", "Alice: /clan claim 1", "Alice: /clan claim 4",
                "Alice: /clan claim x", "Alice: /clan claim");
        for (String error : new String[]{"bereits abgeholt", "nicht gefunden", "abgelaufen", "For input string: \"x\"",
                "Please use /clan claim <RewardID>"}) {
            assertTrue(errors.contains(error), errors);
        }
        // None of the failed claims paid out money.
        assertEquals(330.0, ((stubs.MemoryEconomy) economy).getBalance(player("Alice")));

        // A reward whose pack is gone is listed with no items; on a full inventory the pack drops at Alice's feet.
        rows("UPDATE clansystem_rewards SET pack_id = 9 WHERE reward_id = 3");
        // Only reward 3 is still open (2 is claimed and 4 has expired), so the map has a single
        // entry, and its item list is empty because pack 9 does not exist.
        assertEquals(List.of(List.of()), List.copyOf(ContractManager.getAvailableRewardsForInventory(1).values()));
        rows("UPDATE clansystem_rewards SET pack_id = 1 WHERE reward_id = 3");
        // All 36 slots are filled with full stone stacks, leaving no room for the pack.
        player("Alice").getInventory().setContents(Collections.nCopies(36, new ItemStack(Material.STONE, 64)).toArray(new ItemStack[0]));
        assertTrue(said("Alice", "Alice: /clan claim 3").contains("Reward successfully collected!"));
        ItemStack dropped = player("Alice").getWorld().getDroppedItems().get(0).getItemStack();
        assertEquals("DIAMOND x2", dropped.getType() + " x" + dropped.getAmount());
    }

    @Test
    @Order(5)
    void dev2PrintsItemPackOne() {
        // Captures standard output while the command runs; the finally block restores it even if
        // the run throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run("Alice: /clan dev2");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Loaded Reward ItemPack: Starter")
                && printed.toString().contains("2x DIAMOND ( :0 ) - &bPrize (CustomModelData: 7)"), printed.toString());
    }

    @Test
    @Order(6)
    void schedulerRunAssignsContractsFailsOverdueOnesAndDropsExpiredRewards() throws Exception {
        // Wolves becomes clan 2, with no contracts and no next contract time yet.
        run("Carol: /clan create Wolves");
        Timestamp past = new Timestamp(System.currentTimeMillis() - HOUR);
        // An active contract for clan 1 whose deadline passed an hour ago, so the next scheduler
        // run must mark it failed.
        rows("INSERT INTO clansystem_contracts (clan_id, task_description, task_type, target_value, status, assigned_at, deadline)"
                + " VALUES (1, 'old', 'ORE', 10, 'active', ?, ?)", past, past);
        // Two expired rewards for Carol (uid 3): reward 5 unclaimed and reward 6 claimed.
        rows("INSERT INTO clansystem_rewards (clan_id, uid, contract_id, base_reward, contribution_bonus, claimed, expiration, pack_id)"
                + " VALUES (2, 3, 1, 100, 10, 0, ?, 1), (2, 3, 1, 100, 10, 1, ?, 1)", past, past);

        // The next run is one minute after enable.
        for (int i = 0; i < 90 && rows("SELECT next_contract_time FROM clansystem_clans WHERE id = 2").get(0).equals("null"); i++) {
            Thread.sleep(1000);
        }
        // Gives the rest of the same run time to finish before the checks.
        Thread.sleep(500);
        assertEquals(List.of("POTION_THROW|2|active|1", "POTION_THROW|2|active|1", "POTION_THROW|2|active|1"),
                rows("SELECT task_type, pack_id, status, target_value >= 10 AND target_value <= 100 FROM clansystem_contracts WHERE clan_id = 2"));
        long next = Long.parseLong(rows("SELECT next_contract_time FROM clansystem_clans WHERE id = 2").get(0));
        // The next contract time lies more than 11 hours ahead.
        assertTrue(next > System.currentTimeMillis() + 11 * HOUR, "next contract time " + next);
        assertEquals(List.of("failed"), rows("SELECT status FROM clansystem_contracts WHERE task_description = 'old'"));
        // Unclaimed expired rewards (Alice's 4 and Carol's 5) go; the claimed ones stay.
        assertEquals(List.of("1", "2", "3", "6"), rows("SELECT reward_id FROM clansystem_rewards ORDER BY reward_id"));
        assertFileNotLocked();
    }
}
