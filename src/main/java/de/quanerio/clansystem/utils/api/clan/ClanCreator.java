/*
 * Builds and stores a new clan: setters collect the name, tag, size limits and owner, and then
 * create() checks and writes the database in a fixed order. It rejects owners who already own a
 * clan or whose player row is not marked NO_CLAN. It then inserts the clan row, fires
 * ClanCreateEvent and an optional Discord webhook, and marks the owner's player row as OWNER of
 * the new clan id. Failures after the insert call deleteClan, which removes the row by owner uid,
 * and the outcome is returned as a ClanCreatorStatus.
 */
package de.quanerio.clansystem.utils.api.clan;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.enums.ClanCreatorStatus;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.api.listeners.ClanCreateEvent;
import de.quanerio.clansystem.utils.api.webhooks.DiscordWebhook;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.bukkit.Bukkit;

public class ClanCreator {

    /**
     * The constructor fills tag from the config, so tag is non-null unless setTag(null) is called,
     * and create() refills it in that case.
     */
    private String name, tag, clanOwnerUUID;
    private int
            maxMemberSize, maxModeratorStaffSize,
            ownerUid, memberCount, moderatorStaffCount;

    public ClanCreator() {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanCreator()");
        }

        name = null;
        tag = null;
        clanOwnerUUID = null;
        // -1 marks a value as not set; create() replaces any size of 0 or below with the config
        // default, and an ownerUid of -1 matches no clan or player row.
        maxMemberSize = -1;
        maxModeratorStaffSize = -1;
        ownerUid = -1;
        memberCount = 0;
        moderatorStaffCount = 0;

        setFallbackClanTag();
    }

    public ClanCreator setClanName(final String clanName) {
        this.name = clanName;
        return this;
    }

    public ClanCreator setClanMaxMemberSize(final int clanMaxMemberSize) {
        this.maxMemberSize = clanMaxMemberSize;
        return this;
    }

    public ClanCreator setClanMaxModeratorSize(final int clanMaxModeratorStaffSize) {
        this.maxModeratorStaffSize = clanMaxModeratorStaffSize;
        return this;
    }

    /**
     * Both values are needed, because create() queries and writes by uid but only returns SUCCESS
     * when the UUID is also non-null.
     */
    public ClanCreator setClanOwner(final String clanOwnerUUID, final int uid) {
        this.clanOwnerUUID = clanOwnerUUID;
        this.ownerUid = uid;

        return this;
    }

    public ClanCreator setTag(final String tag) {
        this.tag = tag;
        return this;
    }

    /**
     *
     * @return CreatorStatus
     * @throws NullPointerException
     */
    public ClanCreatorStatus create() throws NullPointerException {
        // Only the name is required, and a null name throws before any database access.
        if (this.name == null) throw new NullPointerException("ClanName cannot be null");
        if (this.tag == null) setFallbackClanTag();
        // For example, setClanMaxMemberSize(0) and the untouched -1 both fall back to
        // DEFAULTS_CLAN_MAX_MEMBER_SIZE.
        if (this.maxMemberSize <= 0) setFallbackMaxMemberSize();
        if (this.maxModeratorStaffSize <= 0) setFallbackMaxModeratorStaffSize();

        boolean playerHasOwnClan = false;

        try {
            PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT * FROM clansystem_clans WHERE owner_uid = ?");
            prepared.setInt(1, this.ownerUid);
            ResultSet resultSet = prepared.executeQuery();

            // Any existing clan row with this owner_uid, whatever its name, blocks creation.
            playerHasOwnClan = resultSet.next();

            resultSet.close();
            prepared.close();
        } catch (SQLException e) {
            e.printStackTrace();
            return ClanCreatorStatus.ERROR;
        }

        if (playerHasOwnClan) return ClanCreatorStatus.PLAYER_HAS_OWN_CLAN;

        boolean isPlayerClanned = false;

        try {
            PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT * FROM clansystem_players WHERE uid = ? and clan_rank = ?");
            prepared.setInt(1, this.ownerUid);
            prepared.setString(2, "NO_CLAN");
            ResultSet resultSet = prepared.executeQuery();

            // The player counts as clanned when no row has this uid with rank NO_CLAN, which also
            // holds when the uid has no player row at all.
            isPlayerClanned = !resultSet.next();

            resultSet.close();
            prepared.close();
        } catch (SQLException e) {
            e.printStackTrace();
            return ClanCreatorStatus.ERROR;
        }

        if (isPlayerClanned) return ClanCreatorStatus.PLAYER_IS_INSIDE_A_CLAN;

        int clan_id = 0;
        int uid = this.ownerUid;

        // members starts at 1 for the owner, and RETURN_GENERATED_KEYS lets the new clan id be
        // read back for the player update.
        try (PreparedStatement ps = ClanSystem.getDatabaseManager().getConnection().prepareStatement("INSERT INTO clansystem_clans (name, owner_uid, members, max_members, max_mods, tag) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, this.name);
            ps.setInt(2, this.ownerUid);
            ps.setInt(3, 1);
            ps.setInt(4, this.maxMemberSize);
            ps.setInt(5, this.maxModeratorStaffSize);
            ps.setString(6, this.tag);
            ps.executeUpdate();

            ResultSet rs = ps.getGeneratedKeys();
            // clan_id stays 0 when the driver returns no key, and create() then ends with ERROR
            // below without updating the player.
            if (rs.next()) clan_id = rs.getInt(1);

            ps.close();

            // The event fires before the webhook is tried, so listeners see it even when a webhook
            // failure then deletes the clan.
            Bukkit.getPluginManager().callEvent(new ClanCreateEvent());
            String webhookUrl = (String) ConfigPath.DEFAULTS_CLAN_WEBHOOKS_CLANCREATE_URL.get();
            boolean status = (Boolean) ConfigPath.DEFAULTS_CLAN_WEBHOOKS_CLANCREATE_STATUS.get();
            String webhookText = (String) ConfigPath.DEFAULTS_CLAN_WEBHOOKS_CLANCREATE_TEXT.get();

            // The webhook is sent only when it is enabled and has a URL and non-empty text. %nl%
            // becomes the system line separator and %clan_name% becomes the clan name, so "New
            // clan:%nl%%clan_name%" for the name Foo posts two lines, "New clan:" and "Foo".
            if (status && webhookUrl != null && webhookText != null && !webhookText.equalsIgnoreCase("")) {
                webhookText = webhookText.replace("%nl%", System.lineSeparator());
                webhookText = webhookText.replace("%clan_name%", this.name);

                try {
                    DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
                    webhook.setContent(webhookText);
                    webhook.execute();
                } catch (IOException e) {
                    new LogMessage(LogType.CRITICAL).setText("Error while executing webhook Url correct?").send();
                    e.printStackTrace();
                    // The clan row is already inserted at this point, so it is removed again before
                    // ERROR is returned, as on the other failures.
                    deleteClan();
                    return ClanCreatorStatus.ERROR;
                }
            }

        } catch (SQLIntegrityConstraintViolationException sqlIntegrityConstraintViolationException) {
            sqlIntegrityConstraintViolationException.printStackTrace();
            return ClanCreatorStatus.CLAN_ALREADY_EXIST;
        } catch (SQLException e) {
            e.printStackTrace();
            // SQLite reports a taken name as error code 19 (SQLITE_CONSTRAINT) instead of the
            // exception above.
            if (e.getErrorCode() == 19) return ClanCreatorStatus.CLAN_ALREADY_EXIST;
            deleteClan();
            return ClanCreatorStatus.ERROR;
        }

        try {
            PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT * FROM clansystem_clans WHERE owner_uid = ?");
            prepared.setInt(1, this.ownerUid);
            ResultSet resultSet = prepared.executeQuery();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("SQL §cDEBUG §8| §7SELECT * FROM clansystem_clans WHERE owner_uid = ?");
            }

            resultSet.close();
            prepared.close();
        } catch (SQLException e) {
            e.printStackTrace();
            deleteClan();
            return ClanCreatorStatus.ERROR;
        }

        // The owner's row is moved to OWNER of the new clan, with the current time as joinedAt.
        // Without an owner UUID, or with a clan_id or uid of 0, ERROR is returned and the player
        // row is left as it was.
        if (this.clanOwnerUUID != null) {
            if (clan_id != 0 && uid != 0) {
                try {
                    PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection().prepareStatement("UPDATE clansystem_players SET clan_id = ?, clan_rank = ?, joinedAt = ? WHERE uid = ?");
                    preparedStatement.setInt(1, clan_id);
                    preparedStatement.setString(2, ClanMemberRank.OWNER.name());
                    preparedStatement.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    preparedStatement.setInt(4, uid);
                    preparedStatement.executeUpdate();
                    preparedStatement.close();

                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("SQL §cDEBUG §8| §7UPDATE clansystem_players SET clan_id = ?, clan_rank = ? WHERE uid = ?");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Removing the clan row here keeps a clan from remaining in the table while
                    // its owner's player row still shows no membership.
                    deleteClan();
                    return ClanCreatorStatus.ERROR;
                }
                return ClanCreatorStatus.SUCCESS;
            }

            return ClanCreatorStatus.ERROR;
        }
        return ClanCreatorStatus.ERROR;
    }

    /**
     * Matches by owner_uid, which create() has already checked had no clan, so it removes the row
     * just inserted. Errors are only printed, so create() still returns its own status.
     */
    private void deleteClan() {
        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection().prepareStatement("DELETE FROM clansystem_clans WHERE owner_uid = ?");
            preparedStatement.setInt(1, this.ownerUid);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("SQL §cDEBUG §8| §7DELETE FROM clansystem_clans WHERE owner_uid = ?");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setFallbackClanTag() {
        // Uses the config tag, or "&r%spacer_clan_name%" when none is set.
        this.tag = (String) ConfigPath.DEFAULTS_CLAN_TAG.getOrElse("&r%spacer_clan_name%");
    }

    private void setFallbackMaxMemberSize() {
        // The config value is cast to Integer, so the config must hold a number at this path, and
        // the same holds for the moderator size below.
        this.maxMemberSize = (Integer) ConfigPath.DEFAULTS_CLAN_MAX_MEMBER_SIZE.get();
    }

    private void setFallbackMaxModeratorStaffSize() {
        this.maxModeratorStaffSize = (Integer) ConfigPath.DEFAULTS_CLAN_MAX_MODERATOR_STAFF_SIZE.get();
    }

    public String getName() {
        return this.name;
    }

    public String getTag() {
        return this.tag;
    }

    public String getClanOwnerUUID() {
        return this.clanOwnerUUID;
    }

    public int getMaxMemberSize() {
        return this.maxMemberSize;
    }

    public int getMaxModeratorStaffSize() {
        return this.maxModeratorStaffSize;
    }

    public int getOwnerUid() {
        return this.ownerUid;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public int getModeratorStaffCount() {
        return this.moderatorStaffCount;
    }
}
