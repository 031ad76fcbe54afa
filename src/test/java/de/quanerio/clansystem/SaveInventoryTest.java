/*
 * Covers saving a chest's contents with /clan si and restoring them with /clan ri. Saving needs a
 * name, a "yes" when asked to confirm, a right-click on a chest and closing it; the contents are
 * then written to inventories/saver/<name>.yaml. Recovering needs a name and a right-click on a
 * target chest, which must have at least as many slots as the saved inventory. The tests also
 * cover leaving either mode with "x", the prompt before overwriting, a save named main_inventory
 * that /clan gui shows after a reload, and Bob, who has only the recover permission.
 */
package de.quanerio.clansystem;

import static de.quanerio.clansystem.TestServer.folder;
import static de.quanerio.clansystem.TestServer.player;
import static de.quanerio.clansystem.TestServer.run;
import static de.quanerio.clansystem.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SaveInventoryTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // Bob gets just the recover permission node, which the last test relies on.
        run("join Alice op", "join Bob system.commands.recover_inventory");
    }

    private static List<String> chest(int x) {
        // Chests stand at y 64 and z 0 in "world", told apart by x. The description lists the
        // filled slots, for example "slot 0: DIRT x1".
        return Bukkit.getWorld("world").getBlockAt(x, 64, 0).getChestInventory().describe();
    }

    /** Saves the chest at x under name by si, a right-click and closing it. */
    private static String save(String name, int x) {
        // These are the four steps of a save: command, confirmation, right-click on the chest and
        // closing it. The result is what Alice was told during them.
        return said("Alice", "Alice: /clan si " + name, "Alice: yes", "rightclick Alice " + x + " 64 0", "close Alice");
    }

    @Test
    void savedChestIsRecoveredIntoAnotherChest() {
        // This places a 27-slot chest at x 0, filled from slot 0 with 5 diamonds, 64 stone and one
        // book.
        run("chest 0 64 0 27 DIAMOND:5 STONE:64 BOOK");
        assertTrue(save("base", 0).contains("The inventory was stored successfully"));
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new File(folder, "inventories/saver/base.yaml"));
        assertEquals(27, yaml.getInt("information.size"));
        assertEquals("Chest", yaml.getString("information.title"));
        // Slot 0 holds the 5 diamonds placed there.
        assertEquals(5, yaml.getItemStack("items.slot-0").getAmount());

        // The 54-slot target already holds dirt, which the recovery must replace.
        run("chest 1 64 0 54 DIRT DIRT DIRT");
        String out = said("Alice", "Alice: /clan ri base", "rightclick Alice 1 64 0");
        // A larger chest only draws the size reminder and is still filled.
        assertTrue(out.contains("Be sure to have 27 slots") && out.contains("Recovered"), out);
        // Equal descriptions show that the dirt is gone and the saved items sit in the same slots.
        assertEquals(chest(0), chest(1));
    }

    @Test
    void fileSavedUnderGuiNameOpensWithGuiAfterReload() {
        // The save uses the name main_inventory, and after the reload /clan gui shows that chest's
        // contents.
        run("Alice: /clan create Knights", "chest 2 64 0 27 BOOK DIAMOND:3", "Alice: /clan si main_inventory",
                "Alice: yes", "rightclick Alice 2 64 0", "close Alice", "Alice: /clan config reload", "Alice: /clan gui");
        assertEquals(chest(2), player("Alice").getOpenInventory().getTopInventory().describe());
        // Closing the window keeps it from staying open for Alice in later tests.
        run("close Alice");
    }

    @Test
    void sizeNameOverwriteAndPermissionRules() {
        run("chest 3 64 0 54 STONE", "chest 4 64 0 27 DIRT");
        // "big" is saved from the 54-slot chest at x 3.
        save("big", 3);
        // Without a name ri is refused at once.
        assertTrue(said("Alice", "Alice: /clan ri").contains("Du musst einen Namen"));
        assertTrue(said("Alice", "Alice: /clan ri nothing").contains("The file named nothing.yaml does not exist."));
        // A chest too small keeps the player in recover mode and the chest untouched.
        assertTrue(said("Alice", "Alice: /clan ri big", "rightclick Alice 4 64 0")
                .contains("Chest size is to small, you will need 54 slots."));
        // The 27-slot chest still holds only its single dirt.
        assertEquals(List.of("slot 0: DIRT x1"), chest(4));
        // Getting this reply to "x" proves Alice was still in recover mode.
        assertTrue(said("Alice", "Alice: /clan ri x").contains("You left the inventory recover modus."));

        // An existing name asks first; "no" leaves and closing a chest saves nothing.
        String out = said("Alice", "Alice: /clan si big", "Alice: no", "rightclick Alice 4 64 0", "close Alice");
        // The overwrite question is asked, and the answer "no" draws a further "Do you want"
        // prompt.
        assertTrue(out.contains("There is already a file named big.yaml") && out.contains("ClanSystem » Do you want"), out);
        assertFalse(out.contains("stored"), out);
        // The stored file still has the 54 slots of the first save.
        assertEquals(54, YamlConfiguration.loadConfiguration(new File(folder, "inventories/saver/big.yaml")).getInt("information.size"));
        // A second si while in store mode, with "x" as its name, leaves that mode.
        assertTrue(said("Alice", "Alice: /clan si big2", "Alice: /clan si x").contains("You left the inventory store modus."));

        // Bob may recover but not save.
        assertFalse(said("Bob", "Bob: /clan si bobs").contains("Your next Inventory"));
        // Bob restores "big" into the 54-slot chest at x 3.
        assertTrue(said("Bob", "Bob: /clan ri big", "rightclick Bob 3 64 0").contains("Recovered"));
    }
}
