/*
 * Starts the plug-in with the cache size at Integer.MAX_VALUE and expects the start to fail,
 * leaving the plug-in disabled with a console message that names one less as the limit.
 */
package de.quanerio.clansystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class CacheLimitTest {

    @Test
    void cacheSizePastTheLimitFailsTheStart() throws Exception {
        TestServer.start("{\"settings\": {\"cache\": {\"max_size\": 2147483647}}}");
        assertFalse(ClanSystem.getInstance().isEnabled());
        assertTrue(Bukkit.getConsoleSender().getReceivedMessages().stream()
                .anyMatch(m -> m.contains("Startup failed: §cCacheSize is to big in config. Limit is: 2147483646")));
    }
}
