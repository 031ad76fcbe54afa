/*
 * Starts the plug-in with an old config.json that still carries database credentials, inventory
 * defaults and an http API block, then checks that migration rewrites it. After the migration
 * config.json reaches version 1.6, those sections are moved into database.json and
 * inventories.json, and http becomes https with the new endpoint path. Most of these files are
 * written in the background, so json polls each one until a given predicate holds.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MigrationTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start("""
                {"version": "1.0",
                 "settings": {"prefix": "&cOld &7»",
                   "defaults": {"inventories": {"main": {"file_name": "old_main", "items": {"settings_slot": 7}}}},
                   "api": {"http": {"activated": true, "port": 8080,
                     "endpoints": {"clan": {"info": {"cached": {"path": "/c/*"}}}}}}},
                 "database": {"mysql": {"host": "db.example", "port": "3307", "database": "clans",
                   "username": "u", "password": "p"}}}""");
        // Alice joins without op, so the command in the test is refused and shows the prefix.
        TestServer.run("join Alice");
    }

    /** The file's JSON once it shows the migration (within five seconds): most config files are written in the background. */
    static JSONObject json(String name, Predicate<JSONObject> migrated) throws Exception {
        // The empty object fails each predicate used here, so the loop reads the file at least
        // once.
        JSONObject json = new JSONObject();
        // Up to 50 tries, with a 100 ms sleep after each failed check. The last read is returned
        // even if it never matches, leaving the failure to the caller's assertions.
        for (int tries = 0; tries < 50 && !migrated.test(json); tries++, Thread.sleep(100)) {
            try {
                json = new JSONObject(Files.readString(folder.toPath().resolve(name)));
            } catch (JSONException e) { // still being written
                json = new JSONObject();
            }
        }
        return json;
    }

    @Test
    void anOlderConfigIsBroughtToTheNewestVersion() throws Exception {
        // The old prefix "&cOld &7»" still shows, with its colour codes stripped by said.
        assertEquals("Old » You do not have enough permissions for this command.", said("Alice", "Alice: /clan config"));
        // This waits until the rewritten config reports version 1.6.
        JSONObject config = json("config.json", j -> j.optString("version").equals("1.6"));
        JSONObject api = config.getJSONObject("settings").getJSONObject("api");
        assertEquals("1.6", config.getString("version"));
        assertFalse(config.has("database"));
        assertFalse(config.getJSONObject("settings").getJSONObject("defaults").has("inventories"));
        assertFalse(api.has("http"));
        assertTrue(api.getJSONObject("https").getBoolean("activated"));
        assertEquals("/clan/*", api.getJSONObject("https").getJSONObject("endpoints").getJSONObject("clan")
                .getJSONObject("info").getString("path"));
        // start already wrote database.json with type sqlite; the migrated mysql block is added
        // next to it and the type is kept.
        JSONObject database = json("database.json", j -> j.toString().contains("db.example")).getJSONObject("database");
        assertEquals("sqlite", database.getString("type"));
        assertEquals(Map.of("host", "db.example", "port", "3307", "database", "clans", "username", "u", "password", "p"),
                database.getJSONObject("mysql").toMap());
        // The old main inventory settings reappear in inventories.json with their values
        // unchanged.
        JSONObject main = json("inventories.json", j -> j.has("settings")).getJSONObject("settings").getJSONObject("defaults")
                .getJSONObject("inventories").getJSONObject("main");
        assertEquals("old_main", main.getString("file_name"));
        assertEquals(7, main.getJSONObject("items").getInt("settings_slot"));
    }
}
