/*
 * Base for a prompt that waits for a player's next chat line. Creating an instance registers it
 * with ClanMainInventory, sendPrompt sends colour-translated lines to the player, and a subclass
 * handles the reply in inputReceive.
 */
package de.quanerio.clansystem.utils.api.inputs.chat;

import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.utils.messages.Msg;

import org.bukkit.entity.Player;

public abstract class ChatTextInput {

    private final Player player;


    protected ChatTextInput(Player player) {
        this.player = player;

        //Register this input with the main inventory on creation
        ClanMainInventory.registerTextInput(this);
    }

    public void sendPrompt(String... prompt) {
        for (String msg : prompt) new Msg(player, msg).translateAlternateColorCodes().send();
    }

    /**
     * Called by ChatTextInputListener with the player and the raw message from an
     * AsyncPlayerChatEvent, which usually fires off the main server thread.
     */
    public abstract void inputReceive(Player player, String message);

    public Player getPlayer() {
        return player;
    }
}
