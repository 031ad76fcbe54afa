/*
 * Starts the plug-in with default settings on SQLite, then checks that its config files, language
 * file and database file are in the data folder. A bare /clan must answer with the usage text.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        TestServer.run("join Alice");
    }

    @Test
    void enabledPluginWritesItsFilesAndAnswersClanWithTheUsage() {
        // clansystem.db is the SQLite database file and sits next to the JSON files.
        for (String name : new String[]{"config.json", "commands.json", "inventories.json", "database.json",
                "languages/en_US.json", "contribution_extra_rewards.json", "clansystem.db"}) {
            // The file name is passed as the failure message, so a failure names the missing file.
            assertTrue(new File(folder, name).isFile(), name);
        }
        // Alice is not op, and a bare /clan still lists the usage lines.
        String usage = said("Alice", "Alice: /clan");
        assertTrue(usage.contains("/clan create <name>"), usage);
    }
}
