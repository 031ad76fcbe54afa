/*
 * Static helpers: a formatter that turns seconds into text, a case-insensitive clan id lookup
 * against the clansystem_clans table, and a fetch of a player's skin texture value from the Mojang
 * session server. Failures in the two lookups are printed and turned into sentinel return values
 * instead of being thrown.
 */
package de.quanerio.clansystem.utils.functions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quanerio.clansystem.ClanSystem;

import java.io.InputStreamReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class ClanFunctions {
	
	/**
	 * Transform INT to a readable format
	 */
	public static String intToLeftOverString(int seconds){
		String time = "";
		
		int secondsVar = 1;
		int minutesVar = secondsVar*60;
		int hoursVar = minutesVar*60;
		int daysVar = hoursVar*24;
		
		
		int t = seconds;
		
		// Zero returns null. Any other input gets all four fields with a trailing space: 90061
		// gives "1d 1h 1m 1s ", and a negative value fails every branch and gives "0d 0h 0m 0s ".
		if(t!=0){
			if(t >= daysVar){
				int d = (t/daysVar);
				t = t % daysVar;
				time += d+"d ";
			}else{
				time += "0d ";
			}
			
			if(t >= hoursVar){
				int h = (t/hoursVar);
				t = t % hoursVar;
				time += h+"h ";
			}else{
				time += "0h ";
			}
			
			if(t >= minutesVar){
				int m = (t/minutesVar);
				t = t % minutesVar;
				time += m+"m ";
			}else{
				time += "0m ";
			}
			
			if(t >= secondsVar){
				time += t+"s ";
			}else{
				time += "0s ";
			}
		}else{
			time = null;
		}
		
		return time;
	}
	
	public static int getClanIdByClanName(String clanName) {
		if (ClanSystem.isDebugMode()) Bukkit.broadcastMessage("§cDEBUG §8| §7getClanIdByClanName(name)");
		// Returns -1 for a null name and 0 when no row matches or the query fails. Otherwise it
		// returns the id of the first matching row.
		int clanId = 0;
		if (clanName == null) return -1;
		
		try (PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection()
					.prepareStatement("SELECT id FROM clansystem_clans WHERE LOWER(name) = LOWER(?)")) {
			prepared.setString(1, clanName);
			ResultSet resultSet = prepared.executeQuery();
			if (resultSet.next()) {
				clanId = resultSet.getInt("id");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return clanId;
	}
	
	@SuppressWarnings("deprecation")
	public static String getSkullTextureValue(String uuid) {
		try {
			URL url = new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid);
			InputStreamReader reader = new InputStreamReader(url.openStream());
			// Reads the value of the first entry in the profile's properties array. A missing
			// field, a bad uuid or a network error ends in the catch block and yields null.
			JsonObject textureProperty = new JsonParser().parse(reader).getAsJsonObject().get("properties").getAsJsonArray().get(0).getAsJsonObject();
			String texture = textureProperty.get("value").getAsString();
			reader.close();
			return texture;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
