/*
 * Connects to MySQL with settings from the database config and creates the plugin's eight tables.
 * connect opens the JDBC connection and logs a CRITICAL message on failure, getConnection calls
 * connect again whenever the connection is null or closed, and createTables fetches the connection
 * through getConnection for every statement. Table creation runs only when isConnected sees a
 * non-null connection, and each table has its own try block, so one failing statement does not
 * stop the others. Tables are created parents first, so each foreign key points at a table made
 * earlier in the same run.
 */
package de.quanerio.clansystem.utils.mysql;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.defaults.DefaultConfig;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class MysqlManager implements DatabaseManager {

    /**
     * Shared by every method; null until a connect succeeds, and disconnect closes it without
     * clearing the reference.
     */
    public Connection connection;

    @Override
    public void connect() {
        // All five settings come from the database config as Strings, while createTables reads its
        // column defaults from the main file config.
        FileConfig config = DefaultConfig.getDatabaseConfig();
        String host = config.get("database.mysql.host");
        String port = config.get("database.mysql.port");
        String database = config.get("database.mysql.database");
        String username = config.get("database.mysql.username");
        String password = config.get("database.mysql.password");
        try {
            // Port is read as a String and spliced into the URL unchanged. A failed connect logs
            // its reason and leaves connection as it was, so the caller sees it through
            // isConnected or a null from getConnection.
            connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true&useUnicode=true&characterEncoding=UTF-8", username, password);
        } catch (SQLException ex) {
            // Failures go through the CRITICAL path, so they reach the console and also the logger
            // for this class at error level.
            new LogMessage(LogType.CRITICAL)
                    .setClassName(MysqlManager.class)
                    .setText("§cMySQL connection failed: " + ex.getMessage())
                    .send();
        }
    }

    @Override
    public void disconnect() {
        // Nothing to close when no connect ever succeeded.
        if(connection == null) return;
        try {
            connection.close();
            // Printed only when close completed; an exception from close is dropped without any
            // message.
            Bukkit.getConsoleSender().sendMessage("§aThe mysql has successfully disconnected.");
        } catch (SQLException ignored) {
        }
    }

    @Override
    public boolean isConnected() {
        // Only a null check: after disconnect, or when the server drops the link, this still
        // returns true, and it is getConnection that notices a closed connection and reconnects.
        return connection != null;
    }

    @Override
    public void createTables() {
        // If connect failed, no table is created and nothing is logged here beyond the earlier
        // connect failure.
        if(isConnected()) {
            try {
                // max_members, max_mods and tag get their defaults from the main file config at
                // creation time, falling back to 25, 5 and the spacer placeholder; because the
                // table is only created when absent, changing those settings later does not change
                // the defaults of an existing table.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_clans (" +
                                "id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY," +
                                "name VARCHAR(90) UNIQUE KEY," +
                                "owner_uid BIGINT," +
                                "members INTEGER DEFAULT 0," +
                                "kills INTEGER DEFAULT 0," +
                                "deaths INTEGER DEFAULT 0," +
                                "max_members INTEGER DEFAULT " + ClanSystem.getFileConfig().getOrElse("settings.defaults.clan.maxMemberSize", 25) + "," +
                                "max_mods INTEGER DEFAULT " + ClanSystem.getFileConfig().getOrElse("settings.defaults.clan.maxModeratorStaffSize", 5) + "," +
                                "tag VARCHAR(90) DEFAULT '" + ClanSystem.getFileConfig().getOrElse("settings.defaults.clan.tag", "§7%spacer_clan_name%") + "'," +
                                "base_loc VARCHAR(90)," +
                                "allowFriendlyFire INT(1) DEFAULT 0," +
                                "allowBaseTeleport INT(1) DEFAULT 1," +
                                "next_contract_time TIMESTAMP,"+
                                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP() ON UPDATE CURRENT_TIMESTAMP()," +
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP())");
                // IF NOT EXISTS makes repeated calls leave existing tables and their data
                // untouched.
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                // The failure is only printed and the next table is still attempted.
                sqlException.printStackTrace();
            }

            try {
                // clan_id -1 and clan_rank NO_CLAN are the defaults for a player outside any clan;
                // the unique uuid allows one row per player, and uid is the key other tables
                // reference.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_players (" +
                                "uid BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY," +
                                "uuid VARCHAR(90) UNIQUE KEY," +
                                "name VARCHAR(90)," +
                                "joinedAt TIMESTAMP DEFAULT CURRENT_TIMESTAMP()," +
                                "invitedByUUID VARCHAR(90)," +
                                "clan_id BIGINT DEFAULT -1," +
                                "clan_rank VARCHAR(90) DEFAULT 'NO_CLAN'," +
                                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP() ON UPDATE CURRENT_TIMESTAMP()," +
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP())");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                // This table has no foreign keys, so it can still be created even when the clans
                // table failed.
                sqlException.printStackTrace();
            }

            try {
                // Made before pack_items, contracts and rewards because all three have a foreign
                // key to pack_id here.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_item_packs (" +
                                "pack_id BIGINT AUTO_INCREMENT PRIMARY KEY," +
                                "pack_name VARCHAR(255)," +
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP()," +  // Creation timestamp
                                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP() ON UPDATE CURRENT_TIMESTAMP()" +  // Update timestamp
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                // If this table is missing, the later pack_items, contracts and rewards statements
                // fail on their foreign keys.
                sqlException.printStackTrace();
            }

            try {
                // Each item belongs to one pack; deleting a pack, or changing its pack_id,
                // cascades to its item rows.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_pack_items (" +
                                "item_id BIGINT AUTO_INCREMENT PRIMARY KEY," +
                                "pack_id BIGINT NOT NULL," +
                                "material VARCHAR(255) NOT NULL," +
                                "item_name VARCHAR(255) NOT NULL," +
                                "amount INT NOT NULL," +
                                "sub_id INT NOT NULL," +
                                "custom_model_data INT DEFAULT 0," +  // Optional for custom model data
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP()," +  // Creation timestamp
                                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP() ON UPDATE CURRENT_TIMESTAMP()," +  // Update timestamp
                                "CONSTRAINT `cpi_pack_id` FOREIGN KEY (`pack_id`) REFERENCES `clansystem_item_packs` (`pack_id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }

            try {
                // References both clansystem_item_packs and clansystem_clans, so both must exist
                // first. pack_id defaults to 1, so an insert without a pack needs a pack row with
                // id 1 for the foreign key to accept it, and status only accepts active, completed
                // or failed.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_contracts (" +
                                "contract_id BIGINT AUTO_INCREMENT PRIMARY KEY," +  // Unique contract ID
                                "clan_id BIGINT NOT NULL," +  // Clan ID
                                "task_description VARCHAR(255) NOT NULL," +  // Task description
                                "task_type VARCHAR(255) NOT NULL," +  // Task type
                                "target_value INT NOT NULL," +  // Target value to complete the contract
                                "pack_id BIGINT DEFAULT 1," +  // Reference to the item pack
                                "current_value INT DEFAULT 0," +  // Current progress value (default 0)
                                "status ENUM('active', 'completed', 'failed') DEFAULT 'active'," +  // Contract status
                                "assigned_at TIMESTAMP NOT NULL," +  // Assignment date/time
                                "deadline TIMESTAMP NOT NULL," +  // Deadline for completing the contract
                                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP() ON UPDATE CURRENT_TIMESTAMP()," +  // Update timestamp
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP()," +  // Creation timestamp
                                "CONSTRAINT `c_pack_id` FOREIGN KEY (`pack_id`) REFERENCES `clansystem_item_packs` (`pack_id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                "CONSTRAINT `c_clan_id` FOREIGN KEY (`clan_id`) REFERENCES `clansystem_clans` (`id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                // Without contracts, the contributions and rewards tables that reference it cannot
                // be created either.
                sqlException.printStackTrace();
            }

            try {
                // Links a player uid to a contract; deleting either the contract or the player row
                // deletes its contributions.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_contract_contributions (" +
                                "contribution_id BIGINT AUTO_INCREMENT PRIMARY KEY," +  // Unique contribution ID
                                "contract_id BIGINT NOT NULL," +  // Reference to the contract
                                "user_id BIGINT NOT NULL," +  // User who contributed
                                "contribution_value INT NOT NULL DEFAULT 0," +  // Contribution amount
                                "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +  // Timestamp of creation
                                "CONSTRAINT `cc_contract_id` FOREIGN KEY (`contract_id`) REFERENCES `clansystem_contracts` (`contract_id`) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                "CONSTRAINT `cc_user_id` FOREIGN KEY (`user_id`) REFERENCES `clansystem_players` (`uid`) ON DELETE CASCADE ON UPDATE CASCADE" +
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }

            try {
                // Depends on four earlier tables; deleting the clan, player, contract or pack a
                // reward points to deletes the reward row by cascade. claimed starts false.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_rewards (" +
                                "reward_id BIGINT AUTO_INCREMENT PRIMARY KEY," +  // Unique reward ID
                                "clan_id BIGINT NOT NULL," +  // Reference to the clan
                                "uid BIGINT NOT NULL," +  // Reference to the player receiving the reward
                                "contract_id BIGINT NOT NULL," +  // Reference to the completed contract
                                "base_reward INT NOT NULL," +  // Base reward provided
                                "contribution_bonus INT NOT NULL," +  // Additional reward based on contribution
                                "claimed BOOLEAN DEFAULT FALSE," +  // Whether the reward has been claimed
                                "expiration TIMESTAMP NOT NULL," +  // Expiry date for unclaimed rewards
                                "pack_id BIGINT NOT NULL," + // Item pack granted as reward
                                 "CONSTRAINT `cr_pack_id` FOREIGN KEY (`pack_id`) REFERENCES `clansystem_item_packs` (`pack_id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                 "CONSTRAINT `cr_clan_id` FOREIGN KEY (`clan_id`) REFERENCES `clansystem_clans` (`id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                 "CONSTRAINT `cr_uid` FOREIGN KEY (`uid`) REFERENCES `clansystem_players` (`uid`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                "CONSTRAINT `cr_contract_id` FOREIGN KEY (`contract_id`) REFERENCES `clansystem_contracts` (`contract_id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }

            try {
                // The unique key covers the ordered pair, so (1, 2) and (2, 1) are accepted as two
                // separate rows; deleting either clan removes the alliance.
                PreparedStatement preparedStatement = getConnection().prepareStatement(
                        "CREATE TABLE IF NOT EXISTS clansystem_alliances (" +
                                "alliance_id BIGINT AUTO_INCREMENT PRIMARY KEY," +  // Unique alliance ID
                                "clan_id_1 BIGINT NOT NULL," +  // Reference to the first clan
                                "clan_id_2 BIGINT NOT NULL," +  // Reference to the second clan
                                "CONSTRAINT `ca_clan_id_1` FOREIGN KEY (`clan_id_1`) REFERENCES `clansystem_clans` (`id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                "CONSTRAINT `ca_clan_id_2` FOREIGN KEY (`clan_id_2`) REFERENCES `clansystem_clans` (`id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                                "UNIQUE (`clan_id_1`, `clan_id_2`)" +  // Prevent duplicate alliance entries
                                ")");
                preparedStatement.executeUpdate();
                preparedStatement.close();
            } catch (SQLException sqlException) {
                sqlException.printStackTrace();
            }
        }
    }

    /**
     * Reconnects lazily: if the field is null or closed, connect runs once, and whatever the field
     * holds afterwards is returned, which is null or the old closed connection when connect
     * failed.
     */
    @Override
    public Connection getConnection() {
        try {
            if(connection == null || connection.isClosed()) {
                connect();
            }
        } catch (SQLException e) {
            // An error from isClosed is treated like a closed connection.
            connect();
        }
        return connection;
    }
}
