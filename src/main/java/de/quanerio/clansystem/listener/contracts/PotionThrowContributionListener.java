/*
 * Counts potion throws toward the thrower's active POTION_THROW contract. A qualifying main-hand
 * right click by a clanned player raises the contract's progress and the player's contribution by
 * one, and confirms it in chat. The click that completes the contract marks it complete and
 * congratulates each clan member found online. The count is taken from the click itself at NORMAL
 * priority, not from a thrown potion entity.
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * This listener listens to the PlayerInteractEvent and increments
 * the potion throw count of a contract if the player threw a potion.
 */
public class PotionThrowContributionListener implements Listener {

    /**
     * Treats a right click with the main hand while holding a splash or lingering potion as one
     * potion throw toward a POTION_THROW contract.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPotionThrow(PlayerInteractEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        // The event fires once per hand and for left clicks too; only the main hand's right click throws.
        if (event.getHand() != EquipmentSlot.HAND || (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)) return;

        Player player = event.getPlayer();
        // Only the main-hand item is checked, matching the HAND filter above.
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // SPLASH_POTION and LINGERING_POTION are thrown; a plain POTION is drunk and does not count.
        if (itemInHand != null && itemInHand.getType().name().endsWith("_POTION")) {
            // The clan check runs only after the item test, so ordinary clicks never build a
            // ClanPlayer.
            ClanPlayer clanPlayer = new ClanPlayer(player);

            // A thrower without a clan gets neither a count nor a debug message.
            if (!clanPlayer.isClanned()) return;

            Optional<ClanContract> contract = ContractManager.getActiveContract(
                    player.getUniqueId(),
                    ContractType.POTION_THROW
            );

            if (contract.isPresent()) {
                ClanContract activeContract = contract.get();

                // Progress rises before isCompleted is read, so the throw that reaches the target
                // triggers completion on the same click.
                activeContract.incrementProgress(1);

                // Contribution is keyed by the contract ID and by the player's clan player ID,
                // resolved from the UUID string.
                ContributionManager.incrementContribution(
                        activeContract.getContractId(),
                        ClanApi.getClanPlayerIdByUUID(player.getUniqueId().toString())
                );

                new Msg(player, "§e[Contracts] &7+1 potion throw")
                        .translateAlternateColorCodes()
                        .send();

                if (activeContract.isCompleted()) {
                    // Completion is recorded before the congratulations loop, so members are told
                    // only after the contract is marked complete.
                    ContractManager.completeContract(activeContract);

                    int clanId = activeContract.getClanId();

                    Clan clan = new Clan(clanId);

                    ArrayList<ClanPlayer> memberList = clan.getOnlineMemberList();

                    for (ClanPlayer clanMember : memberList) {
                        String playerUUID = clanMember.getPlayerUUID();
                        // Bukkit.getPlayer returns null for an offline member, who is then
                        // skipped. UUID.fromString throws if the stored UUID string is malformed.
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
                    player.sendMessage("§cDEBUG §8| §cThere is no active contract for throwing potions.");
            }
        }
    }
}
