/*
 * Common connection lifecycle and table setup shared by the MySQL and SQLite backends.
 */
package de.quanerio.clansystem.utils.mysql;

import java.sql.Connection;

public interface DatabaseManager {

    void connect();

    void disconnect();

    boolean isConnected();

    void createTables();

    Connection getConnection();

}
