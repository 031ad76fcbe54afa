/*
 * Static helpers that run the clan contract lifecycle against SQL tables through ClanSystem's
 * shared database connection. A player's active contract is found through their clan. Completing a
 * contract first writes one reward row per contributor, then marks the contract COMPLETED and
 * saves it. A player later claims a reward by id: a money bonus scaled by their contribution is
 * paid from the config through Vault, the items of the reward's pack are handed out, and only then
 * is the row flagged claimed. Two read methods list a player's unclaimed, unexpired rewards, one
 * as chat text and one as pack items for an inventory view.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.manager;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.ClanContract;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPack;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPackItem;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;
import de.quanerio.clansystem.utils.messages.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ContractManager {

    /**
     * Resolves the player's clan, then returns the first active contract whose task type string
     * equals the enum constant's name, ignoring case. The result is empty when the player has no
     * clan or when no contract of that type matches.
     */
    public static Optional<ClanContract> getActiveContract(UUID playerId, ContractType type) {
        Clan clan = getClanByPlayer(playerId);

        if (clan == null) { return Optional.empty(); }
        return clan.getActiveContracts()
                .stream()
                .filter(contract -> contract.getTaskType().equalsIgnoreCase(type.name()))
                .findFirst();
    }

    /**
     * Rewards are generated before the status change and are read from the stored contribution
     * rows. If generation throws, the contract is neither marked COMPLETED nor saved.
     */
    public static void completeContract(ClanContract contract) {
        generateRewardsForContractCompletion(contract.getClanId(), contract.getContractId(), contract.getPackId());
        contract.setStatus("COMPLETED");
        saveContract(contract);
    }

    /**
     * Returns null for unregistered players and for players without a clan; getActiveContract
     * turns that null into Optional.empty.
     */
    private static Clan getClanByPlayer(UUID playerId) {
        ClanPlayer clanPlayer = new ClanPlayer(playerId);

        if (!clanPlayer.isRegistered()) {
            return null;
        }

        if (!clanPlayer.isClanned()) {
            return null;
        }

        return clanPlayer.getClan();
    }

    /**
     * Writes the status, the values, the dates and the task type back to the row matched by
     * contract id; the clan id is not part of the update. SQL errors are printed and swallowed, so
     * the caller gets no sign that the write failed.
     */
    public static void saveContract(ClanContract contract) {

        // Debug output is broadcast to every online player, not written to a log.
        if (ClanSystem.isDebugMode()) { Bukkit.broadcastMessage("§cDEBUG §8| §aSAVE CONTRACT: " + contract.getTaskDescription() + " ( #" + contract.getContractId() + " ) ( ClanID:" + contract.getClanId() + " )"); }

        try (final PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection().prepareStatement("UPDATE clansystem_contracts SET status = ?, target_value = ?, current_value = ?, assigned_at = ?, deadline = ?, task_type = ? WHERE contract_id = ?")) {

            preparedStatement.setString(1, contract.getStatus());
            preparedStatement.setInt(2, contract.getTargetValue());
            preparedStatement.setInt(3, contract.getCurrentValue());
            preparedStatement.setTimestamp(4, contract.getAssignedDate());
            preparedStatement.setTimestamp(5, contract.getDeadline());
            preparedStatement.setString(6, contract.getTaskType());
            preparedStatement.setInt(7, contract.getContractId());
            preparedStatement.executeUpdate();

            preparedStatement.close();

            if(ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7SAVED CONTRACT FOR clanId " + contract.getClanId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every member with a contribution row gets a reward row.
     */
    public static void generateRewardsForContractCompletion(int clanId, int contractId, int packId) {
        // Joins each contribution with its contract, so every row carries the target value that
        // the bonus percentage needs.
        String rewardQuery = """
        SELECT c.user_id, c.contribution_value, con.contract_id, con.target_value
        FROM clansystem_contract_contributions c
        INNER JOIN clansystem_contracts con ON c.contract_id = con.contract_id
        WHERE con.contract_id = ?
    """;
        String insertRewardQuery = """
        INSERT INTO clansystem_rewards (clan_id, uid, contract_id, base_reward, contribution_bonus, expiration, pack_id)
        VALUES (?, ?, ?, ?, ?, ?, ?)
    """;

        try {
            PreparedStatement rewardStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(rewardQuery);
            rewardStmt.setInt(1, contractId);
            ResultSet rs = rewardStmt.executeQuery();

            // One iteration runs per contribution row. A failed insert is rethrown unchecked,
            // which stops the loop and leaves the rows already inserted in place.
            while (rs.next()) {
                int memberId = rs.getInt("user_id");
                int contribution = rs.getInt("contribution_value");
                int targetValue = rs.getInt("target_value");

                // Every reward row carries the same fixed base value of 100.
                int baseReward = 100;
                // The bonus is the contribution as a whole percent of the target, truncated by the
                // int cast. 30 of 120 gives 25, and 1 of 3 gives 33.33, which becomes 33. Going
                // past the target gives more than 100: 150 of 100 gives 150.
                int contributionBonus = (int) ((double) contribution / targetValue * 100);

                if(ClanSystem.isDebugMode()) { Bukkit.broadcastMessage("[DEBUG] §7Bonus for: §6" + memberId + " §7value: §6" + contributionBonus); }

                try {
                    PreparedStatement insertStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(insertRewardQuery);
                    insertStmt.setInt(1, clanId);
                    insertStmt.setInt(2, memberId);
                    insertStmt.setInt(3, contractId);
                    insertStmt.setInt(4, baseReward);
                    insertStmt.setInt(5, contributionBonus);
                    // A reward can be claimed for one day after the contract completes;
                    // claimReward and both listing methods compare against this expiration.
                    insertStmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now().plusDays(1)));
                    insertStmt.setInt(7, packId);
                    insertStmt.executeUpdate();


                    insertStmt.close();
                }catch(SQLException e) {
                    throw new RuntimeException("Error generating rewards for contract completion", e);
                }

            }
            rewardStmt.close();

        } catch (SQLException e) {
            // Failures in the select itself are also rethrown unchecked with the same message.
            throw new RuntimeException("Error generating rewards for contract completion", e);
        }
    }

    /**
     * Looks the reward up by both the reward id and the player's uid, so a player can only claim
     * rows issued to them. A missing row, an already claimed reward and an expired reward are each
     * thrown as IllegalStateException with a message string, for the caller to catch.
     */
    public static void claimReward(ClanPlayer clanPlayer, Player player, int rewardId) throws SQLException {
        String rewardQuery = """
        SELECT base_reward, contribution_bonus, expiration, claimed, pack_id FROM clansystem_rewards WHERE reward_id = ? AND uid = ?""";
        String updateRewardQuery = """
        UPDATE clansystem_rewards SET claimed = TRUE, pack_id = ? WHERE reward_id = ?""";

        try (PreparedStatement rewardStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(rewardQuery)) {
            rewardStmt.setInt(1, rewardId);
            rewardStmt.setInt(2, clanPlayer.getUid());
            ResultSet rs = rewardStmt.executeQuery();

            if (rs.next()) {
                boolean claimed = rs.getBoolean("claimed");
                Timestamp expiration = rs.getTimestamp("expiration");

                if (claimed) {
                    throw new IllegalStateException("Belohnung wurde bereits abgeholt.");
                }

                // Compares against the local time now, the same clock the expiration was set from
                // when the reward was generated.
                if (LocalDateTime.now().isAfter(expiration.toLocalDateTime())) {
                    throw new IllegalStateException("Belohnung ist abgelaufen.");
                }

                // This percentage multiplies the money amounts in giveExtraReward.
                int contributionBonus = rs.getInt("contribution_bonus");
                int packId = rs.getInt("pack_id");

                // Übergebe die Spielerbelohnung
                givePlayerReward(player, contributionBonus, packId);

                // Belohnung als beansprucht markieren
                PreparedStatement updateStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(updateRewardQuery);
                // Payout happens before the row is flagged claimed, so if givePlayerReward throws,
                // the row stays unclaimed. The update writes back the same pack id it read.
                updateStmt.setInt(1, packId);
                updateStmt.setInt(2, rewardId);
                updateStmt.executeUpdate();

                updateStmt.close();

                rs.close();
                rewardStmt.close();
                System.out.println("Player" + player.getName() + " has collected a reward of pack id: " + packId);
            } else {
                rs.close();
                rewardStmt.close();
                throw new IllegalStateException("Belohnung nicht gefunden oder ungültig.");
            }
        }
    }


    /**
     * Pays the money bonus first, then loads the pack and gives its items. A missing pack only
     * skips the items; the money has already been paid by then.
     */
    private static void givePlayerReward(Player player, int contributionBonus, int packId) {
        if(ClanSystem.isDebugMode()) { System.out.println("Spieler " + player.getName() + " erhält PackID: " + packId + " als Belohnung."); }

        // Add Extra reward from contribute percent
        giveExtraReward(player, contributionBonus);

        try {
            ItemPack itemPack = ItemPack.loadFromDatabase(packId);

            if (itemPack == null) {
                System.out.println("ItemPack is null ID: " + packId);
                return;
            }

            List<ItemPackItem> items = itemPack.getItems();

            for(ItemPackItem item : items) {
                int amount = item.getAmount();
                Material material = item.getMaterial();
                int customModelData = item.getCustomModelData();
                String name = item.getName();
                // Display names are stored with '&' color codes, which are translated into
                // section-sign codes here.
                name = ChatColor.translateAlternateColorCodes('&', name);


                // Each pack item becomes one ItemStack of its stored amount. The custom model data
                // is set even when it is 0.
                ItemStack itemStack = new ItemStack(material, amount);
                ItemMeta itemMeta = itemStack.getItemMeta();
                itemMeta.setDisplayName(name);

                itemMeta.setCustomModelData(customModelData);
                itemStack.setItemMeta(itemMeta);
                // addItem returns any stacks that do not fit; those are dropped at the player's
                // location, so nothing is lost on a full inventory.
                player.getInventory().addItem(itemStack).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            }
        } catch (SQLException e) {
            // SQL errors from loading the pack are rethrown unchecked and leave claimReward before
            // the reward is flagged claimed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing unless rewards.activate is true in the extra-reward config and
     * rewards.contribution holds entries. Each entry is read as key:value. Only money keys count,
     * each adding its amount times the contribution percentage, and the sum is deposited only when
     * the provider is vault.
     */
    private static void giveExtraReward(Player player, int contributionBonus) {
        // Config lookups fall back to defaults: disabled, provider vault and no entry list.
        if(ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.activate", false)) {
                String cashProvider = ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.money.provider", "vault");
                ArrayList<String> extraRewards = ClanSystem.getContributionExtraRewardFileConfig().getOrElse("rewards.contribution", null);

                if(extraRewards == null || extraRewards.isEmpty()) {
                    return;
                }

                int endCashToGive = 0;

                for(String extraReward : extraRewards) {
                    // Splitting on ':' separates key and value, so an entry such as money: 10-20
                    // yields key money and value 10-20.
                    String[] split = extraReward.split(":");
                    String key = split[0].trim();
                    String value = split[1].trim();

                    if(ClanSystem.isDebugMode()) { Bukkit.broadcastMessage("RewardRAW: " + extraReward); }
                    int randomCash = -1;

                    if(key.equalsIgnoreCase("money")) {

                        // Überprüfen, ob der Geldanbieter aktiviert ist
                        if(!Bukkit.getPluginManager().isPluginEnabled(cashProvider)) {
                            // The return that follows, rather than a continue, means a disabled
                            // provider plugin cancels the whole payout, not just this entry.
                            new Msg(player, ":prefix: &c" + cashProvider + " is not enabled! Please enable it to receive money.").translateAlternateColorCodes().send();
                            return;
                        }

                        // Überprüfen, ob es eine Zufallszahl ist
                        if (value.contains("-")) {
                            // A value containing a dash is a range; 10-20 gives start 10 and end
                            // 20.
                            String[] rangeSplit = value.split("-");
                            int start = Integer.parseInt(rangeSplit[0].trim());
                            int end = Integer.parseInt(rangeSplit[1].trim());

                            // Vertauschen, falls der Startwert größer ist als der Endwert
                            if (start > end) {
                                // Reversed bounds such as 20-10 are swapped, so the argument to
                                // nextInt stays positive.
                                int temp = start;
                                start = end;
                                end = temp;
                            }

                            // nextInt(end - start + 1) returns 0 to end-start, so both bounds are
                            // included. For 10-20, nextInt(11) returns 0 to 10 and randomCash
                            // falls between 10 and 20.
                            randomCash = start + new Random().nextInt(end - start + 1);

                            if (ClanSystem.isDebugMode()) {
                                Bukkit.broadcastMessage("§cRandom Cash Range: §e" + start + " - " + end + "§c, §aGenerated: §e" + randomCash + "§a, §3Result ( §e" + contributionBonus + "% Contribute §3): §e" + randomCash * contributionBonus);
                            }
                        } else {
                            // Es ist ein fester Wert
                            randomCash = Integer.parseInt(value);
                        }

                        // Plus in den Gesamtbetrag
                        if(randomCash <= 0) {
                            // Zero or negative amounts add nothing and are skipped.
                            continue;
                        }

                        // The amount is scaled by the whole-number percentage, not by
                        // percentage/100: a draw of 14 with a bonus of 25 adds 350.
                        endCashToGive += randomCash * contributionBonus;
                    }
                }

                if(ClanSystem.isDebugMode()) { Bukkit.broadcastMessage("§4§lDEBUG §7| §7Charge cash: " + endCashToGive + " §7to §e" + player.getName()); }


                // The total is deposited in one call, only after the economy instance and the
                // player's account have been checked.
                if(cashProvider.equalsIgnoreCase("vault")) {
                    Economy econ = ClanSystem.getInstance().getEcon();
                    if (econ == null) {
                        new Msg(player, ":prefix: &cVault Economy provider is not available! Please check your Vault and Economy plugin configuration.").translateAlternateColorCodes().send();
                        if(ClanSystem.isDebugMode()) { Bukkit.broadcastMessage("§cDEBUG §8| §4✗ §cEconomy provider is null! Vault setup may have failed."); }
                        return;
                    }

                    if (!econ.hasAccount(player)) {
                        new Msg(player, ":prefix: &cYou do not have a Vault account! Please create one or enable the Vault plugin to receive the extra rewards.").translateAlternateColorCodes().send();
                        return;
                    }

                    // The int total is widened to double. On success the credited amount and the
                    // new balance are shown to the player, cut to whole numbers by intValue.
                    EconomyResponse economyResponse = econ.depositPlayer(player, endCashToGive);
                    if(economyResponse.transactionSuccess()) {
                        Double amount = economyResponse.amount;
                        Double balance = economyResponse.balance;

                        new Msg(player, ":prefix: &7You received &e%CASH% &7money. You now have &e%BALANCE% &7money.").translateAlternateColorCodes()
                                .replace("%CASH%", amount.intValue() + "")
                                .replace("%BALANCE%", balance.intValue() + "")
                                .send();
                    }else {
                        // A failed transaction is logged as CRITICAL with Vault's error message,
                        // and the player only sees a generic error notice.
                        new LogMessage(LogType.CRITICAL).setText("Error occured on giving money with vault: " + economyResponse.errorMessage).setClassName(ContractManager.class).send();
                        new Msg(player, ":prefix: &cAn error occured.").translateAlternateColorCodes().send();
                    }

                }

        }
    }

    /**
     * Builds one text block per unclaimed, unexpired reward of the uid: a header line, then one
     * line per pack item. The strings keep raw '&' color codes.
     */
    public static List<String> getAvailableRewards(int uid) throws RuntimeException {
        // The LEFT JOIN returns one row per pack item, or a single row with null item columns when
        // the pack has no items, so one reward can span several rows.
        String query = """
        SELECT r.reward_id, r.base_reward, r.contribution_bonus, r.expiration, r.claimed, r.pack_id,
               i.item_name, i.amount, i.custom_model_data
        FROM clansystem_rewards r
        LEFT JOIN clansystem_pack_items i
            ON r.pack_id = i.pack_id
        WHERE r.uid = ? AND r.claimed = FALSE AND r.expiration > ?
    """;
        List<String> rewards = new ArrayList<>();
        // Groups those rows by reward id; because this is a HashMap, the returned list follows no
        // set order.
        Map<Integer, StringBuilder> rewardItemsMap = new HashMap<>();

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, uid);
            stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                int rewardId = rs.getInt("reward_id");
                int baseReward = rs.getInt("base_reward");
                int contributionBonus = rs.getInt("contribution_bonus");
                int packId = rs.getInt("pack_id");
                Timestamp expiration = rs.getTimestamp("expiration");
                String itemName = rs.getString("item_name");
                int itemAmount = rs.getInt("amount");
                int customModelData = rs.getInt("custom_model_data");

                // Both %contribute_percent% placeholders take the bonus, so a bonus of 25 renders
                // as 25% and as 25x.
                String rewardDetails = "&7RewardID: &6%reward_id% &7- PackID: &6%pack_id% &7- Reward: &6Basic &7- Contribution (%): &6%contribute_percent%% &7(&6%contribute_percent%x&7) , Collect until: &6%collect_until%"
                        .replace("%reward_id%", String.valueOf(rewardId))
                        .replace("%reward_base%", String.valueOf(baseReward))
                        .replace("%contribute_percent%", String.valueOf(contributionBonus))
                        .replace("%collect_until%", expiration.toString())
                        .replace("%pack_id%", String.valueOf(packId));

                // putIfAbsent keeps the header built from a reward's first row; later rows of the
                // same reward only append item lines.
                rewardItemsMap.putIfAbsent(rewardId, new StringBuilder(rewardDetails));

                // Formatierung der Items hinzufügen
                if (itemName != null) {
                    // Item lines are added only for joined rows that have a name, which skips the
                    // null row of a pack without items.
                    String itemDetails = "&7Item: &6" + itemName + " &7x&6" + itemAmount + " &7(Model: &6" + customModelData + "&7)";
                    rewardItemsMap.get(rewardId).append("\n").append(itemDetails);
                }
            }

            rewards.addAll(rewardItemsMap.values().stream()
                    .map(StringBuilder::toString)
                    .toList());

            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException("Error fetching rewards", e);
        }

        return rewards;
    }

    /**
     * Lists the same unclaimed, unexpired rewards as getAvailableRewards, but with each reward's
     * items loaded through ItemPack. Each map key holds the reward id, the contribution percentage
     * and the expiration as text separated by semicolons, such as 12;25; followed by the GMT
     * expiration string, so callers split on ';' to get them back.
     */
    public static HashMap<String, List<ItemPackItem>> getAvailableRewardsForInventory(int uid) throws RuntimeException {
        String query = """
        SELECT pack_id, reward_id, contribution_bonus, expiration
        FROM clansystem_rewards
        WHERE uid = ? AND claimed = FALSE AND expiration > ?
    """;
        HashMap<String, List<ItemPackItem>> rewardMap = new HashMap<>();

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, uid);
            stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                int packId = rs.getInt("pack_id");
                int rewardId = rs.getInt("reward_id");
                int contributionBonus = rs.getInt("contribution_bonus");
                Timestamp claimUntil = rs.getTimestamp("expiration");

                // A reward whose pack no longer exists makes loadFromDatabase return null; it is
                // listed with no items, as claiming it still pays the extra money.
                ItemPack itemPack = ItemPack.loadFromDatabase(packId);
                List<ItemPackItem> items = itemPack == null ? new ArrayList<>() : itemPack.getItems();

                // Keys are unique per reward id, so put never overwrites another reward. The
                // expiration part is rendered in GMT, not local time.
                rewardMap.put(rewardId + ";" + contributionBonus + ";" + claimUntil.toGMTString(), items);
            }

            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // SQL errors are printed, then rethrown unchecked, so callers never receive a partly
            // filled map.
            throw new RuntimeException("Error fetching rewards", e);
        }

        return rewardMap;
    }
}
