// Stand-in for PlaceholderAPI, written for this project; not the real library.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

/**
 * A set of placeholders "%identifier_params%". {@link #register()} makes it known to
 * {@link PlaceholderAPI}; a request goes to {@link #onRequest}, which hands online players on to
 * {@link #onPlaceholderRequest}.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** Registers the expansion; false if one with the same identifier is already registered. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }

    /** The value for the params, or null when the expansion does not know them. */
    public String onRequest(OfflinePlayer player, String params) {
        // A player that has quit still reaches onPlaceholderRequest here, because it is still a
        // Player; PlaceholderAPI itself passes null for offline players.
        return onPlaceholderRequest(player instanceof Player ? (Player) player : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
