/*
 * Cancels player-on-player damage between allied clans, or between members of one clan whose
 * friendly fire is off, and tells the attacker why. Both players are wrapped as ClanPlayer and
 * registered if they have no record. A fight where either side has no clan passes through
 * untouched.
 */
package de.quanerio.clansystem.listener;

import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class PlayerDamagePlayer implements Listener {

    @EventHandler
    public void onPlayerDamagePlayer(EntityDamageByEntityEvent event) {

        if (event.getEntity().getType() != EntityType.PLAYER)
            return;

        // Only direct hits are handled: a projectile or any other entity as damager ends the
        // handling here, so the casts below cannot fail.
        if (event.getDamager().getType() != EntityType.PLAYER)
            return;

        Player damagerPlayer = (Player) event.getDamager();
        Player damagedPlayer = (Player) event.getEntity();

        ClanPlayer damagerClanPlayer = new ClanPlayer(damagerPlayer);

        // A player without a record is registered before the clan lookup. The damaged side is only
        // reached, and registered, when the attacker is in a clan.
        if (!damagerClanPlayer.isRegistered())
            damagerClanPlayer.register(null);

        if (!damagerClanPlayer.isClanned())
            return;

        ClanPlayer damagedClanPlayer = new ClanPlayer(damagedPlayer);

        if (!damagedClanPlayer.isRegistered())
            damagedClanPlayer.register(null);

        if (!damagedClanPlayer.isClanned())
            return;

        int clanId = damagerClanPlayer.getClanId(); // get Clan ID
        int clanIdDamaged = damagedClanPlayer.getClanId(); // get Clan ID

        Clan teamClan = damagerClanPlayer.getClan(); // get attacker's Clan



        if (clanId != clanIdDamaged) {
            Clan damagedClan = damagedClanPlayer.getClan(); // get damaged player's Clan
            // Only the attacker's list of allies is searched, matched by clan ID against the
            // damaged player's clan.
            List<Clan> attackerAllies = teamClan.getAllAlliedClans();

            if (attackerAllies.stream().anyMatch(c -> c.getClanId() == clanIdDamaged)) {
                event.setCancelled(true);

                new Msg(damagerPlayer, ":prefix: &7Your guild has a alliance with &6%alliance_clan_name%.")
                        .translateAlternateColorCodes()
                        .replace("%alliance_clan_name%", damagedClan.getClanName())
                        .send();

                return;
            }

        }

        // Different clans that are not allied also reach this line, where the ID comparison fails
        // and the hit goes through.
        if (clanId == clanIdDamaged && !teamClan.isAllowFriendlyFire()) {
            event.setCancelled(true);

            new Msg(damagerPlayer, ":prefix: &7Your guild has Friendly Fire off.")
                    .translateAlternateColorCodes()
                    .send();
        }

    }

}
