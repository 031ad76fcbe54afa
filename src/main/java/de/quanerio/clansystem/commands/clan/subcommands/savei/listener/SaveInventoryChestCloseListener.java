/*
 * Stores a closed inventory for a player in save mode. When such a player closes an inventory they
 * don't hold, its title, size and slots are written to the file mapped in SubClanSaveInventory,
 * and store mode ends. saveInventoryToFile writes the information and items layout that
 * RecoverInventoryChestOpenListener reads back.
 */
package de.quanerio.clansystem.commands.clan.subcommands.savei.listener;

import de.quanerio.clansystem.commands.clan.subcommands.savei.SubClanSaveInventory;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SaveInventoryChestCloseListener implements Listener {

    @EventHandler
    public void onChestClose(InventoryCloseEvent event) {
        final Player player = (Player) event.getPlayer();
        // Players not registered by the save command return before anything else.
        if(!SubClanSaveInventory.getInventorySavePlayer().containsKey(player)) return;
        final Inventory inventory = event.getInventory();
        // The view title becomes the saved title; an empty one is stored as Clan main GUI.
        String title = event.getView().getTitle();
        if(inventory == null) return;
        // Closing the player's own inventory is skipped, so the player stays in store mode until
        // another inventory, such as a chest, is closed.
        if(inventory.getHolder() == player) return;
        // An inventory with no slots leaves nothing to store, so the mode stays active.
        if(inventory.getContents().length == 0) return;
        File file = SubClanSaveInventory.getInventorySavePlayer().get(player);
        try {
            // On an IOException the player is told and stays in store mode.
            saveInventoryToFile(event.getInventory(), file, title);
        } catch (IOException e) {
            e.printStackTrace();
            new Msg(player, ":prefix: &cThe inventory could not be stored: " + e.getMessage()).translateAlternateColorCodes().send();
            return;
        }
        new Msg(player, ":prefix: &#4CF462T&#4CF362h&#4CF263e &#4CF063i&#4BEF64n&#4BEE64v&#4BED65e&#4BEC65n&#4BEB66t&#4BE966o&#4AE866r&#4AE767y &#4AE667w&#4AE568a&#4AE368s &#4AE269s&#4AE169t&#49E069o&#49DF6Ar&#49DD6Ae&#49DC6Bd &#49DB6Bs&#49DA6Cu&#48D96Cc&#48D86Dc&#48D66De&#48D56Ds&#48D46Es&#48D36Ef&#47D26Fu&#47D06Fl&#47CF70l&#47CE70y").translateAlternateColorCodes().send();
        // Only a successful write reaches this removal, so each command saves one inventory.
        SubClanSaveInventory.getInventorySavePlayer().remove(player);
    }

    /**
     * Uses the same layout and rules as the method in RecoverInventoryChestOpenListener: existing
     * keys are loaded, information holds title and size, and each content index becomes
     * items.slot-i with null slots stored as air. A 54-slot double chest therefore writes slot-0
     * to slot-53. Save errors propagate as IOException, which the close handler reports.
     */
    public static void saveInventoryToFile(Inventory inventory, final File file, String title) throws IOException {
        FileConfiguration data = YamlConfiguration.loadConfiguration(file);
        if(!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ItemStack[] contents = inventory.getContents();
        if(title.equals("")) {
            title = "Clan main GUI";
        }
        data.createSection("information");
        data.set("information.title", title);
        data.set("information.size", inventory.getSize());

        data.createSection("items");
        for(int i=0; i < contents.length; i++) {
            ItemStack itemStack = contents[i];
            if(itemStack == null) {
                itemStack = new ItemStack(Material.AIR);
            }
            data.set("items.slot-" + i, itemStack);
        }

        data.save(file);
    }

}
