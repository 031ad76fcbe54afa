/*
 * Opens a paged inventory listing the members of the sender's clan. It refuses clanless senders,
 * plays a chest-open sound, and then shows the first page.
 */
package de.quanerio.clansystem.commands.clan.subcommands;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.ClanCommand;
import de.quanerio.clansystem.commands.clan.interfaces.ClanSubCommand;
import de.quanerio.clansystem.commands.clan.subcommands.gui.clan_members.ClanMembersScrollInventory;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.api.clan.ClanPlayer;
import de.quanerio.clansystem.utils.language.LanguagePath;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SubClanMembers implements ClanSubCommand {

    @Override
    public void onSubCommand(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args, ClanPlayer clanPlayer) {

        // The cast assumes a player sender, who is needed both to play the sound and to own the
        // inventory.
        Player player = (Player) sender;

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7SELF CLAN STATS");
            Bukkit.broadcastMessage("isClanned: " + clanPlayer.isClanned());
        }

        // The condition passed to check is the requirement, so clanless players stop here before
        // getClan is used.
        if (ClanCommand.check(sender, clanPlayer.isClanned(), LanguagePath.COMMANDS_CLAN_CREATE_FAILURE_NO_CLAN)) {
            return;
        }

        Clan playerClan = clanPlayer.getClan();

        ArrayList<ClanPlayer> memberList = playerClan.getMemberList();

        if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7Inventory MembersInventory");

        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 3.0f, 3.0f);

        ClanMembersScrollInventory clanMembersInventory = new ClanMembersScrollInventory(player, memberList);
        // Pages are numbered from 0, so this opens the first page of the member list.
        clanMembersInventory.openPage(0);
    }

}
