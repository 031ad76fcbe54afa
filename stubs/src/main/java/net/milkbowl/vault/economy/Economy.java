// Stand-in for Vault's economy API, written for this project; not the real library.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** The economy service an economy plug-in registers with the services manager. */
public interface Economy {

    boolean hasAccount(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
