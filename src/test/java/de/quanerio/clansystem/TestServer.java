package de.quanerio.clansystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

    public static Launcher launcher;
    public static File folder;

    private TestServer() {
    }

    public static void start() throws Exception {
        start(dir -> write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\"}}"));
    }

    /** prepare writes files into the data folder before the plug-in is enabled. */
    public static void start(Consumer<File> prepare) throws Exception {
        folder = Files.createTempDirectory("clansystem").toFile();
        prepare.accept(folder);
        launcher = new Launcher();
        launcher.start(folder);
    }

    public static void write(File dir, String name, String text) {
        try {
            File file = new File(dir, name);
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
            launcher.getServer().getScheduler().awaitAsyncTasks();
        }
    }

    public static Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    /** Runs the lines and returns what the player received meanwhile, color codes stripped, as one text. */
    public static String said(String name, String... lines) {
        int before = player(name).getReceivedMessages().size();
        run(lines);
        List<String> messages = player(name).getReceivedMessages();
        return String.join("\n", messages.subList(before, messages.size())).replaceAll("§.", "");
    }
}
