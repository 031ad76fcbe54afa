package de.quanerio.clansystem.utils.api.clan;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanPlayer {

    private final Logger logger = LoggerFactory.getLogger(ClanPlayer.class);

    private int uid = -1;
    private int invitedClanMembers = 0;
    private String playerName = null;
    private String playerUUID = null;
    private Timestamp updatedAt = null;
    private Timestamp createdAt = null;
    private String invitedByUUID = null;
    private int clanId = -1;
    private ClanMemberRank clanRank;

    private Clan clan = null;

    /**
     * This is the only constructor that starts clanRank at NO_CLAN before loading; it looks the
     * row up by the player's UUID.
     */
    public ClanPlayer(Player player) {
        this.playerUUID = player.getUniqueId().toString();
        this.playerName = player.getName();
        this.clanRank = ClanMemberRank.NO_CLAN;
        loadClanPlayerData(player.getUniqueId());
        if(ClanSystem.isDebugMode())
        Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer(Player) | "+player.getName());
    }

    /**
     * The uid must be 0 or greater, otherwise the loader throws a NullPointerException.
     */
    public ClanPlayer(int uid) {
        this.uid = uid;
        loadClanPlayerDataByUid();
        if(ClanSystem.isDebugMode())
        Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer(UUID) | "+uid);
    }

    /**
     * Looks the row up by UUID; uuid.toString() throws if uuid is null.
     */
    public ClanPlayer(UUID uuid) {
        this.playerUUID = uuid.toString();
        loadClanPlayerDataByPlayerUUID();
        if(ClanSystem.isDebugMode())
        Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer(UUID) | "+uuid);
    }

    /**
     * Looks the row up by name; a null name makes the loader throw a NullPointerException.
     */
    public ClanPlayer(String name) {
        this.playerName = name;
        loadClanPlayerDataByPlayerName();
        if(ClanSystem.isDebugMode())
        Bukkit.broadcastMessage("§cDEBUG §8| §7ClanPlayer(NAME) | "+name);
    }

    /**
     * Returns whether the player belongs to a clan, based on the loaded properties.
     */
    public boolean isClanned() {
        // Values of 0 or less mean no clan, matching the -1 that leaveClan writes.
        return clanId > 0;
    }

    /**
     * Loading all the player data from the database to the object.
     */
    private void loadClanPlayerData() throws NullPointerException {
        // Either identifier is enough; when both are set the UUID lookup below takes precedence
        // over the name.
        if(playerName == null && playerUUID == null)
            throw new NullPointerException("[ClanSystem] UUID or PlayerName is required to get ClanPlayer data.");

        //Grabing the invited members count
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT count(*) as invitedMembersCount FROM clansystem_players WHERE invitedByUUID = ?");
            preparedStatement.setString(1, playerUUID);

            ResultSet rs = preparedStatement.executeQuery();
            // A COUNT query always returns one row, so this holds 0 when nobody was invited by
            // this UUID.
            if(rs.next())
                invitedClanMembers = rs.getInt("invitedMembersCount");
            rs.close();
            preparedStatement.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Grabing clanPlayer data
        try {
            PreparedStatement preparedStatement;
            if(playerUUID != null) {
                preparedStatement = ClanSystem
                        .getDatabaseManager()
                        .getConnection()
                        .prepareStatement("SELECT * FROM clansystem_players WHERE uuid = ?");
                preparedStatement.setString(1, playerUUID);
            } else {
                preparedStatement = ClanSystem
                        .getDatabaseManager()
                        .getConnection()
                        .prepareStatement("SELECT * FROM clansystem_players WHERE name = ?");
                preparedStatement.setString(1, playerName);
            }

            loadFromQuery(preparedStatement);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Loading all the player data with uuid from the database to the object.
     */
    private void loadClanPlayerData(UUID uuid) throws NullPointerException {
        //Grabing the invited members count
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT count(*) as invitedMembersCount FROM clansystem_players WHERE invitedByUUID = ?");
            preparedStatement.setString(1, uuid.toString());

            ResultSet rs = preparedStatement.executeQuery();
            if(rs.next())
                invitedClanMembers = rs.getInt("invitedMembersCount");
            rs.close();
            preparedStatement.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Grabing clanPlayer data
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT * FROM clansystem_players WHERE uuid = ?");
            preparedStatement.setString(1, uuid.toString());

            loadFromQuery(preparedStatement);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Loading all the player data with uid from the database to the object.
     */
    private void loadClanPlayerDataByUid() throws NullPointerException {
        // Only negative values are rejected, so 0 is looked up like any other uid.
        if(uid < 0)
            throw new NullPointerException("[ClanSystem] UID is required to get ClanPlayer data.");
        //Grabing the invited members count
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT count(*) as invitedMembersCount FROM clansystem_players WHERE invitedByUUID = (SELECT uuid FROM clansystem_players WHERE uid = ?)");
            // playerUUID is still null here, because the uid constructor sets only uid, so the
            // inviter's uuid is looked up by uid in the query itself.
            preparedStatement.setInt(1, uid);

            ResultSet rs = preparedStatement.executeQuery();
            if(rs.next())
                invitedClanMembers = rs.getInt("invitedMembersCount");
            rs.close();
            preparedStatement.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Grabing clanPlayer data
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT * FROM clansystem_players WHERE uid = ?");
            preparedStatement.setInt(1, uid);

            loadFromQuery(preparedStatement);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Loading all the player data with uuid from the database to the object.
     */
    private void loadClanPlayerDataByPlayerUUID() throws NullPointerException {
        if(playerUUID == null)
            throw new NullPointerException("[ClanSystem] UUID is required to get ClanPlayer data by uuid.");
        //Grabing the invited members count
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT count(*) as invitedMembersCount FROM clansystem_players WHERE invitedByUUID = ?");
            preparedStatement.setString(1, playerUUID);

            ResultSet rs = preparedStatement.executeQuery();
            if(rs.next())
                invitedClanMembers = rs.getInt("invitedMembersCount");
            rs.close();
            preparedStatement.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Grabing clanPlayer data
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT * FROM clansystem_players WHERE uuid = ?");
            preparedStatement.setString(1, playerUUID);

            loadFromQuery(preparedStatement);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }
    /**
     * Loading all the player data with name from the database to the object.
     */
    private void loadClanPlayerDataByPlayerName() throws NullPointerException {
        if(playerName == null)
            throw new NullPointerException("[ClanSystem] Name is required to get ClanPlayer data by name.");
        //Grabing the invited members count
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT count(*) as invitedMembersCount FROM clansystem_players WHERE invitedByUUID = (SELECT uuid FROM clansystem_players WHERE name = ?)");
            // playerUUID is still null here, because the name constructor sets only playerName,
            // so the inviter's uuid is looked up by name in the query itself.
            preparedStatement.setString(1, playerName);

            ResultSet rs = preparedStatement.executeQuery();
            if(rs.next())
                invitedClanMembers = rs.getInt("invitedMembersCount");
            rs.close();
            preparedStatement.close();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        //Grabing clanPlayer data
        try {
            PreparedStatement preparedStatement = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("SELECT * FROM clansystem_players WHERE name = ?");
            preparedStatement.setString(1, playerName);

            loadFromQuery(preparedStatement);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Sharing the same method for the loadClanPlayerData method
     */
    private void loadFromQuery(PreparedStatement preparedStatement) throws SQLException {
        ResultSet resultSet = preparedStatement.executeQuery();
        // With no matching row every field keeps its constructor value: uid stays -1 (isRegistered
        // false), clanId stays -1 and clanRank keeps whatever the constructor set, which is null
        // for the uid, UUID and name constructors.
        if (resultSet.next()) {
            this.uid = resultSet.getInt("uid");
            this.playerName = resultSet.getString("name");
            this.playerUUID = resultSet.getString("uuid");
            this.invitedByUUID = resultSet.getString("invitedByUUID");
            this.clanId = resultSet.getInt("clan_id");
            String clan_rank = resultSet.getString("clan_rank");
            if(ClanSystem.isDebugMode())
            Bukkit.broadcastMessage("[DEBUG] RANK: "+ clan_rank);
            this.updatedAt = resultSet.getTimestamp("updated_at");
            this.createdAt = resultSet.getTimestamp("created_at");
            clanRank = ClanMemberRank.NO_CLAN;
            // A stored clan_id of 0 passes this test and gets its rank parsed, yet isClanned and
            // getClan treat any id of 0 or less as "no clan".
            if(this.clanId != -1) {
                //has a clan id | check the rank from the enum
                ClanMemberRank clanMemberRank = ClanMemberRank.NO_CLAN;
                try {
                    // valueOf throws IllegalArgumentException for unknown text and
                    // NullPointerException for a null column; only the first is caught, so a null
                    // clan_rank on a clanned row propagates out of loadFromQuery and is not caught by
                    // the SQLException handlers of the callers.
                    clanMemberRank = ClanMemberRank.valueOf(clan_rank);
                } catch (IllegalArgumentException e) {
                    logger.error("No enum found for this clan rank. Your input: " +
                            clan_rank + "\nValues: " + Arrays.toString(ClanMemberRank.values()));
                }
                clanRank = clanMemberRank;
            }
        }
        resultSet.close();
        preparedStatement.close();
    }

    /**
     * Returning if the player is is registred or not in the database.
     *
     * @return Is not registered or registered the player.
     */
    public boolean isRegistered() throws NullPointerException {
        return this.uid != -1;
    }

    /**
     * Clan instance of the player
     *
     * @return the clan, or null if the player has none
     */
    public Clan getClan() {
        // The clan is built lazily and cached; it is built again when clanId has changed since,
        // through setClanId or leaveClan.
        if(clanId <= 0)
            return null;
        else if(clan == null || clan.getClanId() != clanId)
            this.clan = new Clan(clanId);
        return clan;
    }

    /**
     * Remove the clan from the player
     */
    public void leaveClan() {
        // The database row and the in-memory fields are changed together; on an SQLException the
        // fields keep their old values.
        try {
            PreparedStatement ps = ClanSystem.getDatabaseManager().getConnection().prepareStatement("UPDATE clansystem_players SET invitedByUUID = ?, joinedAt = ?, clan_id = ?, clan_rank = ? WHERE uuid = ?");
            ps.setNull(1, Types.VARCHAR);
            ps.setNull(2, Types.TIMESTAMP);
            // -1 is the same "no clan" marker the loaders and isClanned expect, so leaving stores
            // it rather than NULL.
            ps.setInt(3, -1);
            ps.setString(4, ClanMemberRank.NO_CLAN.name());
            ps.setString(5, playerUUID);

            ps.executeUpdate();
            ps.close();

            this.invitedByUUID = null;
            this.clanId = -1;
            this.clanRank = ClanMemberRank.NO_CLAN;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserting the clanPlayer to the database by using invitedByUUID
     */
    public void register(String invitedByUUID) {
        // A uid other than -1 means a row was already loaded, so registering twice is a no-op
        // rather than a duplicate insert.
        if(this.uid != -1)
            return; //player has already data

        try {
            PreparedStatement ps = ClanSystem.getDatabaseManager().getConnection().prepareStatement("INSERT INTO clansystem_players (uuid, name, invitedByUUID) VALUES (?, ?, ?)");
            ps.setString(1, playerUUID);
            ps.setString(2, playerName);
            ps.setString(3, invitedByUUID);

            ps.executeUpdate();
            ps.close();
            // Reloads through the generic loader so uid, timestamps and the invited count reflect
            // the row that was just inserted.
            loadClanPlayerData();

        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Set InvitedByUUID and joinedAt atr in database.
     * Set InvitedByUUID obj attr.
     *
     * @param uuid UUID from Clan Member.
     * @param inviterUUID UUID of the inviting player.
     */
    public void setInvitedByUUIDAndJoinedAt(String uuid, String inviterUUID) {
        try {
            PreparedStatement ps = ClanSystem
                    .getDatabaseManager()
                    .getConnection()
                    .prepareStatement("UPDATE clansystem_players SET invitedByUUID = ?, joinedAt = ? WHERE uuid = ?");
            if(inviterUUID == null)
                ps.setNull(1, Types.VARCHAR);
            else
                ps.setString(1, inviterUUID);

            // A null member uuid binds NULL into the WHERE clause, and "uuid = NULL" matches no
            // row, so only the field below changes.
            if(uuid == null) {
                ps.setNull(2, Types.TIMESTAMP);
                ps.setNull(3, Types.VARCHAR);
            } else {
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.setString(3, uuid);
            }

            ps.executeUpdate();
            ps.close();
            // This instance's field is set even when the update targeted another player's uuid.
            this.invitedByUUID = inviterUUID;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Clan Member Rank in database an enum instance.
     */
    public void setClanRank(ClanMemberRank clanRank) {
        try {
            PreparedStatement ps = ClanSystem.getDatabaseManager()
                    .getConnection().prepareStatement("UPDATE clansystem_players SET clan_rank = ? WHERE uuid = ?");
            ps.setString(1, clanRank.name());
            ps.setString(2, playerUUID);
            ps.executeUpdate();
            ps.close();
            // The field is updated only after executeUpdate returns without an exception, so a
            // failed write leaves the old rank in memory.
            this.clanRank = clanRank;
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Set Clan Id for the clanPlayer in database and this instance.
     * @param clanId Clan id from database.
     */
    public void setClanId(int clanId) {
        try {
            PreparedStatement ps = ClanSystem.getDatabaseManager()
                    .getConnection().prepareStatement("UPDATE clansystem_players SET clan_id = ? WHERE uuid = ?");
            ps.setInt(1, clanId);
            ps.setString(2, playerUUID);
            ps.executeUpdate();
            ps.close();
            // The field is updated only after executeUpdate returns without an exception; getClan
            // then builds the Clan for the new id.
            this.clanId = clanId;
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public int getUid() {
        return uid;
    }

    public int getInvitedClanMembers() {
        return invitedClanMembers;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public String getInvitedByUUID() {
        return invitedByUUID;
    }

    public int getClanId() {
        return clanId;
    }

    public ClanMemberRank getClanRank() {
        return clanRank;
    }
}
