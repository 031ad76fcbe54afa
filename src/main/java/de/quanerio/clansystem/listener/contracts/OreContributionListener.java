/*
 * Counts ore blocks broken toward the breaker's active ORE contract. Each qualifying break raises
 * the contract's progress and the player's contribution by one, and confirms it in chat. The break
 * that completes the contract marks it complete and congratulates each clan member found among the
 * online players. The listener runs at MONITOR priority, after other listeners have decided the
 * event.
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
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Listener for counting ore blocks broken by a player.
 */
public class OreContributionListener implements Listener {

    // Ore types that count towards ore contracts
    private static final Set<Material> ORES = EnumSet.of(
            Material.DIAMOND_ORE,
            Material.DEEPSLATE_DIAMOND_ORE,
            Material.IRON_ORE,
            Material.DEEPSLATE_IRON_ORE,
            Material.GOLD_ORE,
            Material.DEEPSLATE_GOLD_ORE,
            Material.COPPER_ORE,
            Material.DEEPSLATE_COPPER_ORE,
            Material.REDSTONE_ORE,
            Material.DEEPSLATE_REDSTONE_ORE,
            Material.LAPIS_ORE,
            Material.DEEPSLATE_LAPIS_ORE,
            Material.EMERALD_ORE,
            Material.DEEPSLATE_EMERALD_ORE,
            Material.COAL_ORE,
            Material.DEEPSLATE_COAL_ORE
    );

    /**
     * Counts each ore block broken toward the player's active ORE contract. There is no clan
     * membership check here, unlike the other contract listeners. A break that another plugin
     * cancelled, e.g. in a protected area, is not counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // ORES holds sixteen materials, the stone and deepslate variants of eight ores. Any other
        // block, nether ores included, returns before the contract lookup.
        if (!ORES.contains(block.getType())) {
            return;
        }

        // The block's location plays no part; only the player's UUID and the ORE type select the
        // contract.
        Optional<ClanContract> contract = ContractManager.getActiveContract(
                player.getUniqueId(),
                ContractType.ORE
        );

        if (contract.isPresent()) {
            ClanContract activeContract = contract.get();

            // Progress is raised before isCompleted is checked, so the break that reaches the
            // target triggers completion in the same call.
            activeContract.incrementProgress(1);

            // Contribution is credited to the contract ID and to the player's clan player ID,
            // resolved from the UUID string.
            ContributionManager.incrementContribution(
                    activeContract.getContractId(),
                    ClanApi.getClanPlayerIdByUUID(player.getUniqueId().toString()));

            new Msg(player, "§e[Contracts] &7+1 ore")
                    .translateAlternateColorCodes()
                    .send();

            if (activeContract.isCompleted()) {
                // completeContract runs before any member is notified.
                ContractManager.completeContract(activeContract);

                int clanId = activeContract.getClanId();

                Clan clan = new Clan(clanId);

                ArrayList<ClanPlayer> memberList = clan.getOnlineMemberList();

                for (ClanPlayer clanPlayer : memberList) {
                    // Members are matched against the online players by comparing UUID strings
                    // without regard to case. A member with no online match stays null and is
                    // skipped.
                    Player playerFromClan = null;

                    // Each member scans the full online list, so the loop makes members times
                    // online-players comparisons; with 5 members and 100 players online, that is
                    // 500 comparisons.
                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        if (onlinePlayer.getUniqueId().toString().equalsIgnoreCase(clanPlayer.getPlayerUUID())) {
                            playerFromClan = onlinePlayer;
                        }
                    }

                    if (playerFromClan != null) {
                        if (!playerFromClan.isOnline()) continue;
                    } else {
                        continue;
                    }

                    new Msg(playerFromClan, ":prefix: &a&lCongratulations! &7Your clan has completed the contract &6%contract_name%&7.")
                            .replace("%contract_name%", activeContract.getTaskTypeAsEnum().getDisplayName())
                            .translateAlternateColorCodes()
                            .send();
                }
            }

        } else {
            // send debug message
            if (ClanSystem.isDebugMode())
                player.sendMessage("§cDEBUG §8| §cThere is no active contract for ore mining.");
        }
    }
}
