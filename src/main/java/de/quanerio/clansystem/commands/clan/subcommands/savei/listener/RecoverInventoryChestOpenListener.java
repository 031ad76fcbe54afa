/*
 * Restores a saved inventory into a chest. When a player in recover mode interacts with a chest
 * block, the listener loads the YAML file mapped in SubClanRecoverInventory and checks that the
 * chest has enough slots. It then renames the chest to the saved title, copies items.slot-0 up to
 * information.size - 1 into it, and ends recover mode. saveInventoryToFile writes the same
 * information and items layout that the listener reads.
 */
package de.quanerio.clansystem.commands.clan.subcommands.savei.listener;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.savei.SubClanRecoverInventory;
import de.quanerio.clansystem.utils.messages.Msg;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RecoverInventoryChestOpenListener implements Listener {

    @EventHandler
    public void onInventoryRecovering(PlayerInteractEvent event) {
        final Player player = event.getPlayer();
        // The map lookup comes first, so other players' interactions return before any block or
        // file work.
        if(!SubClanRecoverInventory.getInventoryRecoverPlayer().containsKey(player)) return;
        final Block clickedBlock = event.getClickedBlock();
        if(clickedBlock == null) return;
        // Only plain chest blocks count; clicks on air or other blocks keep the player in recover
        // mode.
        if(clickedBlock.getType() != Material.CHEST) return;
        Chest chestState = (Chest) clickedBlock.getState();
        YamlConfiguration yamlConfiguration = YamlConfiguration.loadConfiguration(SubClanRecoverInventory.getInventoryRecoverPlayer().get(player));
        // Cancelling stops the chest from opening for this click.
        event.setCancelled(true);

        int size = yamlConfiguration.getInt("information.size");
        String title = yamlConfiguration.getString("information.title");

        // A double chest has 54 slots and a single one 27, so a 54-slot save clicked on a single
        // chest gets this message. The player stays in recover mode and can try another chest.
        if(chestState.getInventory().getSize() < size) {
            new Msg(player, ":prefix: &cChest size is to small, you will need &6" + size + " &cslots.").translateAlternateColorCodes().send();
            return;
        }

        // update() pushes the renamed state back to the block in the world.
        if(title != null) {
            chestState.setCustomName(title);
            chestState.update();
        }
        // Re-read the block state after the rename was applied
        chestState = (Chest) clickedBlock.getState();
        final Inventory inventoryChest;
        try {
            // The temporary inventory is only a buffer for the loaded items. Bukkit rejects sizes
            // that are not a multiple of 9, such as 10, with IllegalArgumentException, which is
            // reported as corrupt data and leaves the player in recover mode.
            inventoryChest = Bukkit.createInventory(player, size, title != null ? title : "");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            new Msg(player, ":prefix: &cData is corrupt &6" + ClanSystem.getAdminSettingsInvPath()).translateAlternateColorCodes().send();
            return;
        }
                // Slots with no key in the file become air; for example, a file with only
                // items.slot-3 fills slot 3 and leaves every other slot below size empty.
                for(int i=0; i < size; i++) {
                    ItemStack itemStack = yamlConfiguration.getItemStack("items.slot-" + i);
                    if(itemStack == null) {
                        itemStack = new ItemStack(Material.AIR);
                    }
                    inventoryChest.setItem(i, itemStack);
                }
        chestState.getInventory().setContents(inventoryChest.getContents());
        new Msg(player, ":prefix: Recovered").translateAlternateColorCodes().send();
        // Removing the entry makes one command restore exactly one chest.
        SubClanRecoverInventory.getInventoryRecoverPlayer().remove(player);
    }

    /**
     * Loads the existing file first, or an empty config when it is missing, and creates the file
     * and its parent folders if needed. The information section gets the title and the inventory
     * size, with an empty title stored as Clan main GUI. Every index of the contents becomes
     * items.slot-i, with empty slots stored as air, so a 27-slot inventory gives items.slot-0 to
     * items.slot-26. A failure in createNewFile is only printed, while a failure in save is thrown
     * to the caller.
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
