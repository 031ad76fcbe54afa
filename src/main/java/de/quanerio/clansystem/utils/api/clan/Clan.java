/*
 * Represents one row of the clansystem_clans table and carries its statistics, settings, base
 * location and next contract time, loaded either from the plugin's clan cache or straight from the
 * database. The id and name constructors copy the fields from a cached Clan when the cache holds
 * the id; otherwise they read the row, parse the base location and put a fresh copy into the
 * cache. Most mutators follow the same shape: when the id is cached they change the cached copy,
 * write it back with updateKeyWithValue and return, and only otherwise run an SQL UPDATE. Member,
 * contract and alliance queries always go to the database through the shared connection from
 * ClanSystem.
 */
package de.quanerio.clansystem.utils.api.clan;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.commands.clan.subcommands.SubClanAlliance;
import de.quanerio.clansystem.utils.api.clan.contracts.ClanContract;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.scheduler.ContractScheduler;
import de.quanerio.clansystem.utils.api.clan.enums.ClanAdminSettings;
import de.quanerio.clansystem.utils.api.enums.ClanMemberRank;
import de.quanerio.clansystem.utils.config.ConfigPath;
import de.quanerio.clansystem.utils.functions.ClanFunctions;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Class to manage Clans
 * <br><br>
 * <strong>CLANSYSTEM <br></strong>
 */
public class Clan implements Serializable {

    /**
     * A fixed serialization version, so a serialized copy still matches this class as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * -1 marks a clan with no database id. getMemberList, getOnlineMemberList and
     * getMemberListWithRank return null while it holds, and loadClanData rejects any negative id
     * with an exception.
     */
    private int clanId = -1;

    /**
     * Uid of the owning player, 0 until a loader or the full constructor sets it.
     */
    private int ownerUid = 0;
    private String clanName = null;
    private String clanTag;
    /**
     * These three counts start at -1 and stay there until a loader copies members, max_members and
     * max_mods into them, so -1 shows that the row was never read.
     */
    private int clanMemberCount = -1;
    private int clanMaxMemberSize = -1;
    private int clanMaxModsSize = -1;

    /**
     * Also -1 until loaded. resetStats sets both counters back to 0 on the cached copy or in the
     * row.
     */
    private int clanDeaths = -1;
    private int clanKills = -1;

    /**
     * Both flags start from the setting's default text parsed as a boolean, so any text other than
     * true (in any case) gives false. The loaders then overwrite them from the cache or the row.
     */
    private boolean allowFriendlyFire = Boolean.parseBoolean(ClanAdminSettings.ALLOW_CLAN_FRIENDLY_FIRE.getDefaultValue());
    private boolean allowBaseTeleport = Boolean.parseBoolean(ClanAdminSettings.ALLOW_CLAN_BASE_WARPING.getDefaultValue());
    /**
     * Stays null when the row has no base_loc. In the database a location is the semicolon-joined
     * text built in updateClanBase and split again by the loaders.
     */
    private Location baseLocation = null;

    /**
     * Read from next_contract_time and copied through the cache. This class only carries and
     * returns it.
     */
    private Timestamp nextContractTime = null;

    private int clanModeratorStaffCount;


    /**
     * This constructor prepared the initialisation of a clan object.
     * This is possible by @ClanId or {@link #Clan(String clanName)}
     *
     * @param clanDatabaseId value of {@link #getClanId()}
     */
    public Clan(int clanDatabaseId) {
        // The fallback tag is set before loading, so when no row matches the id the object keeps
        // the configured default tag. A negative id makes loadClanData throw
        // IllegalArgumentException out of this constructor. A base_loc with too few parts or an
        // unparsable number also surfaces here as an unchecked exception.
        this.clanId = clanDatabaseId;
        setFallbackClanTag();
        loadClanData();

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Clan() " + clanDatabaseId);
        }
    }

    /**
     * This constructor prepared the initialisation of a clan object.
     * This is possible by {@link #Clan(int clanDatabaseId)} or @ClanName
     *
     * @param clanName value of {@link #getClanName()}
     */
    public Clan(String clanName) {
        // The name is stored first because loadClanDataByName reads it as its lookup key.
        this.clanName = clanName;
        setFallbackClanTag();
        boolean found = false;
        // Every exception from the lookup is caught and printed here, including the
        // IllegalArgumentException for a null name, so such errors do not leave this constructor
        // and are reported only through the name field.
        try {
            found = loadClanDataByName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the name on a miss makes getClanName() return null, and that null is how a
        // caller learns that no clan matched.
        if (!found) {
            this.clanName = null;
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7ClanByName() " + clanName);
        }
    }

    /**
     * Builds a clan straight from known values without touching cache or database; the loaders use
     * it to create the object they cache.
     */
    public Clan(int clanId, String clanName, int owner_uid, int members, int kills, int deaths, int max_members, int max_mods, String tag, boolean allowFriendlyFire, boolean allowBaseTeleport, Location base_loc, Timestamp next_contract_time) {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7Clan(selfmade)");
        }

        // setFallbackClanTag runs before the parameters are copied, so the tag argument replaces
        // the configured default, even when that argument is null.
        this.clanId = clanId;
        setFallbackClanTag();
        this.clanName = clanName;
        this.ownerUid = owner_uid;
        this.clanMemberCount = members;
        this.clanKills = kills;
        this.clanDeaths = deaths;
        this.clanMaxMemberSize = max_members;
        this.clanMaxModsSize = max_mods;
        this.clanTag = tag;
        this.allowFriendlyFire = allowFriendlyFire;
        this.allowBaseTeleport = allowBaseTeleport;
        this.baseLocation = base_loc;
        this.nextContractTime = next_contract_time;
    }

    /**
     * Reports whether the clan cache manager currently holds an entry for this clan's id. Every
     * cache-or-database choice in this class goes through this check.
     */
    private boolean existInCache(int clanId) {
        return ClanSystem.getClanCacheManager().findKeyInCache(this.clanId);
    }

    /**
     * Fills the fields from the cache when the id is cached, otherwise from the clansystem_clans
     * row. In the database case it stores a copy in the cache, so the next load of the same id is
     * a cache hit. A missing row leaves every field as it was, and an SQLException is printed
     * rather than thrown.
     */
    private void loadClanData() throws IllegalArgumentException {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7loadClanData()");
        }

        boolean hasLoaded = false;

        // Checked before any cache or database access. The id constructor passes this exception on
        // to its caller.
        if (this.clanId < 0) {
            throw new IllegalArgumentException("[ClanSystem] You cannot get ClanData from a clan with negative clanId (" + this.clanId + ")");
        }

        if (existInCache(this.clanId)) {

            // Every persistent field is copied from the cached object, so this instance holds a
            // snapshot. The mutators below change the cached object, not this instance's fields.
            Clan clan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            this.ownerUid = clan.getOwnerUid();
            this.clanMaxMemberSize = clan.getClanMaxMemberSize();
            this.clanMaxModsSize = clan.getClanMaxModsSize();
            this.clanKills = clan.getClanKills();
            this.clanDeaths = clan.getClanDeaths();
            this.clanMemberCount = clan.getClanMemberCount();
            this.clanName = clan.getClanName();
            this.clanTag = clan.getClanTag();
            this.allowFriendlyFire = clan.isAllowFriendlyFire();
            this.allowBaseTeleport = clan.isAllowBaseTeleport();
            this.baseLocation = clan.getBaseLocation();
            this.nextContractTime = clan.getNextContractTime();

            hasLoaded = true;

            // -1 stays when Redis is used or no expiring map exists, and that -1 selects the N/A
            // debug line. Otherwise the remaining lifetime in milliseconds is cut to whole
            // seconds; for example 90500 ms becomes 90.
            long expectedExpiration = -1;

            if (!ClanSystem.getClanCacheManager().isUseRedis() && ClanSystem.getClanCacheManager().getObjectExpiringMap() != null) {

                expectedExpiration = ClanSystem.getClanCacheManager().getObjectExpiringMap().getExpectedExpiration(String.valueOf(this.clanId));

                expectedExpiration = TimeUnit.MILLISECONDS.toSeconds(expectedExpiration);
            }

            if (ClanSystem.isDebugMode()) {
                if (expectedExpiration >= 0) {

                    Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §c" + ClanFunctions.intToLeftOverString(Integer.parseInt(expectedExpiration + "")));

                } else {

                    Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §cN/A (Redis)");
                }
            }
        }

        // Reached only on a cache miss, because the cache branch sets hasLoaded.
        if (!hasLoaded) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
            }
            try {

                // Looks up the full row by primary key. Only the first result row is read.
                PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT * FROM clansystem_clans WHERE id = ?");

                prepared.setInt(1, this.clanId);

                ResultSet resultSet = prepared.executeQuery();

                if (resultSet.next()) {

                    this.ownerUid = resultSet.getInt("owner_uid");
                    this.clanMaxMemberSize = resultSet.getInt("max_members");
                    this.clanMaxModsSize = resultSet.getInt("max_mods");
                    this.clanKills = resultSet.getInt("kills");
                    this.clanDeaths = resultSet.getInt("deaths");
                    this.clanMemberCount = resultSet.getInt("members");
                    this.clanName = resultSet.getString("name");
                    this.clanTag = resultSet.getString("tag");
                    // The id is read back from the row and so stays equal to the queried id.
                    this.clanId = resultSet.getInt("id");
                    this.allowFriendlyFire = resultSet.getBoolean("allowFriendlyFire");
                    this.allowBaseTeleport = resultSet.getBoolean("allowBaseTeleport");

                    nextContractTime = resultSet.getTimestamp("next_contract_time");

                    String baseLocText = resultSet.getString("base_loc");

                    String[] baseLocParts;

                    World world;

                    Location baseLoc;

                    // A NULL base_loc leaves baseLocation at its current value, which is null for
                    // a newly built object.
                    if (baseLocText == null) {
                        baseLoc = null;
                    } else {
                        // The stored text has six parts, world;x;y;z;yaw;pitch, as written by
                        // updateClanBase. For example world;10.5;64.0;-3.25;90.0;0.0 gives world
                        // name world, x 10.5, y 64.0, z -3.25, yaw 90.0 and pitch 0.0. Fewer parts
                        // make the indexing below throw ArrayIndexOutOfBoundsException, which the
                        // SQLException handler does not catch.
                        baseLocParts = baseLocText.split(";");

                        world = null;

                        try {

                            // Bukkit.getWorld returns null for an unknown world name instead of
                            // throwing, so the Location can still be built, with a null world.
                            world = Bukkit.getWorld(baseLocParts[0]);

                        } catch (Exception e) {

                            e.printStackTrace();

                            // On an exception the method returns with the row fields already set
                            // but with nothing added to the cache.
                            return;

                        }

                        baseLoc = new Location(world,

                                Double.parseDouble(baseLocParts[1]),
                                Double.parseDouble(baseLocParts[2]),
                                Double.parseDouble(baseLocParts[3]),
                                Float.parseFloat(baseLocParts[4]),
                                Float.parseFloat(baseLocParts[5])
                        );
                        this.baseLocation = baseLoc;

                    }

                    // A separate object is cached instead of this one, so later changes to this
                    // instance do not reach the cache entry.
                    Clan save = new Clan(this.clanId,
                            this.clanName,
                            this.ownerUid,
                            this.clanMemberCount,
                            this.clanKills,
                            this.clanDeaths,
                            this.clanMaxMemberSize,
                            this.clanMaxModsSize,
                            this.clanTag,
                            this.allowFriendlyFire,
                            this.allowBaseTeleport,
                            this.baseLocation,
                            this.nextContractTime
                    );

                    // Sets the same location the constructor already received; when base_loc is
                    // NULL both values are null.
                    save.setBaseLocation(baseLoc);

                    // Keyed by the id as text, the same key form that updateKeyWithValue and
                    // deleteClan use for this entry.
                    ClanSystem.getClanCacheManager().addToCache(String.valueOf(this.clanId), save, false);

                }

                resultSet.close();
                prepared.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the id by a case-insensitive name match, then loads the row like loadClanData.
     * Returns true when the data came from the cache or the database; a missing name returns
     * false.
     */
    private boolean loadClanDataByName() throws IllegalArgumentException {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7loadClanData()");
        }

        boolean hasLoaded = false;

        // A null name throws here. The name constructor catches that exception and reports the
        // clan as not found.
        if (this.clanName == null) {
            throw new IllegalArgumentException("[ClanSystem] You cannot get ClanData from a clan with null clan name ( " + this.clanName + " )");
        }

        // LOWER on both sides makes the match case-insensitive, so a stored name Alpha is found by
        // alpha or ALPHA. If several rows match, the first id returned wins.
        try (PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT id FROM clansystem_clans WHERE LOWER(name) = LOWER(?)")) {

            prepared.setString(1, this.clanName);

            ResultSet rs = prepared.executeQuery();

            // When no name matches, the method returns false before any cache access, and clanId
            // keeps its earlier value, -1 for a new object.
            if (!rs.next()) {
                return false;
            }

            // Once the id is known, the rest of the method mirrors loadClanData, keyed by this id.
            this.clanId = rs.getInt("id");

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A cache hit returns true at once. The cached name replaces the one the caller typed, so
        // the object ends up with the stored casing.
        if (existInCache(this.clanId)) {

            Clan clan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            this.ownerUid = clan.getOwnerUid();
            this.clanMaxMemberSize = clan.getClanMaxMemberSize();
            this.clanMaxModsSize = clan.getClanMaxModsSize();
            this.clanKills = clan.getClanKills();
            this.clanDeaths = clan.getClanDeaths();
            this.clanMemberCount = clan.getClanMemberCount();
            this.clanName = clan.getClanName();
            this.clanTag = clan.getClanTag();
            this.allowFriendlyFire = clan.isAllowFriendlyFire();
            this.allowBaseTeleport = clan.isAllowBaseTeleport();
            this.baseLocation = clan.getBaseLocation();
            this.nextContractTime = clan.getNextContractTime();

            hasLoaded = true;

            long expectedExpiration = -1;

            if (!ClanSystem.getClanCacheManager().isUseRedis() && ClanSystem.getClanCacheManager().getObjectExpiringMap() != null) {

                expectedExpiration = ClanSystem.getClanCacheManager().getObjectExpiringMap().getExpectedExpiration(String.valueOf(this.clanId));

                expectedExpiration = TimeUnit.MILLISECONDS.toSeconds(expectedExpiration);
            }

            if (ClanSystem.isDebugMode()) {
                if (expectedExpiration >= 0) {

                    Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §c" + ClanFunctions.intToLeftOverString(Integer.parseInt(expectedExpiration + "")));

                } else {

                    Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §cN/A (Redis)");
                }
            }

            return true;
        }

        // Only this branch can still set hasLoaded. If the id resolved above has no row any more,
        // the method returns false.
        if (!hasLoaded) {
            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
            }
            try {

                PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection().prepareStatement("SELECT * FROM clansystem_clans WHERE id = ?");

                prepared.setInt(1, this.clanId);

                ResultSet resultSet = prepared.executeQuery();

                if (resultSet.next()) {

                    this.ownerUid = resultSet.getInt("owner_uid");
                    this.clanMaxMemberSize = resultSet.getInt("max_members");
                    this.clanMaxModsSize = resultSet.getInt("max_mods");
                    this.clanKills = resultSet.getInt("kills");
                    this.clanDeaths = resultSet.getInt("deaths");
                    this.clanMemberCount = resultSet.getInt("members");
                    // The stored name overwrites the typed one here too.
                    this.clanName = resultSet.getString("name");
                    this.clanTag = resultSet.getString("tag");
                    this.clanId = resultSet.getInt("id");
                    this.allowFriendlyFire = resultSet.getBoolean("allowFriendlyFire");
                    this.allowBaseTeleport = resultSet.getBoolean("allowBaseTeleport");

                    nextContractTime = resultSet.getTimestamp("next_contract_time");

                    String baseLocText = resultSet.getString("base_loc");

                    String[] baseLocParts;

                    World world;

                    Location baseLoc;

                    if (baseLocText == null) {
                        baseLoc = null;
                    } else {
                        baseLocParts = baseLocText.split(";");

                        world = null;

                        try {

                            world = Bukkit.getWorld(baseLocParts[0]);

                        } catch (Exception e) {

                            e.printStackTrace();

                            // Returns true because the row fields are already filled, although no
                            // cache entry is made on this exit.
                            return true;

                        }

                        baseLoc = new Location(world,

                                Double.parseDouble(baseLocParts[1]),
                                Double.parseDouble(baseLocParts[2]),
                                Double.parseDouble(baseLocParts[3]),
                                Float.parseFloat(baseLocParts[4]),
                                Float.parseFloat(baseLocParts[5])
                        );
                        this.baseLocation = baseLoc;

                    }

                    Clan save = new Clan(this.clanId,
                            this.clanName,
                            this.ownerUid,
                            this.clanMemberCount,
                            this.clanKills,
                            this.clanDeaths,
                            this.clanMaxMemberSize,
                            this.clanMaxModsSize,
                            this.clanTag,
                            this.allowFriendlyFire,
                            this.allowBaseTeleport,
                            this.baseLocation,
                            this.nextContractTime
                    );

                    save.setBaseLocation(baseLoc);

                    ClanSystem.getClanCacheManager().addToCache(String.valueOf(this.clanId), save, false);

                    // Set only after the copy is cached, so true on this path means that both the
                    // fields and the cache entry were written.
                    hasLoaded = true;
                }

                resultSet.close();
                prepared.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return hasLoaded;
    }

    /**
     * This method is used to assign a fallback value for the clan tag of a clan.
     */
    private void setFallbackClanTag() {
        // Every constructor calls this before loading, so an object whose row is never found keeps
        // this tag. The value from ConfigPath, with the placeholder text as the fallback argument,
        // is cast to String.
        this.clanTag = (String) ConfigPath.DEFAULTS_CLAN_TAG.getOrElse("&r%spacer_clan_name%");
    }


    /**
     * This method retrieves a list of ClanPlayer objects representing the members of the clan.
     *
     * @return An ArrayList of ClanPlayer objects representing the members of the clan, or null if the clan has no id or the query failed
     */
    public ArrayList<ClanPlayer> getMemberList() {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7getMemberList()");
        }

        // Checked before querying. An object built by the name constructor for a missing name
        // keeps -1 and so gets null here.
        if (this.clanId == -1) {
            return null;
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        ArrayList<ClanPlayer> memberList = new ArrayList<>();

        PreparedStatement prepared;
        try {
            prepared = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT uid FROM clansystem_players WHERE clan_id = ?");

            prepared.setInt(1, this.clanId);

            // getClanPlayers runs the query, keeps only members whose ClanPlayer reports
            // registered, and closes the statement.
            return getClanPlayers(memberList, prepared);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException. Callers have to handle null both here and in the
        // unloaded case above.
        return null;
    }

    /**
     * This method retrieves a list of online ClanPlayer objects representing the members of the clan.
     *
     * @return An ArrayList of online ClanPlayer objects of the clan, or null if the clan has no id or the query failed
     */
    public ArrayList<ClanPlayer> getOnlineMemberList() {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7getOnlineMemberList()");
        }

        // Same id guard as getMemberList, so null means either no id or a failed query, never an
        // empty clan.
        if (this.clanId == -1) {
            return null;
        }
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        ArrayList<ClanPlayer> memberList = new ArrayList<>();

        PreparedStatement prepared;
        try {
            prepared = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT uid FROM clansystem_players WHERE clan_id = ?");

            prepared.setInt(1, this.clanId);

            // Same query as getMemberList. The online filter is applied row by row in
            // getOnlineClanPlayers.
            return getOnlineClanPlayers(memberList, prepared);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method retrieves a list of ClanPlayer objects representing the members of the clan.
     *
     * @param clanMemberRank the rank of the members to be included in the list
     * @return An ArrayList of ClanPlayer objects with the given rank, or null if the clan has no id or the query failed
     */
    public ArrayList<ClanPlayer> getMemberListWithRank(ClanMemberRank clanMemberRank) {
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §7getMemberListWithRank()");
        }

        if (this.clanId == -1) {
            return null;
        }
        ArrayList<ClanPlayer> memberList = new ArrayList<>();

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }
        try {
            PreparedStatement prepared = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("SELECT uid FROM clansystem_players WHERE clan_id = ? AND clan_rank = ?");

            prepared.setInt(1, this.clanId);
            // Ranks are stored as the enum constant name, the same form that addUserToClan and
            // removeUserFromClan write.
            prepared.setString(2, clanMemberRank.name());

            return getClanPlayers(memberList, prepared);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Appends to the list the caller passes in, in result order, and returns that same list. The
     * statement passed in is closed here, so it cannot be reused afterwards.
     */
    private ArrayList<ClanPlayer> getClanPlayers(ArrayList<ClanPlayer> memberList, PreparedStatement prepared) throws SQLException {
        ResultSet resultSet = prepared.executeQuery();

        while (resultSet.next()) {
            int memberUid = resultSet.getInt("uid");
            // Each uid builds a ClanPlayer. Unregistered ones are dropped, so the list can be
            // shorter than the number of rows.
            ClanPlayer member = new ClanPlayer(memberUid);
            if (member.isRegistered()) {
                memberList.add(member);
            }

        }

        resultSet.close();
        prepared.close();

        return memberList;
    }

    private ArrayList<ClanPlayer> getOnlineClanPlayers(ArrayList<ClanPlayer> memberList, PreparedStatement prepared) throws SQLException {
        ResultSet resultSet = prepared.executeQuery();

        while (resultSet.next()) {
            int memberUid = resultSet.getInt("uid");
            ClanPlayer member = new ClanPlayer(memberUid);
            // The name is read before the registration check and is later used for the online
            // lookup by name.
            String playerName = member.getPlayerName();
            boolean registered = false;
            try {
                registered = member.isRegistered();
            } catch (NullPointerException e) {
                throw new RuntimeException(e);
            }
            if (registered) {
                // Bukkit.getPlayer looks up a player by name among those online and returns null
                // when none matches, so offline members are skipped. isOnline is checked as well.
                Player player = Bukkit.getPlayer(playerName);
                if (player != null && player.isOnline()) {
                    memberList.add(member);
                }
            }

        }

        resultSet.close();
        prepared.close();

        return memberList;
    }



    // #####################################################################################
    //
    //  STATISTIK
    //
    // #####################################################################################

    /**
     * Increases the death counter of this clan object by one.
     */

    public void increaseDeath() {
        // Changes only this object's counter. The add methods call it on the cached copy and then
        // write that copy back.
        this.clanDeaths += 1;
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aIncrease Deaths");
        }
    }

    /**
     * Counts one death for the clan of the dead player and does nothing when that player has no
     * clan. On a cache hit it bumps the cached copy stored under this object's id and returns.
     * Otherwise it adds one to deaths in the row of the dead player's clan id.
     */
    public void addDeath(ClanPlayer deathPlayer) {

        Clan deathPlayerClan = deathPlayer.getClan();

        if (deathPlayerClan == null) {
            return;
        }

        // The id and name are taken from the dead player's clan, for the SQL parameter and the
        // debug lines.
        int deathClanId = deathPlayerClan.getClanId();
        String deathClanName = deathPlayerClan.getClanName();

        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.increaseDeath();

            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN DEATH ADDED FOR clanId " + deathClanId + " WITH name §c" + deathClanName);
            }

            return;
        }
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {

            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET deaths = (deaths + 1) WHERE id = ?");

            preparedStatement.setInt(1, deathClanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN DEATH ADDED FOR clanId " + deathClanId + " WITH name §c" + deathClanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Increase the "DEATH" statistic of the clan. This will update database or
     * cache (based on your storage settings) automatically.
     *
     * @param dead The {@link ClanPlayer} who died.
     */
    public void addDeathWithKiller(ClanPlayer dead, ClanPlayer killer) {

        // On a cache hit the cached copy is changed and written back, and the database is not
        // touched on this path.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.increaseDeath();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN DEATH ( WITHOUTH KILLER ) ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {

            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET deaths = (deaths + 1) WHERE id = ?");
            // Only this clan's deaths column changes here.
            preparedStatement.setInt(1, this.clanId);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN DEATH ( WITHOUTH KILLER ) ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Increases the kill counter of this clan object by one.
     */
    public void increaseKills() {
        // Works in memory only, like increaseDeath.
        this.clanKills += 1;
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aIncrease Kills");
        }
    }

    /**
     * Increase the "KILL" statistic of the clan. This will update database or
     * cache (based on your storage settings) automatically.
     *
     * @param killer The {@link ClanPlayer} who killed the killed {@link ClanPlayer}.
     */
    public void addKill(ClanPlayer killer) {

        // On a cache hit the kill goes only to the cached copy. The row is updated by the
        // statement below only when the id is not cached.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.increaseKills();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN KILL ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET kills = (kills + 1) WHERE id = ?");

            preparedStatement.setInt(1, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN KILL ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Increase the "KILL" statistic of the clan and add a death for the dead player's clan.
     * This will update database or cache (based on your storage settings) automatically.
     *
     * @param killer     The {@link ClanPlayer} who killed the killed {@link ClanPlayer}.
     * @param deadPlayer The {@link ClanPlayer} who died.
     */
    public void addKillWithDeadPlayer(ClanPlayer killer, ClanPlayer deadPlayer) {

        // The death is counted first, on the dead player's own clan, so it is recorded on the
        // cache path too, which returns early below.
        Clan deadPlayerClan = deadPlayer.getClan();
        if (deadPlayerClan != null) deadPlayerClan.addDeath(deadPlayer);

        // The kill follows the usual cache-or-database choice for this clan's id, after the death
        // has been counted above.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.increaseKills();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN KILL ( WithDeadPlayer ) ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET kills = (kills + 1) WHERE id = ?");
            preparedStatement.setInt(1, this.clanId);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN KILL ( WithDeadPlayer ) ADDED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    // #####################################################################################
    //
    //  UPDATE SYSTEM
    //
    // #####################################################################################

    /**
     * Update the clan tag of the clan. This will update database or
     * cache (based on your storage settings) automatically.
     *
     * @param clanTag The new clan tag. (String to be used as a replacement for "spacerPlaceholder")
     */
    public void updateClanTag(String clanTag) {
        // A cache hit writes the tag straight into the cached object's field, writes that object
        // back and returns without running the UPDATE below.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.clanTag = clanTag;
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN TAG UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }
        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET tag = ? WHERE id = ?");
            preparedStatement.setString(1, clanTag);
            preparedStatement.setInt(2, this.clanId);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN TAG UPDATED IN DB FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the clan base
     *
     * @param baseLocation The new base location of the clan.
     */
    public void updateClanBase(Location baseLocation) {
        // The cached copy keeps the Location object itself. Only the database path needs the text
        // form.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.baseLocation = baseLocation;
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN baseLocation UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        // Builds world;x;y;z;yaw;pitch, the order the loaders split on. For example a location in
        // world world at 10.5, 64.0, -3.25 with yaw 90.0 and pitch 0.0 becomes
        // world;10.5;64.0;-3.25;90.0;0.0.
        String baseLocSave = baseLocation.getWorld().getName() + ";" +
                baseLocation.getX() + ";" +
                baseLocation.getY() + ";" +
                baseLocation.getZ() + ";" +
                baseLocation.getYaw() + ";" +
                baseLocation.getPitch();

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET base_loc = ? WHERE id = ?");

            preparedStatement.setString(1, baseLocSave);

            preparedStatement.setInt(2, this.clanId);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN baseLocation UPDATED IN DB FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a clan setting
     *
     * @param setting The setting to update.
     * @param value   The new value of the setting; in the database the default value is used if null.
     */
    public void updateClanSetting(ClanAdminSettings setting, String value) {
        // On the cache path the text is parsed directly, so a null value becomes false. The
        // database path below falls back to the setting's default instead.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            // A setting that matches neither case leaves the cached copy unchanged, and the method
            // still returns here.
            switch (setting) {
                case ALLOW_CLAN_FRIENDLY_FIRE -> {
                    cachedClan.allowFriendlyFire = Boolean.parseBoolean(value);
                    updateKeyWithValue(cachedClan);

                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN " + setting.name() + " UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
                    }
                }
                case ALLOW_CLAN_BASE_WARPING -> {
                    cachedClan.allowBaseTeleport = Boolean.parseBoolean(value);
                    updateKeyWithValue(cachedClan);

                    if (ClanSystem.isDebugMode()) {
                        Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN " + setting.name() + " UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
                    }
                }
            }

            return;
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {
            // The column name comes only from the switch below, never from value, because JDBC
            // cannot bind a column name as a statement parameter.
            String settingField = null;

            switch (setting) {
                case ALLOW_CLAN_FRIENDLY_FIRE -> {
                    settingField = "allowFriendlyFire";
                }
                case ALLOW_CLAN_BASE_WARPING -> {
                    settingField = "allowBaseTeleport";
                }
            }


            // Null means the setting has no column here, so nothing is written and only a debug
            // line is shown.
            if (settingField == null) {
                if (ClanSystem.isDebugMode()) {
                    Bukkit.broadcastMessage("§cDEBUG §8| §aSETTING NOT FOUND: " + setting.getKey());
                }
                return;
            }

            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET " + settingField + " = ? WHERE id = ?");

            // parseBoolean is true only for the text true, in any case. For example TRUE gives
            // true, while yes or 1 gives false.
            preparedStatement.setBoolean(1, Boolean.parseBoolean((value != null) ? value : setting.getDefaultValue()));

            preparedStatement.setInt(2, this.clanId);
            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN " + setting.getKey() + " UPDATED IN DB FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to increase the count of members in a clan.
     * The count will be increased by one.
     */
    public void increaseCurrentMembersCount() {
        // Changes only this object. addUserToClan calls it on the cached copy before writing that
        // copy back.
        this.clanMemberCount += 1;
    }

    /**
     * This method is used to decrease the count of members in a clan.
     * The count will be decreased by one.
     */
    public void decreaseCurrentMembersCount() {
        // Changes only this object. Both removeUserFromClan variants call it on the cached copy.
        this.clanMemberCount -= 1;
    }

    /**
     * This method decreases the count of members of the clan in the database by one.
     */
    public void decreaseCurrentMembersCountDB() {
        // Always writes the row, without a cache check, and the decrement happens inside the
        // UPDATE.
        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET members = (members - 1) WHERE id = ?");

            preparedStatement.setInt(1, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN " + this.clanName + " UPDATED IN DB FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method increases the maximum number of members allowed in the clan.
     */
    public void increaseMaxMembersCount() {
        // On a cache hit the cached copy is changed and written back. Otherwise only this object's
        // field changes, and no SQL runs.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.clanMaxMemberSize += 1;
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN MAX_MEMBERS UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        this.clanMaxMemberSize += 1;
    }

    /**
     * This method decreases the maximum number of members allowed in the clan.
     */
    public void decreaseMaxMembersCount() {
        // Same pattern as increaseMaxMembersCount: cached copy on a hit, otherwise only this
        // object's field.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.clanMaxMemberSize -= 1;
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN MAX_MEMBERS UPDATED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        this.clanMaxMemberSize -= 1;
    }

    /**
     * This method adds a user to the clan.
     *
     * @param player The player to be added to the clan.
     */
    public void addUserToClan(Player player) {
        // The player's row is written first and on every call, matched by UUID text, with this
        // clan's id and the MEMBER rank. After that the member count is raised either in the cache
        // or in the clan row.
        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_players SET clan_id = ?, clan_rank = ? WHERE uuid = ?");

            preparedStatement.setInt(1, this.clanId);
            preparedStatement.setString(2, ClanMemberRank.MEMBER.name());
            // UUID.toString gives the hyphenated lowercase form, which has to match how the uuid
            // column is stored.
            preparedStatement.setString(3, player.getUniqueId().toString());

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN USER ADD FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The count goes to the cached copy or to the row, never to both.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.increaseCurrentMembersCount();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {

                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN MEMBERS INCREASED ( +1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET members = (members + 1) WHERE id = ?");

            preparedStatement.setInt(1, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN MEMBERS INCREASED ( +1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method removes a user from the clan.
     *
     * @param uuid The uuid of the player to be removed from the clan.
     */
    public void removeUserFromClan(UUID uuid) {

        // Besides clan_id -1 and the NO_CLAN rank, this variant sets invitedByUUID and joinedAt to
        // SQL NULL, the same reset that deleteClan applies through ClanPlayer.
        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_players SET invitedByUUID = ?, joinedAt = ?, clan_id = ?, clan_rank = ? WHERE uuid = ?");

            preparedStatement.setNull(1, Types.VARCHAR);
            preparedStatement.setNull(2, Types.TIMESTAMP);
            // -1 is the no-clan id, the same value used for clanId in this class and in
            // deleteClan.
            preparedStatement.setInt(3, -1);
            preparedStatement.setString(4, ClanMemberRank.NO_CLAN.name());
            preparedStatement.setString(5, uuid.toString());

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN USER REMOVE FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The member count is lowered in the cache or in the row, mirroring how addUserToClan
        // raises it.
        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);
            cachedClan.decreaseCurrentMembersCount();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN MEMBERS INCREASED ( -1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET members = (members - 1) WHERE id = ?");

            preparedStatement.setInt(1, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN MEMBERS DECREASED ( -1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method removes a user from the clan.
     *
     * @param playerUUID The uuid of the player to be removed from the clan.
     */
    public void removeUserFromClan(String playerUUID) {

        // This variant resets only clan_id and clan_rank, so invitedByUUID and joinedAt keep their
        // values.
        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_players SET clan_id = ?, clan_rank = ? WHERE uuid = ?");

            preparedStatement.setInt(1, -1);
            preparedStatement.setString(2, ClanMemberRank.NO_CLAN.name());
            // The text is bound as given, so it has to be in the stored uuid form already.
            preparedStatement.setString(3, playerUUID);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN USER REMOVED FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (existInCache(this.clanId)) {

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);
            cachedClan.decreaseCurrentMembersCount();
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3Cache §7CLAN MEMBERS DECREASED ( -1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET members = (members - 1) WHERE id = ?");

            preparedStatement.setInt(1, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN MEMBERS DECREASED ( -1 ) FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method resets the kill and death statistics of a clan in cache or database.
     */
    public void resetStats() {

        // On a cache hit both counters are zeroed on the cached copy and written back. Otherwise
        // one UPDATE zeroes both columns together.
        if (existInCache(this.clanId)) {

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §6CACHE");
            }

            Clan cachedClan = (Clan) ClanSystem.getClanCacheManager().getFromCache(this.clanId);

            cachedClan.setClanDeaths(0);
            cachedClan.setClanKills(0);
            updateKeyWithValue(cachedClan);

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE §7CLAN STAT RESET FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

            return;
        }

        if (ClanSystem.isDebugMode()) {
            Bukkit.broadcastMessage("§cDEBUG §8| §aLIVE");
        }

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("UPDATE clansystem_clans SET kills = ?, deaths = ? WHERE id = ?");

            preparedStatement.setInt(1, 0);
            preparedStatement.setInt(2, 0);
            preparedStatement.setInt(3, this.clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

            if (ClanSystem.isDebugMode()) {
                Bukkit.broadcastMessage("§cDEBUG §8| §7CLAN STAT RESET FOR clanId " + this.clanId + " WITH name §c" + this.clanName);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method deletes a clan from the database and resets the clan data of its members.
     */
    public void deleteClan() {
        // Each member gets the NO_CLAN rank, cleared invite data and clan id -1 through the
        // ClanPlayer setters before the clan row is deleted. The cache entry, if there is one, is
        // removed last.
        int clanId = this.clanId;

        ArrayList<ClanPlayer> memberList = getMemberList();

        memberList.forEach(clanPlayer -> {
            clanPlayer.setClanRank(ClanMemberRank.NO_CLAN);
            clanPlayer.setInvitedByUUIDAndJoinedAt(null, null);
            clanPlayer.setClanId(-1);
        });

        try {
            PreparedStatement preparedStatement = ClanSystem.getDatabaseManager().getConnection()
                    .prepareStatement("DELETE FROM clansystem_clans WHERE id = ?");

            preparedStatement.setInt(1, clanId);

            preparedStatement.executeUpdate();
            preparedStatement.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Removing the entry keeps a later load from restoring the deleted clan out of the cache.
        if (existInCache(clanId)) {
            ClanSystem.getClanCacheManager().removeFromCache(String.valueOf(clanId));
        }
    }

    /**
     * Stores the given copy under this clan's id as text, the key that addToCache used. In debug
     * mode it then shows how long the entry has left. With Redis or without an expiring map the
     * time is unknown, and -1 selects the N/A line.
     */
    private void updateKeyWithValue(Clan cachedClan) {
        ClanSystem.getClanCacheManager().updateKeyWithValue(String.valueOf(this.clanId), cachedClan);

        long expectedExpiration = -1;

        if (!ClanSystem.getClanCacheManager().isUseRedis() && ClanSystem.getClanCacheManager().getObjectExpiringMap() != null) {

            expectedExpiration = ClanSystem.getClanCacheManager().getObjectExpiringMap().getExpectedExpiration(String.valueOf(this.clanId));

            expectedExpiration = TimeUnit.MILLISECONDS.toSeconds(expectedExpiration);
        }

        if (ClanSystem.isDebugMode()) {
            if (expectedExpiration >= 0) {

                Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §c" + ClanFunctions.intToLeftOverString(Integer.parseInt(expectedExpiration + "")));

            } else {

                Bukkit.broadcastMessage("§cDEBUG §8| §3CACHE DEATH DATE §cN/A (Redis)");
            }
        }
    }
    
    /**
     * Reads every active contract of this clan into one ClanContract per row, in the order the
     * database returns them. An SQLException is rethrown unchecked.
     */
    public Collection<ClanContract> getActiveContracts() {
        try {
            // Status is matched on the literal text active, the same value increaseContracts
            // writes.
            String query = "SELECT * FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, this.clanId);

            ResultSet rs = stmt.executeQuery();

            Collection<ClanContract> list = new ArrayList<>();

            while (rs.next()) {
                int contractId = rs.getInt("contract_id");
                String taskDescription = rs.getString("task_description");
                String status = rs.getString("status");
                String taskType = rs.getString("task_type");
                // This local shadows the field only inside the loop, so the debug line after the
                // loop prints the field.
                int clanId = rs.getInt("clan_id");
                int targetValue = rs.getInt("target_value");
                int currentValue = rs.getInt("current_value");
                Timestamp deadline = rs.getTimestamp("deadline");
                Timestamp assignedDate = rs.getTimestamp("assigned_at");
                // getInt returns 0 when pack_id is NULL.
                int packId = rs.getInt("pack_id");

                ClanContract contract = new ClanContract(
                        contractId,
                        clanId,
                        taskDescription,
                        targetValue,
                        currentValue,
                        status,
                        assignedDate,
                        deadline,
                        taskType,
                        packId
                );

                list.add(contract);
            }

            rs.close();
            stmt.close();

            if (ClanSystem.isDebugMode()) {
                System.out.println("Found " + list.size() + " active contracts for clan_id: " + clanId);
            }

            return list;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns at most the three newest active contracts, ordered by created_at, newest first.
     */
    public Collection<ClanContract> getLast3Contracts() {
        try {
            String query = "SELECT * FROM clansystem_contracts WHERE clan_id = ? AND status = 'active' ORDER BY created_at DESC LIMIT 3";
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, this.clanId);
            ResultSet rs = stmt.executeQuery();

            // isBeforeFirst is false when the result has no rows, so an empty list comes back
            // without entering the loop.
            if (!rs.isBeforeFirst()) {
                return new ArrayList<>();
            }

            Collection<ClanContract> list = new ArrayList<>();

            while (rs.next()) {
                int contractId = rs.getInt("contract_id");
                String taskDescription = rs.getString("task_description");
                String status = rs.getString("status");
                String taskType = rs.getString("task_type");
                int clanId = rs.getInt("clan_id");
                int targetValue = rs.getInt("target_value");
                int currentValue = rs.getInt("current_value");
                Timestamp deadline = rs.getTimestamp("deadline");
                Timestamp assignedDate = rs.getTimestamp("assigned_at");
                int packId = rs.getInt("pack_id");

                ClanContract contract = new ClanContract(
                        contractId,
                        clanId,
                        taskDescription,
                        targetValue,
                        currentValue,
                        status,
                        assignedDate,
                        deadline,
                        taskType,
                        packId
                );

                list.add(contract);
            }

            rs.close();
            stmt.close();

            return list;

        } catch (SQLException e) {
            // Logs through the plugin logger and then rethrows unchecked, so callers see the
            // failure as well.
            ClanSystem.getInstance().getLogger().severe("Error getting last 3 contracts: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Requests one contract and ignores the result code that increaseContracts returns.
     */
    public void increaseContracts() {
        increaseContracts(1);
    }

    /**
     * Returns -1 for an amount outside 1 to 3 or when the count query yields no row. It returns
     * the number of free slots when the request would exceed three active contracts, and otherwise
     * the number inserted. For example, with 2 active contracts, amount 2 returns 1 and inserts
     * nothing, while amount 1 inserts one row and also returns 1.
     */
    public int increaseContracts(int amount) {

        if (amount < 1 || amount > 3) {
            System.out.println("Amount must be between 1 and 3.");
            return -1;
        }

        try {
            // Only contracts with status active count toward the limit of three.
            String countQuery = "SELECT COUNT(*) AS active_contracts FROM clansystem_contracts WHERE clan_id = ? AND status = 'active'";
            PreparedStatement countStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(countQuery);
            countStmt.setInt(1, clanId);
            ResultSet countResultSet = countStmt.executeQuery();
            if (!countResultSet.next()) {
                return -1;
            }
            int activeContracts = countResultSet.getInt("active_contracts");
            countStmt.close();

            if ((activeContracts + amount) > 3) {
                System.out.println("Clan " + clanId + " kann keine weiteren Contracts erhalten. Maximale Anzahl von 3 aktiven Contracts erreicht.");
                // 3 minus the active count is 0 when the clan is full, so 0 means there is no room
                // at all.
                return (3 - activeContracts);
            }

            String insertQuery = "INSERT INTO clansystem_contracts (clan_id, task_description, target_value, current_value, status, assigned_at, deadline, task_type) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

            PreparedStatement insertStmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(insertQuery);

            for (int i = 0; i < amount; i++) {
                insertStmt.setInt(1, clanId);

                // Each batch entry draws its own random type and target from ContractScheduler, so
                // contracts added in one call can differ.
                ContractType contractType = ContractScheduler.generateRandomTaskType();
                insertStmt.setString(2, contractType.getDescription());
                insertStmt.setInt(3, ContractScheduler.generateRandomTarget());
                insertStmt.setInt(4, 0);
                insertStmt.setString(5, "active");

                // assigned_at gets the current time.
                insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                insertStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));

                // The deadline is the same local time one day later in the server's default zone;
                // for example, an assignment at 18:00 expires at 18:00 the next day.
                Timestamp deadLine = Timestamp.valueOf(LocalDateTime.now().plusDays(1));
                insertStmt.setTimestamp(7, deadLine);
                insertStmt.setString(8, contractType.name());

                // Rows are only queued here. executeBatch sends them together after the loop.
                insertStmt.addBatch();
            }

            insertStmt.executeBatch();
            insertStmt.close();

            if (ClanSystem.isDebugMode()) {
                System.out.println("Insgesamt wurden " + amount + " neue Contracts für clan id " + clanId + " hinzugefügt.");
            }

            return amount;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A clan is never allied with itself, so equal ids return false before any query.
     */
    public boolean isClanAlliedWith(int clanId2) {
        if (clanId == clanId2)
            return false;
        String query = "SELECT COUNT(*) FROM clansystem_alliances WHERE (clan_id_1 = ? AND clan_id_2 = ?) OR (clan_id_1 = ? AND clan_id_2 = ?)";

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            // The pair is bound smaller id first, the order createAlliance stores. Clans 7 and 3
            // are therefore looked up as (3, 7) whichever of them asks, and both OR branches
            // receive the same pair.
            stmt.setInt(1, Math.min(clanId, clanId2));
            stmt.setInt(2, Math.max(clanId, clanId2));
            stmt.setInt(3, Math.min(clanId, clanId2));
            stmt.setInt(4, Math.max(clanId, clanId2));

            ResultSet rs = stmt.executeQuery();

            boolean isAllied = false;
            if (rs.next()) {
                isAllied = rs.getInt(1) > 0;
            }

            rs.close();
            stmt.close();

            return isAllied;

        } catch (SQLException e) {
            // Errors are logged as a warning tagged with SubClanAlliance and answered with false,
            // so a database failure reads as not allied.
            new LogMessage(LogType.WARNING)
                    .setClassName(SubClanAlliance.class)
                    .setText("Error checking alliance: " + e.getMessage())
                    .send();
            return false;
        }
    }

    /**
     * Stores one row per pair with the smaller id in clan_id_1, the form isClanAlliedWith and
     * removeAlliance look for. Equal ids return false without a query. A failed insert is logged
     * and rethrown as a RuntimeException.
     */
    public static boolean createAlliance(int clanId1, int clanId2) {

        if (clanId1 == clanId2)
            return false;

        String query = "INSERT INTO clansystem_alliances (clan_id_1, clan_id_2) VALUES (?, ?)";

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, Math.min(clanId1, clanId2));
            stmt.setInt(2, Math.max(clanId1, clanId2));
            stmt.executeUpdate();

            stmt.close();

            return true;

        } catch (SQLException e) {

            ClanSystem.getInstance().getLogger().severe("Error creating alliance: " + e.getMessage());
            throw new RuntimeException("Error creating alliance");
        }
    }

    public static void removeAlliance(int clanId1, int clanId2) throws RuntimeException {

        // Ids are ordered the same way as in createAlliance, so removeAlliance(7, 3) deletes the
        // row stored as (3, 7). A pair with no row deletes nothing and raises no error.
        String query = "DELETE FROM clansystem_alliances WHERE clan_id_1 = ? AND clan_id_2 = ?";

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, Math.min(clanId1, clanId2));
            stmt.setInt(2, Math.max(clanId1, clanId2));
            stmt.executeUpdate();
            stmt.close();

        } catch (SQLException e) {

            ClanSystem.getInstance().getLogger().severe("Error removing alliance: " + e.getMessage());
            throw new RuntimeException("Error removing alliance");
        }
    }


    /**
     * Joins each alliance row that names this clan to the clan rows it names, then drops this
     * clan's own id, which leaves the partner ids. Each partner becomes a new Clan that loads
     * through the cache or the database, so the list costs one load per ally. On an SQL error the
     * clans found so far are returned.
     */
    public List<Clan> getAllAlliedClans() {
        String query = "SELECT c.id FROM clansystem_clans c JOIN clansystem_alliances ca ON (c.id = ca.clan_id_1 OR c.id = ca.clan_id_2) " +
                "WHERE (ca.clan_id_1 = ? OR ca.clan_id_2 = ?) AND c.id != ?";

        List<Clan> alliedClans = new ArrayList<>();

        try {
            PreparedStatement stmt = ClanSystem.getDatabaseManager().getConnection().prepareStatement(query);
            stmt.setInt(1, clanId);
            stmt.setInt(2, clanId);
            stmt.setInt(3, clanId);

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                Clan clan = new Clan(rs.getInt("id"));

                alliedClans.add(clan);
            }

            rs.close();
            stmt.close();

        } catch (SQLException e) {
            ClanSystem.getInstance().getLogger().severe("Error fetching allied clans: " + e.getMessage());
        }

        return alliedClans;
    }



    // #####################################################################################
    //
    //  GETTER
    //
    // #####################################################################################

    /**
     * This getter returns the clan database ID.
     *
     * @return the clanID as {@link Integer}
     */
    public int getClanId() {
        return clanId;
    }

    /**
     * This getter returns the clan owner UID.
     *
     * @return the owner UID as {@link Integer}
     */
    public int getOwnerUid() {
        return ownerUid;
    }

    /**
     * This getter returns the clanName of the clan.
     *
     * @return the clanName as {@link String}
     */
    public String getClanName() {
        return clanName;
    }

    /**
     * This getter returns the clanTag of the clan.
     *
     * @return the clanTag as {@link String}
     */
    public String getClanTag() {
        return clanTag;
    }

    /**
     * This getter returns the clanMemberCount of the clan.
     *
     * @return the clanMemberCount as {@link Integer}
     */
    public int getClanMemberCount() {
        return clanMemberCount;
    }

    /**
     * This getter returns the maximum member count of the clan.
     *
     * @return the clanMaxMemberSize as {@link Integer}
     */
    public int getClanMaxMemberSize() {
        return clanMaxMemberSize;
    }

    /**
     * This getter returns the clanModCount of the clan.
     *
     * @return the clanModCount as {@link Integer}
     */
    public int getClanMaxModsSize() {
        return clanMaxModsSize;
    }

    /**
     * This setter updates the clanDeaths of the clan. ONLY USE THIS IN CACHE!! IF DATABASE THEN USE METHODS: {@link #addDeath(ClanPlayer deadPlayer)}
     */
    public void setClanDeaths(int clanDeaths) {
        this.clanDeaths = clanDeaths;
    }

    /**
     * This getter returns the clanDeaths of the clan.
     *
     * @return the clanDeaths as {@link Integer}
     */
    public int getClanDeaths() {
        return clanDeaths;
    }

    /**
     * This setter updates the clanKills of the clan. ONLY USE THIS IN CACHE!! IF DATABASE THEN USE METHODS: {@link #addKillWithDeadPlayer(ClanPlayer killer, ClanPlayer deadPlayer)} or: {@link #addKill(ClanPlayer killer)}
     */
    public void setClanKills(int clanKills) {
        this.clanKills = clanKills;
    }

    /**
     * This getter returns the clanKills of the clan.
     *
     * @return the clanKills as {@link Integer}
     */
    public int getClanKills() {
        return clanKills;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    /**
     * Changes only this object. updateClanSetting is the method that writes the cached copy or the
     * row.
     */
    public void setAllowFriendlyFire(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }

    public boolean isAllowBaseTeleport() {
        return allowBaseTeleport;
    }

    /**
     * Changes only this object, like setAllowFriendlyFire. Persisting goes through
     * updateClanSetting with ALLOW_CLAN_BASE_WARPING.
     */
    public void setAllowBaseTeleport(boolean allowBaseTeleport) {
        this.allowBaseTeleport = allowBaseTeleport;
    }

    public Location getBaseLocation() {
        return baseLocation;
    }

    /**
     * Sets this object only. The loaders call it on the copy they cache, and updateClanBase is the
     * method that persists a location.
     */
    public void setBaseLocation(Location baseLocation) {
        this.baseLocation = baseLocation;
    }

    public Timestamp getNextContractTime() {
        return nextContractTime;
    }

    public int getClanModeratorStaffCount() {
        return clanModeratorStaffCount;
    }
}
