/*
 * Registers any joining player whose ClanPlayer has no record yet, so each player who joins has a
 * clan-system entry; already registered players are left unchanged.
 */
package de.quanerio.clansystem.listener;

import de.quanerio.clansystem.utils.api.clan.ClanPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        Player player = event.getPlayer(); // get player
        ClanPlayer clanPlayer = new ClanPlayer(player); // create new ClanPlayer



        if (!clanPlayer.isRegistered())
            clanPlayer.register(null);
    }

}
