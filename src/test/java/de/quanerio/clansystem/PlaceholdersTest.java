/*
 * Sets a clan tag template containing %spacer_clan_name%, then resolves all the plug-in's
 * placeholders for a player in a clan and for one without a clan. An unknown key in the same
 * string must come back unchanged.
 */
package de.quanerio.clansystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's PlaceholderAPI expansion, asked through the stand-in as the launcher's papi action does. */
class PlaceholdersTest {

    /**
     * All placeholders are joined with | into one string, so a single call checks every value in
     * order; %clansystem_nope% is not one of the plug-in's keys.
     */
    static final String ALL = "%clansystem_tag%|%clansystem_tag2%|%clansystem_name%|%clansystem_member_count%"
            + "|%clansystem_member_rank%|%clansystem_nope%";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start("{\"settings\": {\"defaults\": {\"clan\": {\"tag\": \"<gold>[%spacer_clan_name%]</gold>\"}}}}");
        TestServer.run("join Alice op", "join Bob", "Alice: /clan create Knights");
    }

    @Test
    void clannedPlayerGetsEveryPlaceholderAndUnknownOnesStay() {
        // The tag renders the template as "<gold>[Knights]</gold>", tag2 gives the same text
        // without the gold markup, and Alice is the sole member with rank OWNER.
        assertEquals("<gold>[Knights]</gold>|[Knights]|Knights|1|OWNER|%clansystem_nope%",
                PlaceholderAPI.setPlaceholders(TestServer.player("Alice"), ALL));
    }

    @Test
    void playerWithoutClanGetsTheNoClanAnswers() {
        // Bob gets an empty tag, NO_CLAN for tag2, the name and the rank, and -1 as his member
        // count.
        assertEquals("|NO_CLAN|NO_CLAN|-1|NO_CLAN|%clansystem_nope%",
                PlaceholderAPI.setPlaceholders(TestServer.player("Bob"), ALL));
    }
}
