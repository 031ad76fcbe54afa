/*
 * Exercises /clan config reload on a test server that starts with an SQLite database and six saved
 * inventory YAML files, each holding "title: old". The helpers read JSON files from the data
 * folder with retries, change one dotted path, and poll until a path shows up, because the plug-in
 * writes its config files in the background. The tests run in order and share the files on disk:
 * first the usage and permission replies, then a reload after edits to every file, then a reload
 * with one file broken.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.said;
import static de.quanerio.clansystem.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigReloadTest {

    /**
     * Names of the saved inventory YAML files; each one starts as "title: old", and the reload
     * tests later overwrite main_inventory.
     */
    static final String[] INVENTORIES = {"main_inventory", "admin_settings_inventory", "member_management",
            "contract_inventory", "clan_rewards", "clan_members"};

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(dir -> {
            write(dir, "database.json", "{\"database\": {\"type\": \"sqlite\"}}");
            for (String name : INVENTORIES) write(dir, "inventories/saver/" + name + ".yaml", "title: old\n");
        });
        // Alice is joined as op and Bob is not, which gives the first test a player who is refused
        // the command.
        TestServer.run("join Alice op", "join Bob");
        // The files written at start must be on disk before they are edited.
        for (String file : new String[]{"config.json", "commands.json", "languages/en_US.json", "contribution_extra_rewards.json"}) {
            while (read(file).isEmpty()) LockSupport.parkNanos(100_000_000);
        }
    }

    /** The file's JSON, once complete: the plug-in writes most config files in the background, about a second later. */
    static JSONObject read(String file) {
        // A missing file (IOException) and a partly written one (JSONException) are both retried;
        // the 51st failure rethrows, which bounds the wait at about five seconds.
        for (int tries = 0; ; tries++) {
            try {
                return new JSONObject(Files.readString(new File(folder, file).toPath()));
            } catch (IOException | JSONException e) {
                if (tries == 50) throw new RuntimeException(e);
                LockSupport.parkNanos(100_000_000);
            }
        }
    }

    /** Sets (or, for null, removes) the value at a dotted path of a JSON file in the data folder. */
    static void edit(String file, String path, Object value) {
        // node walks down the path while root stays at the top, so the whole document is written
        // back with only the last key changed.
        JSONObject root = read(file), node = root;
        String[] keys = path.split("\\.");
        // Each key but the last must name an existing object, or getJSONObject throws; for example
        // "settings.defaults.inventories.main.items.settings_slot" walks five objects and then
        // acts on settings_slot.
        for (int i = 0; i < keys.length - 1; i++) node = node.getJSONObject(keys[i]);
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
        write(folder, file, root.toString());
    }

    /** Whether the file comes to hold the dotted path within five seconds. */
    static boolean has(String file, String path) {
        // The update clause pauses 0.1 s after each miss, and the file is read again on every try,
        // so defaults that the plug-in writes later are still found.
        for (int tries = 0; tries < 50; tries++, LockSupport.parkNanos(100_000_000)) {
            JSONObject node = read(file);
            String[] keys = path.split("\\.");
            // optJSONObject gives null for a missing or non-object key; that ends the walk, and
            // the attempt counts as a miss.
            for (int i = 0; i < keys.length - 1 && node != null; i++) node = node.optJSONObject(keys[i]);
            if (node != null && node.has(keys[keys.length - 1])) return true;
        }
        return false;
    }

    @Test
    @Order(1)
    void usageUnknownActionAndNoPermission() {
        assertEquals("ClanSystem » Use: /clan config reload", said("Alice", "Alice: /clan config"));
        assertEquals("ClanSystem » Unknown subcommand. Use: /clan config reload", said("Alice", "Alice: /clan config load"));
        assertEquals("ClanSystem » You do not have enough permissions for this command.", said("Bob", "Bob: /clan config reload"));
    }

    @Test
    @Order(2)
    void reloadReadsEveryFileAndWritesMissingDefaultsBack() {
        // Changes or removes one value in every JSON file and rewrites one YAML file, all before a
        // single reload, so one command must pick up every change.
        edit("config.json", "settings.prefix", "&bMyClans &7»");
        edit("config.json", "settings.debug", true);
        edit("config.json", "settings.kill_death_messages", null);
        edit("commands.json", "commands.clan.description", null);
        edit("inventories.json", "settings.defaults.inventories.main.items.settings_slot", null);
        edit("languages/en_US.json", "commands.clan.configs.success", ":prefix: &aAll files reloaded.");
        edit("languages/en_US.json", "commands.clan.rewards.success.label", null);
        edit("contribution_extra_rewards.json", "rewards.info", null);
        write(folder, "inventories/saver/main_inventory.yaml", "title: new\n");
        // Editing the file alone does not change the running state; only the reload below may turn
        // debug mode on.
        assertFalse(ClanSystem.isDebugMode());

        String out = said("Alice", "Alice: /clan config reload");
        // The first line still carries the old prefix, while the last line uses the new prefix and
        // the edited success text, so that message is built after the configs are read.
        assertTrue(out.startsWith("ClanSystem » Reloading all configuration files..."), out);
        assertTrue(out.endsWith("MyClans » All files reloaded."), out);
        // The debug line is printed only because debug mode is switched on during this same
        // reload.
        assertTrue(out.contains("DEBUG | ✓ Main config reloaded (changes detected)\nDEBUG |   - Debug mode: false → true"), out);
        assertTrue(ClanSystem.isDebugMode());
        assertEquals("new", ClanSystem.getMainInventoryData().getString("title"));
        // Each key removed above is back in its file, written as a default by the reload.
        assertTrue(has("config.json", "settings.kill_death_messages"));
        assertTrue(has("commands.json", "commands.clan.description"));
        assertTrue(has("inventories.json", "settings.defaults.inventories.main.items.settings_slot"));
        assertTrue(has("languages/en_US.json", "commands.clan.rewards.success.label"));
        assertTrue(has("contribution_extra_rewards.json", "rewards.info"));
    }

    @Test
    @Order(3)
    void aBrokenFileGivesItsErrorWhileTheOthersReload() {
        write(folder, "inventories/saver/main_inventory.yaml", "title: again\n");
        edit("config.json", "settings.prefix", "&bClans &7»");
        // Truncated JSON, so the command config can no longer be parsed.
        write(folder, "commands.json", "{\"commands\": [");
        String out = said("Alice", "Alice: /clan config reload");
        // The error line already uses the new "Clans" prefix, and the final success message is
        // still sent, so one failing file does not stop the rest.
        assertTrue(out.contains("Clans » ✗ Error reloading command config: "), out);
        assertTrue(out.endsWith("Clans » All files reloaded."), out);
        assertEquals("again", ClanSystem.getMainInventoryData().getString("title"));
    }
}
