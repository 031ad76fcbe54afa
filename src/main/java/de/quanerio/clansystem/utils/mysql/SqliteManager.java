/*
 * Offers the same DatabaseManager operations on a SQLite file in the plugin's data folder. connect
 * opens the file named in the main config, getConnection reopens it when null or closed, and
 * createTables sends every table definition through one Statement. Compared with the MySQL
 * backend, the schema declares no foreign keys and uses fixed column defaults instead of config
 * values.
 */
package de.quanerio.clansystem.utils.mysql;

import de.quanerio.clansystem.ClanSystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqliteManager implements DatabaseManager {

    /**
     * Null until connect succeeds; disconnect closes it but keeps the reference, which isConnected
     * then reports as not connected.
     */
    private Connection connection;

    @Override
    public void connect() {
        try {
            // The file name comes from the main file config, not the database config the MySQL
            // backend uses, and defaults to clansystem.db; a data folder plugins/ClanSystem gives
            // the URL jdbc:sqlite:plugins/ClanSystem/clansystem.db.
            String dbFile = ClanSystem.getFileConfig().getOrElse("database.sqlite.file", "clansystem.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + ClanSystem.getInstance().getDataFolder() + "/" + dbFile);
        } catch (SQLException e) {
            // On failure the field keeps its previous value and only a stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        try {
            // Skipped when never connected or already closed.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // Unlike the MySQL variant this also checks isClosed, and an error from that check
            // counts as not connected.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public void createTables() {
        // Uses the field directly rather than getConnection, so connect must have succeeded first;
        // with a null connection createStatement throws a NullPointerException, which the
        // SQLException handler does not catch.
        try (Statement stmt = connection.createStatement()) {
            // Same defaults as the MySQL fallbacks (25, 5 and the placeholder tag) but fixed
            // rather than read from config; updated_at has no ON UPDATE clause, so it keeps the
            // insert time unless a statement sets it.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_clans (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT UNIQUE," +
                    "owner_uid INTEGER," +
                    "members INTEGER DEFAULT 0," +
                    "kills INTEGER DEFAULT 0," +
                    "deaths INTEGER DEFAULT 0," +
                    "max_members INTEGER DEFAULT 25," +
                    "max_mods INTEGER DEFAULT 5," +
                    "tag TEXT DEFAULT '§7%spacer_clan_name%'," +
                    "base_loc TEXT," +
                    "allowFriendlyFire BOOLEAN DEFAULT 0," +
                    "allowBaseTeleport BOOLEAN DEFAULT 1," +
                    "next_contract_time TIMESTAMP," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_players (" +
                    "uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uuid TEXT UNIQUE," +
                    "name TEXT," +
                    "joinedAt TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "invitedByUUID TEXT," +
                    "clan_id INTEGER DEFAULT -1," +
                    "clan_rank TEXT DEFAULT 'NO_CLAN'," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_item_packs (" +
                    "pack_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pack_name TEXT," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_pack_items (" +
                    "item_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pack_id INTEGER NOT NULL," +
                    "material TEXT NOT NULL," +
                    "item_name TEXT NOT NULL," +
                    "amount INTEGER NOT NULL," +
                    "sub_id INTEGER NOT NULL," +
                    "custom_model_data INTEGER DEFAULT 0," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // status is plain TEXT defaulting to active, with no check limiting it to the three
            // MySQL enum values.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_contracts (" +
                    "contract_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "clan_id INTEGER NOT NULL," +
                    "task_description TEXT NOT NULL," +
                    "task_type TEXT NOT NULL," +
                    "target_value INTEGER NOT NULL," +
                    "pack_id INTEGER DEFAULT 1," +
                    "current_value INTEGER DEFAULT 0," +
                    "status TEXT DEFAULT 'active'," +
                    "assigned_at TIMESTAMP NOT NULL," +
                    "deadline TIMESTAMP NOT NULL," +
                    "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_contract_contributions (" +
                    "contribution_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contract_id INTEGER NOT NULL," +
                    "user_id INTEGER NOT NULL," +
                    "contribution_value INTEGER NOT NULL DEFAULT 0," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Carries a created_at column that the MySQL rewards table lacks.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_rewards (" +
                    "reward_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "clan_id INTEGER NOT NULL," +
                    "uid INTEGER NOT NULL," +
                    "contract_id INTEGER NOT NULL," +
                    "base_reward INTEGER NOT NULL," +
                    "contribution_bonus INTEGER NOT NULL," +
                    "claimed BOOLEAN DEFAULT 0," +
                    "expiration TIMESTAMP NOT NULL," +
                    "pack_id INTEGER NOT NULL," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Has created_at, which the MySQL alliance table lacks, and no unique constraint on
            // the clan pair.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS clansystem_alliances (" +
                    "alliance_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "clan_id_1 INTEGER NOT NULL," +
                    "clan_id_2 INTEGER NOT NULL," +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");
        } catch (SQLException e) {
            // All statements share one try, so the first failing statement skips every table after
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public Connection getConnection() {
        // Same lazy reopen as the MySQL backend: connect runs once when the field is null, closed,
        // or isClosed throws, and the result may still be null if connect fails.
        try {
            if (connection == null || connection.isClosed()) {
                connect();
            }
        } catch (SQLException e) {
            connect();
        }
        return connection;
    }
}
