/*
 * Manages clan contracts and each player's contributions to them through SQL on the shared
 * connection from ClanSystem.getDatabaseManager(). It reads a clan's active contracts, keeps a
 * per-player counter for each contract, and prints a console summary that joins the two lookups.
 * It can also top up a clan to three active contracts, using the random type and target helpers
 * from ContractScheduler. Every SQLException is rethrown wrapped in a RuntimeException, so callers
 * get either a complete result or an unchecked failure.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.manager;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.contracts.ClanContract;
import de.quanerio.clansystem.utils.api.clan.contracts.ContractContribution;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.scheduler.ContractScheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ContributionManager {
    /**
     * Maps each row whose status is 'active' into a ClanContract, column by column, and returns an
     * empty list when the clan has none. JDBC getInt returns 0 for a NULL pack_id.
     */
    public List<ClanContract> getActiveClanContracts(int clanId) {
        List<ClanContract> contracts = new ArrayList<>();
        try {
            String query = "SELECT * FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
            try (PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query)) {
                stmt.setInt(1, clanId);
                ResultSet rs = stmt.executeQuery();

                while (rs.next()) {
                    ClanContract contract = new ClanContract(
                            rs.getInt("contract_id"),
                            rs.getInt("clan_id"),
                            rs.getString("task_description"),
                            rs.getInt("target_value"),
                            rs.getInt("current_value"),
                            rs.getString("status"),
                            rs.getTimestamp("assigned_at"),
                            rs.getTimestamp("deadline"),
                            rs.getString("task_type"),
                            rs.getInt("pack_id")
                    );
                    contracts.add(contract);
                }
            }

        } catch (SQLException e) {
            // Wrapping keeps the method free of a throws clause. Callers never see a partly filled
            // list, because the exception escapes before the return.
            throw new RuntimeException(e);
        }
        return contracts;
    }

    /**
     * Reads the player's current counter for the contract and then writes it back one higher. If
     * no row exists yet, it inserts one with value 1. Example: a stored 4 becomes 5, and a first
     * contribution creates a row holding 1. The read and the write are separate statements on the
     * shared connection.
     */
    public static void incrementContribution(int contractId, int userId) {
        try {
            String selectQuery = "SELECT contribution_value FROM clansystem_contract_contributions WHERE contract_id = ? AND user_id = ?";
            try (PreparedStatement selectStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(selectQuery)) {
                selectStmt.setInt(1, contractId);
                selectStmt.setInt(2, userId);
                ResultSet resultSet = selectStmt.executeQuery();

                // Whether a row exists decides between update and insert. Only the first matching
                // row's value is read.
                if (resultSet.next()) {
                    int currentValue = resultSet.getInt("contribution_value");

                    String updateQuery = "UPDATE clansystem_contract_contributions SET contribution_value = ? WHERE contract_id = ? AND user_id = ?";
                    try (PreparedStatement updateStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(updateQuery)) {
                        // The new value is computed in Java from the value just read, not inside
                        // the SQL.
                        updateStmt.setInt(1, currentValue + 1);
                        updateStmt.setInt(2, contractId);
                        updateStmt.setInt(3, userId);
                        updateStmt.executeUpdate();
                    }

                    System.out.println("Beitrag von Spieler " + userId + " für Contract " + contractId + " wurde auf " + (currentValue + 1) + " erhöht.");
                } else {
                    String insertQuery = "INSERT INTO clansystem_contract_contributions (contract_id, user_id, contribution_value) VALUES (?, ?, ?)";
                    try (PreparedStatement insertStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(insertQuery)) {
                        insertStmt.setInt(1, contractId);
                        insertStmt.setInt(2, userId);
                        insertStmt.setInt(3, 1);
                        insertStmt.executeUpdate();
                    }

                    System.out.println("Neuer Beitrag für Spieler " + userId + " zum Contract " + contractId + " erstellt und auf 1 gesetzt.");
                }
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns every contribution row for the contract in query order, and an empty list if there
     * are none. created_at is read as a string rather than a timestamp.
     */
    public List<ContractContribution> getContributionsForContract(int contractId) {
        List<ContractContribution> contributions = new ArrayList<>();
        try {
            String query = "SELECT * FROM clansystem_contract_contributions WHERE contract_id = ?";
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, contractId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ContractContribution contribution = new ContractContribution(
                        rs.getInt("contract_id"),
                        rs.getInt("user_id"),
                        rs.getInt("contribution_value"),
                        rs.getString("created_at")
                );
                contributions.add(contribution);
            }
            // Both are closed only after the loop finishes. An exception thrown during iteration
            // skips these calls.
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return contributions;
    }

    /**
     * Prints each active contract with its progress percentage from getProgress, then that
     * contract's contributions indented beneath it. This runs one query for the contract list plus
     * one more query per contract.
     */
    public void showClanContractsAndContributions(int clanId) {
        List<ClanContract> contracts = getActiveClanContracts(clanId);
        for (ClanContract contract : contracts) {
            System.out.println("Contract: " + contract.getTaskDescription() + ", Ziel: " + contract.getTargetValue() + ", Fortschritt: " + contract.getProgress() + "%");
            List<ContractContribution> contributions = getContributionsForContract(contract.getContractId());
            for (ContractContribution contribution : contributions) {
                System.out.println("  Spieler " + contribution.getUserId() + " hat " + contribution.getContributionValue() + " beigetragen.");
            }
        }
    }

    /**
     * Counts the clan's active contracts and inserts enough new ones to reach three. Each new
     * contract gets a random type, a target from 10 to 100, progress 0 and a deadline one day
     * ahead. pack_id is not in this insert's column list.
     */
    public void createInitialContractsForClan(int clanId) {
        try {
            String countQuery = "SELECT COUNT(*) AS active_contracts FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
            try (PreparedStatement countStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(countQuery)) {
                countStmt.setInt(1, clanId);
                ResultSet countResultSet = countStmt.executeQuery();

                if (countResultSet.next()) {
                    int activeContracts = countResultSet.getInt("active_contracts");
                    // Example: one active contract gives 3 - 1 = 2 inserts. Three or more gives
                    // zero or less, so nothing is inserted and the else branch prints its message.
                    int contractsToAdd = 3 - activeContracts;

                    if (contractsToAdd > 0) {
                        for (int i = 0; i < contractsToAdd; i++) {
                            String insertQuery = "INSERT INTO clansystem_contracts (clan_id, task_description, target_value, current_value, status, assigned_at, deadline, task_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                            try (PreparedStatement insertStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(insertQuery)) {
                                insertStmt.setInt(1, clanId);

                                // One random type feeds two columns: its description goes into
                                // task_description and its enum constant name goes into task_type.
                                ContractType contractType = ContractScheduler.generateRandomTaskType();
                                insertStmt.setString(2, contractType.getDescription());
                                insertStmt.setInt(3, ContractScheduler.generateRandomTarget());
                                insertStmt.setInt(4, 0);
                                insertStmt.setString(5, "active");
                                insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                                insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                                // The deadline is taken from a separate LocalDateTime.now() call.
                                // It is therefore one day after the moment it is computed, not
                                // derived from the assigned_at value.
                                Timestamp deadLine =  Timestamp.valueOf(LocalDateTime.now().plusDays(1));
                                insertStmt.setTimestamp(7, deadLine);
                                insertStmt.setString(8, contractType.name());

                                insertStmt.executeUpdate();
                            }

                            // This message prints once per inserted contract, so two inserts
                            // produce two lines.
                            System.out.println("Clan " + clanId + " hat einen neuen Contract erhalten.");
                        }
                    } else {
                        System.out.println("Clan " + clanId + " hat bereits 3 aktive Contracts.");
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
