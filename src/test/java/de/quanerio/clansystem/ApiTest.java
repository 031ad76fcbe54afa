/*
 * Exercises the plug-in's HTTPS API end to end: the server starts with a bearer token and HTTPS on
 * port 16074, and every request goes through an SSL context that trusts only the certificate in
 * the plug-in's generated keystore. The tests run in order on that one server, covering the token
 * check, the clan and player routes with their error bodies, the shared rate limit and finally a
 * stop and restart. Because the server starts on its own thread, setup and restart wait on console
 * messages instead of going on at once.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import de.quanerio.clansystem.utils.certificates.CertificateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bukkit.Bukkit;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The HTTPS API on port 16074, called over TLS trusting only the certificate the plug-in generated. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApiTest {

    /**
     * Built once in start and used by every request in get.
     */
    static SSLContext ssl;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start("{\"settings\": {\"api\": {\"auth\": {\"bearer\": \"secret\"},"
                + " \"https\": {\"activated\": true, \"port\": 16074}}}}");
        TestServer.run("join Alice op", "join Bob", "Alice: /clan create Knights");
        // Waits for the first ready message before the keystore is read or any request is sent.
        awaitConsole("Ready for connections", 1);
        // the generated certificate, taken from the keystore as keytool -exportcert would
        KeyStore keys = KeyStore.getInstance("JKS");
        // Opening the keystore needs the password the plug-in keeps in its config.
        char[] password = ClanSystem.getFileConfig().<String>get("settings.api.https.certificate.password").toCharArray();
        try (InputStream in = new FileInputStream(new File(folder, "certificates/keystore.jks"))) {
            keys.load(in, password);
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        // Loading with null creates an empty trust store that will hold just the one certificate.
        trust.load(null, null);
        trust.setCertificateEntry("api", keys.getCertificate("selfsigned"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        ssl = SSLContext.getInstance("TLS");
        // No key managers, since the client sends no certificate, and the default source of
        // randomness.
        ssl.init(null, tmf.getTrustManagers(), null);
    }

    static long console(String text) {
        // Counts matching messages rather than checking for one, so a restart can wait for the
        // second ready message.
        return Bukkit.getConsoleSender().getReceivedMessages().stream().filter(m -> m.contains(text)).count();
    }

    /** The server starts in a thread of its own; waits until the console has had the text that often. */
    static void awaitConsole(String text, long times) throws InterruptedException {
        // Up to 600 polls of 200 ms, two minutes in all; on timeout it returns quietly and the
        // caller's assertions fail instead.
        for (int i = 0; i < 600 && console(text) < times; i++) Thread.sleep(200);
    }

    /** "CODE BODY" of a GET on the API; the certificate is made out to 0.0.0.0, so the name localhost is let through. */
    static String get(String path, String token) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:16074/v1/plugin" + path).openConnection();
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setHostnameVerifier((host, session) -> host.equals("localhost"));
        // A null token sends no Authorization header at all.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        int code = c.getResponseCode();
        // Codes from 400 up carry their body on the error stream, because getInputStream throws
        // for them.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // For example "401 Unauthorized", or "200 " followed by the JSON.
            return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @Order(1)
    void requestsWithoutTheBearerTokenGet401() throws Exception {
        assertEquals("401 Unauthorized", get("/clan/1", null));
        assertEquals("401 Unauthorized", get("/clan/1", "wrong"));
    }

    @Test
    @Order(2)
    void clanRouteAnswersTheClanAndRejectsBadIds() throws Exception {
        String ok = get("/clan/1", "secret");
        assertTrue(ok.startsWith("200 "), ok);
        // substring(4) skips the three-digit code and the space.
        JSONObject clan = new JSONObject(ok.substring(4));
        assertEquals("Knights", clan.getString("name"));
        // Only Alice is counted; Bob never joined Knights.
        assertEquals(1, clan.getInt("member_count"));
        assertEquals("OWNER", clan.getJSONObject("members").getJSONObject("1").getString("rank"));
        assertEquals("Alice", clan.getJSONObject("members").getJSONObject("1").getString("name"));
        // An empty id, a non-numeric id and an unknown id each get their own code and body.
        assertEquals("400 {\"error\": \"Missing clan_id\"}", get("/clan/", "secret"));
        assertEquals("400 Invalid clan_id format", get("/clan/abc", "secret"));
        assertEquals("404 Clan not found", get("/clan/99", "secret"));
    }

    @Test
    @Order(3)
    void memberRouteAnswersClannedAndClanlessPlayers() throws Exception {
        JSONObject alice = new JSONObject(get("/player/" + TestServer.player("Alice").getUniqueId(), "secret").substring(4));
        assertTrue(alice.getBoolean("isPlayerClanned"));
        assertEquals("Knights", alice.getJSONObject("clan").getString("name"));
        assertEquals("OWNER", alice.getJSONObject("clan").getJSONObject("rank").getString("name"));
        JSONObject bob = new JSONObject(get("/player/" + TestServer.player("Bob").getUniqueId(), "secret").substring(4));
        assertFalse(bob.getBoolean("isPlayerClanned"));
        // A clanless player's answer has no clan object at all.
        assertFalse(bob.has("clan"));
        // A well-formed UUID that no player has gives 404, a malformed one 400.
        assertEquals("404 {\"error\": \"Player not found\"}", get("/player/00000000-0000-0000-0000-000000000001", "secret"));
        assertEquals("400 {\"error\": \"Invalid UUID format\"}", get("/player/xyz", "secret"));
    }

    @Test
    @Order(4)
    void sharedBucketAnswers429WhenUsedUp() throws Exception {
        String last = "";
        // Alternates a valid clan request with an invalid player request; both drain the same
        // bucket, and the loop stops at the first 429 or after 40 tries.
        for (int i = 0; i < 40 && !last.startsWith("429"); i++) {
            last = get(i % 2 == 0 ? "/clan/1" : "/player/xyz", "secret");
        }
        assertEquals("429 Rate limit exceeded", last);
    }

    @Test
    @Order(5)
    void secondStartReportsItRunsAndDisableStopsTheServer() throws Exception {
        // A second start while running only logs that the endpoint is already up.
        CertificateManager.startServer();
        assertEquals(1, console("Endpoint is already started."));
        // Stopping the launcher disables the plug-in, which also stops the endpoint.
        TestServer.launcher.stop();
        assertEquals(1, console("Endpoint stopped."));
        assertThrows(ConnectException.class, () -> get("/clan/1", "secret"));
        // the next start reuses the keystore: the certificate trusted above is served again
        Thread.sleep(1000);
        // Started directly, since the plug-in itself stays disabled.
        CertificateManager.startServer();
        awaitConsole("Ready for connections", 2);
        // A 401 shows the restarted server answers over TLS with the certificate trusted in start.
        assertEquals("401 Unauthorized", get("/clan/1", null));
        // Leaves the endpoint stopped at the end of the class.
        CertificateManager.stopServer();
    }
}
