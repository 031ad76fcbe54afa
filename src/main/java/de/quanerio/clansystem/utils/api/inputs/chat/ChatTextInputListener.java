/*
 * Routes a player's chat line to a waiting text input instead of the public chat. The listener
 * checks the pendingInputs maps of four inventories by player UUID in a fixed order and removes
 * the first match, so each input receives one message at most. It then cancels the chat event and
 * passes the message to that input's inputReceive.
 */
package de.quanerio.clansystem.utils.api.inputs.chat;

import de.quanerio.clansystem.commands.clan.subcommands.gui.admin.settings.ClanAdminSettingsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contract_rewards.ClanContractsRewardsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.contracts.ClanContractsInventory;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatTextInputListener implements Listener {

    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        ChatTextInput input = null;

        // Only the first map that holds the UUID is consumed; an entry for the same player in a
        // later map stays there until their next chat line.
        if (ClanMainInventory.pendingInputs.containsKey(uuid)) {
            input = ClanMainInventory.pendingInputs.remove(uuid);
        } else if (ClanContractsInventory.pendingInputs.containsKey(uuid)) {
            input = ClanContractsInventory.pendingInputs.remove(uuid);
        } else if (ClanContractsRewardsInventory.pendingInputs.containsKey(uuid)) {
            input = ClanContractsRewardsInventory.pendingInputs.remove(uuid);
        } else if (ClanAdminSettingsInventory.pendingInputs.containsKey(uuid)) {
            input = ClanAdminSettingsInventory.pendingInputs.remove(uuid);
        }

        // With no pending input the event is left alone and the message reaches chat as usual.
        if (input != null) {
            event.setCancelled(true);
            input.inputReceive(player, event.getMessage());
        }
    }
}
