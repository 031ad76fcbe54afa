/*
 * Runs a maintenance job on a scheduled executor, immediately and then once per minute. The job
 * fails overdue active contracts, refills clans whose next_contract_time has passed, and deletes
 * expired unclaimed rewards, in that order within a single task. Each step reopens the shared
 * connection when it is closed, then works through prepared statements on it. The static
 * random-type, random-target and default-pack helpers are also called by ContributionManager.
 * stopScheduler ends the executor.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.scheduler;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.config.InventoriesConfigPath;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;

public class ContractScheduler {

    /**
     * Five threads are available, but only one task is scheduled. Fixed-rate runs of the same task
     * never overlap, so the three steps never run concurrently with themselves.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

    public void startScheduler() {
        // The order matters: failing overdue contracts first lowers the active count, so
        // assignNewContracts can refill those slots in the same run. The catch is needed because
        // an exception escaping a fixed-rate task suppresses all later runs. Here an error only
        // skips the remaining steps of the current minute.
        scheduler.scheduleAtFixedRate(() -> {
            try {
                checkAndCloseContracts();
                assignNewContracts();
                removeExpiredRewards();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }


    /**
     * Sets status to 'failed' on every active contract whose deadline is earlier than now. The
     * number of changed rows is printed only in debug mode.
     */
    private void checkAndCloseContracts() {
        try {
            if(ClanSystem.getDatabaseManager().getConnection().isClosed()) ClanSystem.getDatabaseManager().connect();
            String failQuery = "UPDATE clansystem_contracts SET status = 'failed' WHERE deadline < ? AND status = 'active'";
            PreparedStatement failStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(failQuery);
            failStmt.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now()));
            int updatedRows = failStmt.executeUpdate();
            if(updatedRows > 0 && ClanSystem.isDebugMode()) System.out.println(updatedRows + " Contracts wurden als fehlgeschlagen markiert.");
            failStmt.close();
        } catch (SQLException e) {
            // Only non-transient connection errors print a stack trace here. Every SQLException is
            // still rethrown unchecked, and the scheduler's catch then prints it.
            if(e instanceof SQLNonTransientConnectionException) {
                e.printStackTrace();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Visits every clan and acts only when next_contract_time is null or already past. For such a
     * clan it inserts contracts up to three active, then pushes next_contract_time 12 hours ahead.
     * A clan that is not due is left untouched.
     */
    public void assignNewContracts() throws SQLException {
        String clanQuery = "SELECT id, next_contract_time FROM clansystem_clans";
        String countQuery = "SELECT COUNT(*) AS active_contracts FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
        String insertQuery = "INSERT INTO clansystem_contracts (clan_id, task_description, target_value, current_value, status, assigned_at, deadline, task_type, pack_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        String updateNextContractTimeQuery = "UPDATE clansystem_clans SET next_contract_time = ? WHERE id = ?";

        if(ClanSystem.getDatabaseManager().getConnection().isClosed()) ClanSystem.getDatabaseManager().connect();

        PreparedStatement clanStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(clanQuery);
        ResultSet clanResultSet = clanStmt.executeQuery();

        while (clanResultSet.next()) {
            int clanId = clanResultSet.getInt("id");
            Timestamp nextContractTime = clanResultSet.getTimestamp("next_contract_time");

            // When now equals the stored time, the clan still counts as not yet due and waits for
            // a later minute.
            if (nextContractTime != null && !LocalDateTime.now().isAfter(nextContractTime.toLocalDateTime())) {
                continue;
            }

            try (PreparedStatement countStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(countQuery)) {
                countStmt.setInt(1, clanId);
                ResultSet countResultSet = countStmt.executeQuery();

                if (countResultSet.next()) {
                    int activeContracts = countResultSet.getInt("active_contracts");
                    // Example: one active contract means 2 inserts. Three or more means no
                    // inserts, but the next time is still updated below.
                    int contractsToAdd = 3 - activeContracts;

                    if (contractsToAdd > 0) {
                        for (int i = 0; i < contractsToAdd; i++) {
                            try (PreparedStatement insertStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(insertQuery)) {
                                insertStmt.setInt(1, clanId);

                                ContractType contractType = generateRandomTaskType();
                                insertStmt.setString(2, contractType.getDescription());
                                insertStmt.setInt(3, generateRandomTarget());
                                insertStmt.setInt(4, 0);
                                insertStmt.setString(5, "active");
                                insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                                Timestamp deadLine =  Timestamp.valueOf(LocalDateTime.now().plusDays(1));
                                insertStmt.setTimestamp(7, deadLine);
                                insertStmt.setString(8, contractType.name());
                                // pack_id comes from the configured default reward pack.
                                insertStmt.setInt(9, getConfigDefaultRewardPackId());

                                insertStmt.executeUpdate();
                            }
                        }

                        Bukkit.getConsoleSender().sendMessage("§6[ClanSystem][Contract] Info: Clan " + clanId + " got " + contractsToAdd + " new contracts.");
                    }

                    // The next time is set even when nothing was added. A clan that already holds
                    // three active contracts is therefore rechecked only after 12 hours.
                    if(ClanSystem.getDatabaseManager().getConnection().isClosed()) ClanSystem.getDatabaseManager().connect();
                    PreparedStatement updateStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(updateNextContractTimeQuery);
                    updateStmt.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now().plusHours(12)));
                    updateStmt.setInt(2, clanId);
                    updateStmt.executeUpdate();
                    updateStmt.close();
                }
            }
        }
        clanResultSet.close();
        clanStmt.close();
    }

    /**
     * Math.random() lies in [0, 1), so the index ranges from 0 to length - 1, giving a uniform
     * pick. An empty array of configured types throws ArrayIndexOutOfBoundsException.
     */
    public static ContractType generateRandomTaskType() {
        ContractType[] tasks = ContractType.getConfigContractTypes();
        return tasks[(int) (Math.random() * tasks.length)];
    }

    /**
     * The value 1 is the fallback passed to getOrElse for the configured default pack path.
     */
    public static int getConfigDefaultRewardPackId() {
        // The value is taken as an Integer; any other type throws
        // ClassCastException.
        return ClanSystem.getFileConfig().getOrElse(InventoriesConfigPath.DEFAULTS_CONTRACTS_REWARDS_NORMAL.getPath(), 1);
    }

    /**
     * Math.random() * 91 lies in [0, 91). The cast gives 0 to 90, and adding 10 gives a target
     * from 10 to 100 inclusive.
     */
    public static int generateRandomTarget() {
        return 10 + (int) (Math.random() * (100 - 10 + 1));
    }

    /**
     * Stops new runs and waits up to 60 seconds for a running job to finish. If it does not finish
     * in time, or the wait is interrupted, running work is cancelled with shutdownNow.
     */
    public void stopScheduler() {
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
    }

    /**
     * Deletes only unclaimed rewards whose expiration is earlier than now. Claimed rewards are
     * kept whatever their expiration. The count is reported only in debug mode.
     */
    public void removeExpiredRewards() throws SQLException {
        String deleteQuery = "DELETE FROM clansystem_rewards WHERE expiration < ? AND claimed = FALSE";
        if(ClanSystem.getDatabaseManager().getConnection().isClosed()) ClanSystem.getDatabaseManager().connect();

        PreparedStatement deleteStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(deleteQuery);
        deleteStmt.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now()));

        int deletedRows = deleteStmt.executeUpdate();
        if (deletedRows > 0 && ClanSystem.isDebugMode()) {
            Bukkit.getConsoleSender().sendMessage("§6[ClanSystem][Contract] Info: " + deletedRows + " expired rewards got deleted.");
        }
        deleteStmt.close();
    }

}
