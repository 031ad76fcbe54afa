/*
 * Implements the in-game clan command, registered under a configurable name with "clan" as the
 * fallback. execute first checks the database connection and the base permission, builds the usage
 * text from the command config, and then picks one branch by the first argument,
 * case-insensitively. Most branches turn the sender into a ClanPlayer, check clan membership and
 * rank tier, and either hand off to a sub-command object or do the work here. The two check
 * overloads are the shared guard: they send a message and return true when the caller must stop.
 * The contract listing reads active contracts for one clan and, for each, its contributions.
 */
package de.quanerio.clansystem.commands.clan;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanAlliance;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanAllianceInviteResponse;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanConfigs;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanCreate;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanInvite;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanInviteResponse;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanKick;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanMembers;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanStats;
import de.quanerio.clansystem.commands.clan.subcommands.admin.SubClanAdminCmd;
import de.quanerio.clansystem.commands.clan.subcommands.gui.main.ClanMainInventory;
import de.quanerio.clansystem.commands.clan.subcommands.savei.SubClanRecoverInventory;
import de.quanerio.clansystem.commands.clan.subcommands.savei.SubClanSaveInventory;
import de.quanerio.clansystem.commands.enums.Commands;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPack;
import de.quanerio.clansystem.utils.api.clan.contracts.item.packs.ItemPackItem;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.api.listeners.ClanDeleteEvent;
import de.quanerio.clansystem.utils.api.listeners.PlayerClanLeaveEvent;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.language.LanguagePath;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;
import de.quanerio.clansystem.utils.messages.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Bukkit Command subclass rather than a CommandExecutor, so the description, permission, aliases
 * and permission message are set on the command object itself in the constructor.
 */
public class ClanCommand extends Command {

    public ClanCommand() {
        // The name passed to super must be resolved before anything else runs, so a missing
        // configured name falls back to "clan" and the command can still be registered.
        super(Commands.CLAN.getCommand() != null ? Commands.CLAN.getCommand() : "clan");

        FileConfig commandFileConfig = ClanSystem.getCommandFileConfig();

        // With no command config, the constructor stops here, and the description, permission,
        // aliases and permission message keep their Command defaults.
        if(commandFileConfig == null) {
            new LogMessage(LogType.CRITICAL).setClassName(ClanCommand.class).setText("Failed to load command configuration.").send();
            return;
        }

        Commands clan = Commands.CLAN;

        setDescription(clan.getDescription() != null ? clan.getDescription() : "Failed to load command configuration");
        setPermission(clan.getPermission());
        setAliases(clan.getAliases());
        setPermissionMessage(LanguagePath.COMMANDS_CLAN_NO_PERMISSION.getText());
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        // The database check comes first because nearly every branch below builds a ClanPlayer or
        // Clan and reads from the database.
        if(check(sender, ClanSystem.getDatabaseManager().isConnected(), LanguagePath.GENERAL_DATABASE_NOT_CONNECTED)) return true;

        boolean hasClanPermission;

        // A command with no permission set is open to every sender; otherwise the configured node
        // decides.
        if(getPermission() == null) {
            hasClanPermission = true;
        } else {
            hasClanPermission = sender.hasPermission(Objects.requireNonNull(getPermission()));
        }

        if(check(sender, hasClanPermission, LanguagePath.COMMANDS_CLAN_NO_PERMISSION)) return true;

        // The create and admin nodes are resolved from the config on every call, so a config
        // reload takes effect without re-registering; the second argument of getOrElse is the node
        // used when the key is absent.
        boolean hasCreateClanPermission = sender.hasPermission(
                ClanSystem.getCommandFileConfig()
                        .getOrElse("commands.clan.sub_permissions.create", "system.commands.clan.create")
        );

        boolean hasAdminClanPermission = sender.hasPermission(
                ClanSystem.getCommandFileConfig()
                        .getOrElse("commands.clan.sub_permissions.admin", "system.commands.clan.admin")
        );

        // The usage text is a list of lines in the config, joined with newlines. For example,
        // ["a","b"] becomes "a\nb\n", and the substring below cuts the last character to give
        // "a\nb".
        ArrayList<String> usageArrayText = ClanSystem.getCommandFileConfig().getOrElse("commands.clan.usage", null);

        StringBuilder usageTextBuilder = new StringBuilder();

        usageArrayText.forEach(usageText -> usageTextBuilder.append(usageText).append("\n"));

        String usageText = usageTextBuilder.substring(0, usageTextBuilder.length()-1);

        // A bare command with no sub-command only shows the usage text and still counts as
        // handled.
        if (args.length < 1) {
            new Msg(sender, usageText).translateAlternateColorCodes().send();
            return true;
        }

        String subCommand = args[0];

        if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7CMD: "+subCommand);

        // accept and deny need a second argument; with only one argument they match no branch and
        // end in the usage text. Like most branches below, this one casts the sender to Player, so
        // it expects a player sender.
        if(args.length > 1 && (subCommand.equalsIgnoreCase("accept") || subCommand.equalsIgnoreCase("deny"))) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            // A player invite only goes to a player without a clan, so it is answered before the
            // clan and rank checks, which are for the alliance answer of a clan admin.
            if(ClanSystem.getClanInviteManager().getInvites().containsKey(clanPlayer.getPlayerName())) {
                new SubClanInviteResponse().onSubCommand(sender, commandLabel, args, clanPlayer);
                return true;
            }

            // The remaining path answers an alliance invite on behalf of the player's clan, so it
            // needs a clan and at least admin tier.
            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
                new Msg(sender, ":prefix: &7You need clan admin rank to handle this command.").translateAlternateColorCodes().send();
                return true;
            }

            // Alliance invites are keyed by clan id, while player invites above are keyed by
            // player name.
            if(ClanSystem.getClanAllianceInviteManager().getInvites().containsKey(clanPlayer.getClanId())) {

                new SubClanAllianceInviteResponse().onSubCommand(sender, commandLabel, args, clanPlayer);

            } else {
                new Msg(sender, ":prefix: &cYou got nothing to do here.").translateAlternateColorCodes().send();
            }
            return true;
        }

        // create also needs a second argument. "/clan create" alone skips this branch, matches
        // nothing else and gets the usage text.
        if(args.length > 1 && subCommand.equalsIgnoreCase("create")) {
            if(check(sender, hasCreateClanPermission, LanguagePath.COMMANDS_CLAN_CREATE_NO_PERMISSION)) return true;

            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            new SubClanCreate().onSubCommand(sender, commandLabel, args, clanPlayer);

            return true;

        } else if(subCommand.equalsIgnoreCase("admin")) {
            // The admin branch reuses the general no-permission text, and the admin sub-command
            // gets the raw arguments with no ClanPlayer, since an admin need not be in a clan.
            if(check(sender, hasAdminClanPermission, LanguagePath.COMMANDS_CLAN_NO_PERMISSION)) return true;

            new SubClanAdminCmd().onSubAdminCommand(sender, commandLabel, args);

            return true;

        } else if(subCommand.equalsIgnoreCase("invite")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            // invite and kick share the same guard pair: membership first, because getClanRank is
            // only meaningful for a clanned player, then at least moderator tier.
            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.MODERATOR.getRankTier()) {
                new Msg(sender, ":prefix: &7You need clan moderator rank to handle this command.").translateAlternateColorCodes().send();
                return true;
            }

            new SubClanInvite().onSubCommand(sender, commandLabel, args, clanPlayer);

            return true;
        } else if(subCommand.equalsIgnoreCase("kick")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.MODERATOR.getRankTier()) {
                new Msg(sender, ":prefix: &7You need clan moderator rank to handle this command.").translateAlternateColorCodes().send();
                return true;
            }

            new SubClanKick().onSubCommand(sender, commandLabel, args, clanPlayer);

            return true;
        } else if(subCommand.equalsIgnoreCase("delete")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            int uid = clanPlayer.getUid();

            if(ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7UID: "+uid);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            // Only the owner tier can delete. The message names the required role, and the
            // rejection sound plays at the player's own position.
            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.OWNER.getRankTier()) {

                new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
                        .replace("%role%", ClanMemberRank.OWNER.name())
                        .translateAlternateColorCodes().send();

                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                return true;
            }

            Clan clan = clanPlayer.getClan();

            // The member limit defaults to 1 when the config has no value. With the default, a
            // clan of 1 (the owner alone) can be deleted, and a clan of 3 is refused because 3 >
            // 1.
            int maxMembersForDeletion = (int) ConfigPath.DEFAULTS_CLAN_DELETE_MAX_MEMBERS_FOR_DELETION.getOrElse(1);
            int clanMemberCount = clan.getClanMemberCount();

            if(clanMemberCount > maxMembersForDeletion) {
                new Msg(sender, LanguagePath.COMMANDS_CLAN_DELETE_FAILURE_MAX_MEMBERS_TO_DELETE)
                        .replace("%max_member_count_config%", String.valueOf(maxMembersForDeletion))
                        .translateAlternateColorCodes().send();
                return true;
            }

            // The delete event is fired before the clan is removed. The success message reads the
            // name from the Clan object already in memory after deleteClan has run.
            Bukkit.getPluginManager().callEvent(new ClanDeleteEvent());
            clan.deleteClan();

            new Msg(sender, LanguagePath.COMMANDS_CLAN_DELETE_SUCCESS_DELETED)
                    .replace("%clan_name%", clan.getClanName())
                    .translateAlternateColorCodes().send();
            return true;

        } else if(subCommand.equalsIgnoreCase("base")) {

            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            Clan clan = clanPlayer.getClan();

            // A clan can turn off base teleport for ordinary members; admins and higher still pass
            // when it is off.
            if(!clan.isAllowBaseTeleport()) {
                if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {

                    new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
                            .replace("%role%", ClanMemberRank.MODERATOR.name())
                            .translateAlternateColorCodes().send();

                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                    return true;
                }
            }

            Location baseLocation = clan.getBaseLocation();

            if(baseLocation == null) {
                new Msg(player, ":prefix: &cThe clan &6%clan_name% &chas no base.")
                        .replace("%clan_name%", clan.getClanName())
                        .translateAlternateColorCodes().send();
                return true;
            }

            // The delay defaults to 3 seconds. The scheduler counts in server ticks, 20 per
            // second, so 3 seconds becomes 3 * 20 = 60 ticks.
            int teleportSeconds = (int) ConfigPath.DEFAULTS_CLAN_BASE_COMMAND_TELEPORT_SECONDS.getOrElse(3);
            String skipTeleportSecondsPermissions = "system.commands.base.fasttp";

            // Holders of this hard-coded node are teleported at once, with no delay and no
            // movement check.
            if(player.hasPermission(skipTeleportSecondsPermissions)) {
                teleportPlayerToClanBaseAndSendMessage(player, baseLocation);
                return true;
            }

            new Msg(player, ":prefix: &7Please do not move, you will be teleported in &6%teleport_seconds% seconds&7.")
                    .replace("%teleport_seconds%", teleportSeconds + "")
                    .translateAlternateColorCodes().send();

            // Only the block the player stands in is compared later, so turning the head or
            // shifting inside the same block does not cancel the teleport.
            Location oldPlayerLocation = player.getLocation();

            // The base location is captured now, so a setbase run during the wait does not change
            // where this pending teleport goes.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(ClanSystem.getInstance(), () -> {
                if(player.getLocation().getBlock().equals(oldPlayerLocation.getBlock())) {
                    teleportPlayerToClanBaseAndSendMessage(player, baseLocation);
                } else {
                    new Msg(player, ":prefix: &cYou have moved, the teleport was canceled")
                            .translateAlternateColorCodes().send();
                }
            }, teleportSeconds * 20L);

            return true;
        } else if(subCommand.equalsIgnoreCase("leave") || subCommand.equalsIgnoreCase("verlassen")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            Clan clan = clanPlayer.getClan();

            int uid = clanPlayer.getUid();
            int ownerUid = clan.getOwnerUid();

            // The owner cannot leave, because the clan would be left without its owner; deleting
            // the clan is the separate path for that.
            if(uid == ownerUid) {
                new Msg(player, LanguagePath.COMMANDS_CLAN_LEAVE_FAILURE_LEADER).translateAlternateColorCodes().send();
                return true;
            }

            // The player is removed before the leave event fires, so listeners see the membership
            // already changed.
            clan.removeUserFromClan(player.getUniqueId());
            Bukkit.getPluginManager().callEvent(new PlayerClanLeaveEvent());

            new Msg(player, LanguagePath.COMMANDS_CLAN_LEAVE_SUCCESS_LEFT).translateAlternateColorCodes().send();
            return true;
        } else if(subCommand.equalsIgnoreCase("alliance") || subCommand.equalsIgnoreCase("friede")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {
                new Msg(sender, ":prefix: &7You need clan admin rank to handle this command.").translateAlternateColorCodes().send();
                return true;
            }

            new SubClanAlliance().onSubCommand(sender, commandLabel, args, clanPlayer);

            return true;
        } else if(ClanSystem.isDebugMode() && (subCommand.equalsIgnoreCase("contract") || subCommand.equalsIgnoreCase("auftrag"))) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            Clan clan = clanPlayer.getClan();

            // Initialisierung der Verträge für diesen Clan (falls notwendig)
            ClanSystem.getContributionManager().createInitialContractsForClan(clan.getClanId());

            // Clan ID des Spielers abrufen
            int clanId = clan.getClanId();

            // Feedback an den Spieler
            if (sender instanceof Player) {
                // player is the same object as sender cast above, so the message reaches the
                // sender.
                player.sendMessage("Show contracts for clan: " + clan.getClanName());
            }

            // Vertrag-Infos an den Sender ausgeben
            showClanContracts(sender, clanId);

            return true;

        } else if(subCommand.equalsIgnoreCase("setbase")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

            Clan clan = clanPlayer.getClan();

            // Setting the base needs admin tier, whether or not the clan allows base teleport for
            // members.
            if(clanPlayer.getClanRank().getRankTier() < ClanMemberRank.ADMIN.getRankTier()) {

                new Msg(player, LanguagePath.COMMANDS_CLAN_MISSING_CLAN_GROUP_TEXT)
                        .replace("%role%", ClanMemberRank.ADMIN.name())
                        .translateAlternateColorCodes().send();

                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 3, 3);
                return true;
            }

            Location playerLocation = player.getLocation();

            // The base is stored as a new Location built from the player's world, coordinates, yaw
            // and pitch, so the teleport later restores the facing direction as well.
            Location newLoc = new Location(player.getWorld(), playerLocation.getX(), playerLocation.getY(), playerLocation.getZ(), playerLocation.getYaw(), playerLocation.getPitch());

            clan.updateClanBase(newLoc);

            new Msg(player, LanguagePath.COMMANDS_CLAN_BASE_SET_SUCCESS_TEXT).translateAlternateColorCodes().send();

            return true;

        } else if(subCommand.equalsIgnoreCase("stats")) {

            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            // stats and members pass the ClanPlayer without a membership check here, so any clan
            // check is left to the sub-command.
            new SubClanStats().onSubCommand(sender, commandLabel, args, clanPlayer);
            return true;
        } else if(subCommand.equalsIgnoreCase("members") || subCommand.equalsIgnoreCase("member")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            new SubClanMembers().onSubCommand(sender, commandLabel, args, clanPlayer);

            return true;
        } else if(subCommand.equalsIgnoreCase("rewards")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            try {
                // Rewards are looked up by the player's uid, not by clan, so each player sees only
                // their own.
                List<String> rewards = ContractManager.getAvailableRewards(clanPlayer.getUid());

                // An empty list ends in the "nothing" message below; a thrown exception gets its
                // own error message.
                if(rewards.size() > 0) {
                    new Msg(player, LanguagePath.COMMANDS_CLAN_REWARDS_SUCCESS_LABEL_TEXT).translateAlternateColorCodes().send();
                    for (String reward : rewards) {
                        new Msg(player, "&7- " + reward).translateAlternateColorCodes().send();
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                new Msg(player, ":prefix: &cError when loading the rewards: " + e.getMessage()).translateAlternateColorCodes().send();
                return true;
            }

            new Msg(player, LanguagePath.COMMANDS_CLAN_REWARDS_FAILURE_NOTHING_TEXT).translateAlternateColorCodes().send();
            return true;
        } else if(subCommand.equalsIgnoreCase("claim")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            // claim needs exactly one argument after the sub-command. "/clan claim" and "/clan
            // claim 4 x" both get the usage hint.
            if (args.length != 2) {
                new Msg(player, ":prefix: &7Please use /clan claim <RewardID>").translateAlternateColorCodes().send();
                return true;
            }
            try {
                // A non-numeric id throws NumberFormatException, which the general catch below
                // reports with its message, just like a failure inside claimReward.
                int rewardId = Integer.parseInt(args[1]); // Hole dir die Reward-ID
                ContractManager.claimReward(clanPlayer, player, rewardId); // Versuche, den Reward zu beanspruchen
                // The success message is only reached when claimReward returns without throwing.
                new Msg(player, ":prefix: &7Reward successfully collected!").translateAlternateColorCodes().send();
            } catch (Exception e) {
                new Msg(player, ":prefix: &cError when collecting the reward: " + e.getMessage()).translateAlternateColorCodes().send();
            }

            return true;
        } else if(subCommand.equalsIgnoreCase("dev2")) {
            try {
                // Always loads pack 1 and writes only to the server console; the command sender
                // gets no output.
                int packId = 1;
                ItemPack itemPack = ItemPack.loadFromDatabase(packId);

                if (itemPack != null) {
                    System.out.println("Loaded Reward ItemPack: " + itemPack.getName());
                    for (ItemPackItem item : itemPack.getItems()) {
                        // Erstelle aus den Daten ein ItemStack und setze die Daten
                        ItemStack itemStack = new ItemStack(item.getMaterial(), item.getAmount());
                        ItemMeta itemMeta = itemStack.getItemMeta();
                        if (item.getName() != null && !item.getName().equalsIgnoreCase("")) {
                            itemMeta.setDisplayName(item.getName());
                        }
                        // Falls Damage gesetzt sein sollte → als CustomModelData nutzen
                        if(item.getSubId() != 0) {
                            itemMeta.setCustomModelData(item.getSubId());
                        }
                        if (item.getCustomModelData() != 0) { // Vorausgesetzt, ein 0-Wert bedeutet nicht gesetzt
                            itemMeta.setCustomModelData(item.getCustomModelData());
                        }
                        itemStack.setItemMeta(itemMeta);
                        // Item-Daten in der Konsole ausgeben
                        System.out.println(item.getAmount() + "x " + item.getMaterial() + " ( :" + item.getSubId() + " ) - " + item.getName() + " (CustomModelData: " + item.getCustomModelData() + ")");
                    }
                } else {
                    System.out.println("ItemPack not found.");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return true;
        } else if(subCommand.equalsIgnoreCase("gui")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            // gui, saveinventory and recoverinventory check fixed permission nodes that are not
            // read from the config, and reuse the command's permission message when refused.
            if(player.hasPermission("system.clan.gui.main")) {
                new ClanMainInventory().onSubCommand(sender, commandLabel, args, clanPlayer);
            } else {
                new Msg(sender, getPermissionMessage()).translateAlternateColorCodes().send();
            }

            return true;
        } else if(subCommand.equalsIgnoreCase("saveinventory") || subCommand.equalsIgnoreCase("si")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(player.hasPermission("system.commands.save_inventory")) {
                new SubClanSaveInventory().onSubCommand(sender, commandLabel, args, clanPlayer);
            } else {
                new Msg(sender, getPermissionMessage()).translateAlternateColorCodes().send();
            }

            return true;
        } else if(subCommand.equalsIgnoreCase("recoverinventory") || subCommand.equalsIgnoreCase("ri")) {
            Player player = (Player) sender;

            ClanPlayer clanPlayer = new ClanPlayer(player);

            if(player.hasPermission("system.commands.recover_inventory")) {
                new SubClanRecoverInventory().onSubCommand(sender, commandLabel, args, clanPlayer);
            } else {
                new Msg(sender, getPermissionMessage()).translateAlternateColorCodes().send();
            }

            return true;
        } else if(subCommand.equalsIgnoreCase("config")) {

            // The config-reload node is read from the command config with a fixed default, like
            // the create and admin nodes above.
            boolean hasConfigsPermission = sender.hasPermission(
                    ClanSystem.getCommandFileConfig()
                            .getOrElse("commands.clan.sub_permissions.reload.config", "system.commands.clan.reload.config")
            );

            if(!hasConfigsPermission) {
                new Msg(sender, getPermissionMessage()).translateAlternateColorCodes().send();
                return true;
            }

            // The config sub-command gets null instead of a ClanPlayer, so this branch works for
            // non-player senders such as the console.
            new SubClanConfigs().onSubCommand(sender, commandLabel, args, null);

            return true;
        }

        // These debug-only sub-commands are reached only when no branch above matched. Their
        // output is broadcast to every online player.
        if(ClanSystem.isDebugMode()) {
            if(subCommand.equalsIgnoreCase("print-invites")) {

                Bukkit.broadcastMessage("§cDEBUG §8| §7"+"DUMPING");

                ClanSystem.getClanInviteManager().printInvites();

                Bukkit.broadcastMessage("§cDEBUG §8| §A"+"DONE");

                return true;
            } else if(subCommand.equalsIgnoreCase("dev3")) {

                Bukkit.broadcastMessage("§cDEBUG §8| §7"+"DEV3");

                Player player = (Player) sender;

                ClanPlayer clanPlayer = new ClanPlayer(player);

                if(check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) return true;

                Clan clan = clanPlayer.getClan();

                // Lists the allies of the sender's own clan, one broadcast line per allied clan.
                List<Clan> allAlliedClans = clan.getAllAlliedClans();

                for (Clan allAlliedClan : allAlliedClans) {

                    Bukkit.broadcastMessage("§cDEBUG §8| §7"+"Ally: "+allAlliedClan.getClanName());
                }

                return true;
            } else if(subCommand.equalsIgnoreCase("cache-dump")) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7"+"DUMPING");

                ClanSystem.getClanCacheManager().dumpCache();

                Bukkit.broadcastMessage("§cDEBUG §8| §A"+"DONE");

                return true;
            }
        }

        // Any unmatched sub-command ends here. This is the only place execute returns false; every
        // other path returns true.
        new Msg(sender, usageText).translateAlternateColorCodes().send();

        return false;
    }

    /**
     * Shared by the delayed and the immediate base teleport. The sound plays at the base location,
     * where the player now is.
     */
    private static void teleportPlayerToClanBaseAndSendMessage(Player player, Location baseLocation) {
        player.teleport(baseLocation);
        player.playSound(baseLocation, Sound.ENTITY_PLAYER_TELEPORT, 3, 3);
        new Msg(player, LanguagePath.COMMANDS_CLAN_BASE_HOME_SUCCESS_TEXT).translateAlternateColorCodes().send();
    }

    /**
     * This is a general guard. It sends the language entry and
     * returns true when the condition is false, and callers then stop.
     */
    public static boolean check(@NotNull CommandSender sender, boolean condition, LanguagePath languagePath) {
        if (!condition) {
            new Msg(sender, languagePath).translateAlternateColorCodes().send();
            return true;
        }
        return false;
    }

    /**
     * Same stop-on-false contract as the overload above, for raw message text instead of a
     * language entry.
     */
    public static boolean check(@NotNull CommandSender sender, boolean condition, String message) {
        if (!condition) {
            new Msg(sender, message).translateAlternateColorCodes().send();
            return true;
        }
        return false;
    }

    /**
     * Runs only from the debug contract branch, after the initial contracts for the clan have been
     * created if needed.
     */
    private void showClanContracts(CommandSender sender, int clanId) {
        // SQL Abfrage, um alle aktiven Verträge des Clans zu erhalten
        // Only rows with status 'active' are listed. The clan id is bound as a parameter.
        String query = "SELECT * FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
        // The statement, and with it its result set, is closed on every path, errors included.
        try (PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query)) {
            // Binding the id as a parameter keeps the SQL text fixed for every clan.
            stmt.setInt(1, clanId);

            ResultSet rs = stmt.executeQuery();
            // The first next() both tests for an empty result and moves to the first row. The
            // do-while below then starts on that row, so it is not skipped.
            if (!rs.next()) {
                sender.sendMessage("No active contracts found for clan " + clanId + ".");
                rs.close();
                stmt.close();
                return;
            }

            do {
                // Vertragsinformationen aus dem ResultSet holen
                int contractId = rs.getInt("contract_id");
                String taskType = rs.getString("task_type");
                int targetValue = rs.getInt("target_value");
                int currentValue = rs.getInt("current_value");
                // The deadline timestamp is shown as plain toString text, with no formatting.
                String deadline = rs.getTimestamp("deadline").toString();

                ContractType contractType = ContractType.fromString(taskType); // Hol dir den Typ aus der DB

                // A task type that ContractType cannot map is skipped. In a do-while, continue
                // jumps to the while condition, so the loop goes on with the next row and does not
                // stop.
                if (contractType == null) {
                    if(ClanSystem.isDebugMode()) Bukkit.getConsoleSender().sendMessage("§cError: Unknown contract type: " + taskType);
                    continue;
                }

                // Information zu Vertrag auf Spielernachricht ausgeben
                sender.sendMessage("§7Contract ID: §6" + contractId);
                sender.sendMessage("§7Type: §6" + contractType.getDisplayName());
                sender.sendMessage("§7Job: §6" + contractType.getDescription());
                sender.sendMessage("§7Goal: §6" + targetValue);
                sender.sendMessage("§7Progress: §6" + currentValue + " / " + targetValue);
                sender.sendMessage("§7Deadline: §6" + deadline);

                // Hole dir die Beiträge der Spieler zu diesem Vertrag
                showContractParticipants(sender, contractId);

            } while (rs.next());

            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // A database error is wrapped unchecked, so it propagates out of execute instead of
            // being reported to the sender.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists every contribution row for one contract. The header is sent only when at least one row
     * exists, otherwise a single "no participants" line is shown.
     */
    private void showContractParticipants(CommandSender sender, int contractId) {
        // SQL Abfrage, um alle Spieler zu holen, die Beiträge zu diesem Vertrag geleistet haben
        String query = "SELECT * FROM clansystem_contract_contributions WHERE contract_id = ?";
        try (PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query)) {
            stmt.setInt(1, contractId);

            ResultSet rs = stmt.executeQuery();
            // Same pattern as the contract listing: the first next() tests for emptiness, and the
            // do-while then consumes rows starting from that first one.
            if (!rs.next()) {
                sender.sendMessage("  §cNo participants for this contract.");
                rs.close();
                stmt.close();
                return;
            }

            // Anzeige der Spieler und deren Beiträge
            sender.sendMessage("  §7Participants and contributions:");
            do {
                int userId = rs.getInt("user_id");
                int contributionValue = rs.getInt("contribution_value");
                // Players are shown by their numeric user id, not by name, because only the
                // contribution table is read here.
                sender.sendMessage("    §6Player ID: " + userId + " has contributed " + contributionValue + ".");
            } while (rs.next());

            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // Wrapped unchecked in the same way as in the contract listing, so the error ends the
            // whole contract display.
            throw new RuntimeException(e);
        }
    }
}
