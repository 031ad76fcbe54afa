/*
 * Records clan kill and death statistics when a player dies. The victim is registered first. With
 * no player killer, the death goes to handleVoidDeath. Otherwise the killer's clan records the
 * kill against the victim, and configured messages tell both players.
 */
package de.quanerio.clansystem.listener;

import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.messages.Msg;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerKillPlayer implements Listener {

    @EventHandler
    public void onPlayerKillPlayer(PlayerDeathEvent event) {
        Player deathPlayer = event.getEntity();
        Player killerPlayer = event.getEntity().getKiller();

        ClanPlayer deathClanPlayer = new ClanPlayer(deathPlayer);

        if (!deathClanPlayer.isRegistered())
            deathClanPlayer.register(null);

        // getKiller is null when no player is credited with the death, such as a fall or a mob, so
        // all of those take the void-death path.
        if (killerPlayer == null || killerPlayer.getType() != EntityType.PLAYER) {
            handleVoidDeath(deathClanPlayer, deathPlayer);
            return;
        }

        ClanPlayer killerClanPlayer = new ClanPlayer(killerPlayer);

        if (!killerClanPlayer.isRegistered())
            killerClanPlayer.register(null);

        // A killer without a clan adds no kill; the victim's clan still gets its death.
        if (killerClanPlayer.getClan() == null) {
            if (deathClanPlayer.getClan() != null) deathClanPlayer.getClan().addDeath(deathClanPlayer);
            return;
        }

        // Only the killer's clan is called here; whatever it records for the victim's side is left
        // to addKillWithDeadPlayer.
        killerClanPlayer.getClan().addKillWithDeadPlayer(killerClanPlayer, deathClanPlayer); // add statistics to Clan entry
        // The config value is cast to boolean, so the key must hold a boolean. When it is false,
        // the statistics are still recorded and only the chat messages are skipped.
        if ((boolean) ConfigPath.USE_CLAN_KILL_DEATH_MESSAGES.get())
            sendKillDeathMessages(killerPlayer, deathPlayer);
    }

    private void handleVoidDeath(ClanPlayer deathClanPlayer, Player deathPlayer) {
        // A victim without a clan gets no statistics and no message.
        if (deathClanPlayer.getClan() == null) return;

        deathClanPlayer.getClan().addDeath(deathClanPlayer); // add statistics to Clan entry

        new Msg(deathPlayer, LanguagePath.LISTENER_CLAN_STATS_VOID_DEATH_PLAYER_TEXT)
                .translateAlternateColorCodes()
                .send();
    }

    private void sendKillDeathMessages(Player killerPlayer, Player deathPlayer) {
        new Msg(killerPlayer, LanguagePath.LISTENER_CLAN_STATS_KILL_PLAYER_TEXT)
                .replace("%PLAYER_DEATH_NAME%", deathPlayer.getName())
                .translateAlternateColorCodes().send();

        new Msg(deathPlayer, LanguagePath.LISTENER_CLAN_STATS_DEATH_PLAYER_TEXT)
                .replace("%PLAYER_KILLER_NAME%", killerPlayer.getName())
                .translateAlternateColorCodes().send();
    }

}
