/*
 * Counts each player kill toward the killer's active KILL contract. A kill by a clanned player
 * raises the contract's progress and the killer's personal contribution by one, and confirms it in
 * chat. When that kill completes the contract, the contract is marked complete and each clan
 * member the server finds online is congratulated. Without an active contract, the killer gets
 * only a debug note, and only in debug mode.
 */
package de.quanerio.clansystem.listener.contracts;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.ClanApi;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.ClanContract;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContributionManager;
import de.quanerio.clansystem.utils.messages.Msg;

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * This listener listens to the PlayerDeathEvent and increments
 * the kill count of a contract if the player killed another player.
 */
public class KillContributionListener implements Listener {

    @EventHandler
    public void onPlayerKill(PlayerDeathEvent event) {
        // instanceof is false for a null killer, so deaths without a player killer end here.
        if (!(event.getEntity().getKiller() instanceof Player)) {
            return;
        }

        Player killer = event.getEntity().getKiller();

        ClanPlayer clanKillerPlayer = new ClanPlayer(
                event.getEntity().getKiller()
                );

        // Only the killer's clan membership is checked; the victim may have no clan.
        if (!clanKillerPlayer.isClanned()) return;

        Optional<ClanContract> contract = ContractManager.getActiveContract(
                killer.getUniqueId(),
                ContractType.KILL
        );

        if (contract.isPresent()) {
            ClanContract activeContract = contract.get();

            // Progress rises before isCompleted is read below, so the kill that reaches the target
            // is the one that triggers completion.
            activeContract.incrementProgress(1);

            // The contribution is keyed by the contract ID and by the killer's clan player ID,
            // looked up from the UUID string.
            ContributionManager.incrementContribution(
                    activeContract.getContractId(),
                    ClanApi.getClanPlayerIdByUUID(killer.getUniqueId().toString())
            );

            new Msg(killer, "§e[Contracts] &7+1 kill")
                    .translateAlternateColorCodes()
                    .send();

            if (activeContract.isCompleted()) {
                ContractManager.completeContract(activeContract);

                int clanId = activeContract.getClanId();

                Clan clan = new Clan(clanId);

                ArrayList<ClanPlayer> memberList = clan.getOnlineMemberList();

                for (ClanPlayer clanPlayer : memberList) {
                    String playerUUID = clanPlayer.getPlayerUUID();
                    // UUID.fromString throws on a malformed stored UUID. Bukkit.getPlayer returns
                    // null for a player who is not online, so such members are skipped.
                    Player playerFromClan = Bukkit.getPlayer(UUID.fromString(playerUUID));

                    if (playerFromClan != null) {
                        if (!playerFromClan.isOnline()) continue;
                    } else {
                        continue;
                    }

                    new Msg(playerFromClan, ":prefix: &a&lCongratulations! &r&7Your clan has completed the contract &6%contract_name%&7.")
                            .translateAlternateColorCodes()
                            .replace("%contract_name%", activeContract.getTaskTypeAsEnum().getDisplayName())
                            .send();

                }
            }

        } else {
            // send debug message
            if (ClanSystem.isDebugMode())
                killer.sendMessage("§cDEBUG §8| §cThere is no active contract for killing players.");
        }
    }
}
