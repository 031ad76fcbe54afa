package de.quanerio.clansystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import stubs.Launcher;

/**
 * Starts the plug-in the way the launcher does, on SQLite in a fresh folder, and runs launcher
 * lines against it. One plug-in per test class: each class runs in a JVM of its own.
 */
public final class TestServer {

    /**
     * These are static, which works because each test class runs in its own JVM.
     */
    public static Launcher launcher;
    public static File folder;

    static final String SQLITE = "{\"database\": {\"type\": \"sqlite\"}}";

    private TestServer() {
    }

    public static void start() throws Exception {
        start(dir -> write(dir, "database.json", SQLITE));
    }

    /** On SQLite, with config.json written as given. */
    public static void start(String config) throws Exception {
        start(dir -> {
            write(dir, "database.json", SQLITE);
            write(dir, "config.json", config);
        });
    }

    /** prepare writes files into the data folder before the plug-in is enabled. */
    public static void start(Consumer<File> prepare) throws Exception {
        // A fresh temporary folder per start keeps files from other runs out.
        folder = Files.createTempDirectory("clansystem").toFile();
        // Files must exist before the launcher starts, so the plug-in reads them on enable.
        prepare.accept(folder);
        launcher = new Launcher();
        launcher.start(folder);
    }

    public static void write(File dir, String name, String text) {
        try {
            File file = new File(dir, name);
            // This creates subfolders for names like "languages/en_US.json".
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs launcher lines, then waits for the async work they started. */
    public static void run(String... lines) {
        for (String line : lines) {
            launcher.handle(line);
            // The wait runs after each line, so the next line sees the effects of the async work.
            launcher.getServer().getScheduler().awaitAsyncTasks();
        }
    }

    public static Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    /** Runs the lines and returns what the player received meanwhile, color codes stripped, as one text. */
    public static String said(String name, String... lines) {
        // The count is taken first, so only messages from these lines are returned.
        int before = player(name).getReceivedMessages().size();
        run(lines);
        List<String> messages = player(name).getReceivedMessages();
        // "§." removes the section sign and the character after it. For example, "§aHi" becomes
        // "Hi".
        return String.join("\n", messages.subList(before, messages.size())).replaceAll("§.", "");
    }

    /** Everything the player received so far, color codes stripped. */
    public static String all(String name) {
        return String.join("\n", player(name).getReceivedMessages()).replaceAll("§.", "");
    }

    /**
     * Runs SQL with its ? parameters on the plug-in's connection and returns each row's columns joined
     * with '|', an SQL NULL as "null"; an update returns no rows.
     */
    public static List<String> rows(String sql, Object... params) {
        return rows(ClanSystem.getDatabaseManager().getConnection(), sql, params);
    }

    /** rows(sql, params) on the given connection. */
    public static List<String> rows(Connection connection, String sql, Object... params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            List<String> rows = new ArrayList<>();
            // false means an update count, not a result set.
            if (!ps.execute()) return rows;
            try (ResultSet rs = ps.getResultSet()) {
                while (rs.next()) {
                    // String.valueOf turns an SQL NULL into "null". Column 1 is added without a
                    // leading '|'.
                    StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                    for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) row.append('|').append(rs.getString(c));
                    rows.add(row.toString());
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first row of rows(sql, params), or null when there is none. */
    public static String query(String sql, Object... params) {
        List<String> rows = rows(sql, params);
        // null means no rows. For example, row() returns null for an unknown name.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
