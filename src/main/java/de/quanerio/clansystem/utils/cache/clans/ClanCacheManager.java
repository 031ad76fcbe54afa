/*
 * Caches clan objects in Redis when a ping succeeds at startup, and otherwise in an in-memory
 * ExpiringMap, and writes cached clans back to the clansystem_clans table. Most cache operations
 * first check the Redis link, rebuild the pool once if the check fails, and if that also fails
 * switch to the map, building it on first need. Under Redis, clans are stored as JSON text under a
 * prefixed key and rebuilt on every read. Under the map, the objects themselves are held, and
 * expiry calls handleExpiration, which renews or drops the entry and then exports it. A timer task
 * started by the constructor exports every cached clan at a fixed interval, and exportAll runs the
 * same pass once.
 */
package de.quanerio.clansystem.utils.cache.clans;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.Clan;
import de.quanerio.clansystem.utils.cache.Cache;
import de.quanerio.clansystem.utils.cache.interfaces.CacheManager;
import de.quanerio.clansystem.utils.config.defaults.DefaultConfig;
import de.quanerio.clansystem.utils.logs.LogMessage;
import de.quanerio.clansystem.utils.logs.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * All state is per instance except the logger and the date format. Each call reads useRedis to
 * pick the store, and objectExpiringMap stays null as long as Redis has worked since construction.
 */
public class ClanCacheManager implements CacheManager {

    private static final Logger logger = LoggerFactory.getLogger(Cache.class);
    /**
     * Built only when the map store is in use: in the constructor when Redis is disabled or fails,
     * or lazily by the first fallback in a cache method or in the export task. It stays null while
     * Redis keeps working, so code that reaches it directly, for example through
     * getObjectExpiringMap, must allow for null.
     */
    private ExpiringMap<String, Object> objectExpiringMap;
    /**
     * Time to live in seconds for map entries that expire, from
     * settings.cache.expire_renew_time_in_seconds. An entry whose clan still has online members
     * gets this full time again when it expires.
     */
    private final int renewTime;          // Sekunden
    /**
     * This limit (settings.cache.max_size) applies only to the ExpiringMap fallback. The Redis
     * store has no bound set here.
     */
    private final int maxCacheSize;      // Maximale Cache-Größe
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a");

    /**
     * Set once by startRegularExportTask at the end of the constructor, so exportAll always finds
     * it assigned.
     */
    private BukkitRunnable exportTask;

    /**
     * Stays null unless database.redis.enabled is true. reconnectRedis closes the current pool and
     * replaces it with a new one.
     */
    private JedisPool jedisPool = null;
    /**
     * Set to true only in the constructor, after a successful ping. Every failure path sets it to
     * false and nothing in this class sets it back, so a switch to the map lasts for the life of
     * the instance.
     */
    private boolean useRedis = false;
    /**
     * The index is given to the pool when it is built, and select is also called on each borrowed
     * connection when it is non-zero. The constructor and reconnectRedis reload it from the
     * database config.
     */
    private int redisDatabase = 0;
    private String redisPassword = "";

    // Redis key prefix für Clans
    private static final String CLAN_KEY_PREFIX = "clansystem_clan:";

    /**
     * Reads the TTL and the size limit first, because the fallback map built below needs
     * maxCacheSize. Redis is tried only when it is enabled in the database config. The pool gets a
     * 2000 ms timeout, and a single ping decides the store. Any exception while building the pool
     * or pinging leads to the map fallback. The export timer is started in every case.
     */
    public ClanCacheManager(ClanSystem clanSystem) {
        // Defaults to 300 seconds when the key is missing.
        renewTime = ClanSystem.getFileConfig().getOrElse("settings.cache.expire_renew_time_in_seconds", 300);
        maxCacheSize = clanSystem.getMaxCacheSize();
        boolean redisEnabled = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.enabled", false);
        if (redisEnabled) {
            String redisHost = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.host", "localhost");
            int redisPort = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.port", 6379);
            redisPassword = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.password", "");
            redisDatabase = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.database", 0);

            try {
                if (redisPassword != null && !redisPassword.isEmpty()) {
                    // A non-empty configured password is passed to the pool.
                    jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword, redisDatabase);
                } else {
                    // An empty or null configured password is passed as null, so the pool connects
                    // without authenticating.
                    jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, null, redisDatabase);
                }
                Jedis jedis = null;
                try {
                    jedis = jedisPool.getResource();
                    // Proves only that the server answers. An exception here, such as a refused
                    // connection or a rejected password, goes to the catch below, and the map is
                    // used instead.
                    jedis.ping();
                } finally {
                    if (jedis != null) {
                        // Returns the connection to the pool. Close errors are ignored so they
                        // cannot turn a good ping into a fallback.
                        try { jedis.close(); } catch (Exception ignore) {}
                    }
                }
                useRedis = true;
            } catch (Exception ex) {
                useRedis = false;
                // Variable expiration lets each put carry its own TTL and policy. The async
                // listener passes every expired value to handleExpiration as a Clan.
                objectExpiringMap = ExpiringMap.builder()
                        .maxSize(maxCacheSize)
                        .variableExpiration()
                        .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                        .build();
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + ex.getMessage())
                        .send();
            }
        } else {
            objectExpiringMap = ExpiringMap.builder()
                    .maxSize(maxCacheSize)
                    .variableExpiration()
                    .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                    .build();
            useRedis = false;
        }
        // Started last, once useRedis, jedisPool and objectExpiringMap have their startup values,
        // because the timer body reads all three on each run.
        startRegularExportTask();
    }

    /**
     * Runs on ExpiringMap's async listener thread once an entry expires. A clan with online
     * members goes back in for renewTime seconds. Otherwise it is removed. Either way it is
     * written to the database off this thread.
     */
    private void handleExpiration(Clan clanData) {
        // The map comes from the manager held by ClanSystem, so that manager's map is the one that
        // gets the renewed entry back or loses the key.
        ExpiringMap<String, Object> cache = ClanSystem.getClanCacheManager().getObjectExpiringMap();
        // The online count picks the branch. For example, 0 online members removes the entry, and
        // 3 online members puts it back for renewTime seconds.
        int onlineMembers = clanData.getOnlineMemberList().size();

        if(ClanSystem.isDebugMode()) {
            new LogMessage(LogType.DEBUG)
                    .setClassName(ClanCacheManager.class)
                    .setText("Online players: §6" + onlineMembers)
                    .send();
        }

        if (onlineMembers > 0) {
            // The key is the clan id as text, so clan 42 sits under "42". This is the same form
            // getFromCache builds with String.valueOf.
            cache.put(String.valueOf(clanData.getClanId()), clanData, ClanSystem.getExpirationPolicy(), renewTime, TimeUnit.SECONDS);
            if(ClanSystem.isDebugMode()) {
                new LogMessage(LogType.DEBUG)
                        .setClassName(ClanCacheManager.class)
                        .setText("Refreshed " + clanData.getClanName() + " in cache. §aDONE.")
                        .send();
            }
        } else {
            cache.remove(String.valueOf(clanData.getClanId()));
            if(ClanSystem.isDebugMode()) {
                new LogMessage(LogType.DEBUG)
                        .setClassName(ClanCacheManager.class)
                        .setText("Removed " + clanData.getClanName() + " from cache. §aDONE. Cache size: " + cache.size())
                        .send();
            }
        }
        // The export is scheduled off the listener thread in both branches, so the database row
        // gets the clan's state at expiry even when the clan stays cached.
        ClanSystem.getSchedulerAdapter().runAsync(() -> exportClan(clanData));
    }

    /**
     * Borrows one connection and pings it, returning true only for a reply equal to PONG, ignoring
     * case. A null pool, a failed borrow or any error from the ping gives false, and a borrowed
     * connection always goes back to the pool.
     */
    private boolean isRedisConnected() {
        if (jedisPool == null) {
            return false;
        }

        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            String response = jedis.ping();
            return "PONG".equalsIgnoreCase(response);
        } catch (Exception e) {
            if(ClanSystem.isDebugMode()) {
                new LogMessage(LogType.DEBUG)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis connection check failed: " + e.getMessage())
                        .send();
            }
            return false;
        } finally {
            if (jedis != null) {
                try {
                    jedis.close();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Baut den Redis-Pool neu auf und prüft die Verbindung
     */
    private boolean reconnectRedis() {
        try {
            // Hole frische DatabaseConfig Daten
            String redisHost = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.host", "localhost");
            int redisPort = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.port", 6379);
            // Password and database index are fields, so they are overwritten here even if the
            // rebuild below then fails.
            redisPassword = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.password", "");
            redisDatabase = DefaultConfig.getDatabaseConfig().getOrElse("database.redis.database", 0);

            // Schließe alten Pool falls vorhanden
            if (jedisPool != null) {
                try {
                    // The old pool is closed before the new one is built. Close errors are ignored
                    // so they cannot stop the rebuild.
                    jedisPool.close();
                } catch (Exception ignore) {}
            }

            // Erstelle neuen Pool
            if (redisPassword != null && !redisPassword.isEmpty()) {
                jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword, redisDatabase);
            } else {
                jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, null, redisDatabase);
            }

            // Teste Verbindung
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();
                // A ping that cannot reach the server throws instead of returning. The outer catch
                // turns that into a logged warning and false.
                String response = jedis.ping();
                boolean success = "PONG".equalsIgnoreCase(response);

                if (success && ClanSystem.isDebugMode()) {
                    new LogMessage(LogType.DEBUG)
                            .setClassName(ClanCacheManager.class)
                            .setText("§aRedis reconnection successful")
                            .send();
                }

                // useRedis is not changed here. Each caller sets it to false itself when this
                // returns false.
                return success;
            } finally {
                if (jedis != null) {
                    try {
                        jedis.close();
                    } catch (Exception ignore) {}
                }
            }
        } catch (Exception e) {
            new LogMessage(LogType.WARNING)
                    .setClassName(ClanCacheManager.class)
                    .setText("§cRedis reconnection failed: " + e.getMessage())
                    .send();
            return false;
        }
    }

    /**
     * Logs every call at DEBUG without checking debug mode. Under Redis the value is written with
     * SET and no TTL, so withoutExpiry has no effect there and the entry stays until it is removed
     * or flushed. Clans become JSON through clanToJson, and other values become their toString
     * text. Under the map, withoutExpiry chooses a plain put over a put with renewTime seconds and
     * the configured policy.
     */
    @Override
    public void addToCache(String key, Object value, boolean withoutExpiry) {
        new LogMessage(LogType.DEBUG)
                .setClassName(ClanCacheManager.class)
                .setText("§7Cache added §6" + key + " §aDONE.")
                .send();

        // Prüfe Redis-Verbindung vor Verwendung
        if (useRedis && !isRedisConnected()) {
            // The same sequence is used by the cache methods. A failed check gets one pool
            // rebuild, and only if that also fails does the call switch to the map, building it if
            // no earlier fallback has. Entries already in Redis are not copied over, so the map
            // starts without them.
            if (!reconnectRedis()) {
                // Versuche Reconnect, falls fehlschlägt -> Fallback
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap!")
                        .send();
            }
        }

        // Read again after the check above, since that check may have just cleared it.
        if (useRedis) {
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();

                // Wähle Datenbank aus, falls nicht Standard-DB
                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }

                // For example, key "42" is stored as "clansystem_clan:42".
                String redisKey = CLAN_KEY_PREFIX + key;

                // Für Clan-Objekte: Serialisiere als JSON
                if (value instanceof Clan) {
                    Clan clan = (Clan) value;
                    JSONObject clanJson = clanToJson(clan);
                    jedis.set(redisKey, clanJson.toString());
                } else {
                    // Für andere Objekte: toString()
                    jedis.set(redisKey, value.toString());
                }

            } catch (Exception e) {
                // A failed write switches the store for good. The value is then put into the map
                // under the same expiry rule, so this call's value is not dropped.
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + e.getMessage())
                        .send();
                if (withoutExpiry) {
                    objectExpiringMap.put(key, value);
                } else {
                    objectExpiringMap.put(key, value, ClanSystem.getExpirationPolicy(), renewTime, TimeUnit.SECONDS);
                }
            } finally {
                if (jedis != null) {
                    // Returns the connection to the pool, both after success and after the
                    // fallback.
                    jedis.close();
                }
            }
        } else {
            if (withoutExpiry) {
                objectExpiringMap.put(key, value);
            } else {
                objectExpiringMap.put(key, value, ClanSystem.getExpirationPolicy(), renewTime, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Deletes the prefixed Redis key or the map entry, whichever store is in use. Removing a key
     * that is not there changes nothing in either store. If Redis fails, the removal is repeated
     * against the map after the switch.
     */
    @Override
    public void removeFromCache(String key) {
        // Prüfe Redis-Verbindung vor Verwendung
        if (useRedis && !isRedisConnected()) {
            if (!reconnectRedis()) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap!")
                        .send();
            }
        }

        if (useRedis) {
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();

                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }

                String redisKey = CLAN_KEY_PREFIX + key;
                // DEL on a key that does not exist returns 0 and changes nothing.
                jedis.del(redisKey);

            } catch (Exception e) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + e.getMessage())
                        .send();
                objectExpiringMap.remove(key);
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else {
            objectExpiringMap.remove(key);
        }
    }

    /**
     * Writes the clan's fields into its existing clansystem_clans row, matched by id. This is an
     * UPDATE and never an insert, so a clan with no row changes nothing. Only SQLException is
     * caught and logged. It runs on the calling thread, which may be the timer thread, a scheduler
     * async task or the caller of exportAll.
     */
    @Override
    public void exportClan(Clan clan) {
        if(ClanSystem.isDebugMode()) {
            new LogMessage(LogType.DEBUG)
                    .setClassName(ClanCacheManager.class)
                    .setText("§cCACHE EXPORT START")
                    .send();
        }

        Connection conn = null;
        PreparedStatement preparedStatement = null;

        try {
            conn = ClanSystem.getDatabaseManager().getConnection();
            // Twelve placeholders: the eleven columns in order, then the id for the WHERE clause.
            String updateSql = "UPDATE clansystem_clans SET name = ?, owner_uid = ?, members = ?, kills = ?, deaths = ?, max_members = ?, max_mods = ?, tag = ?, allowFriendlyFire = ?, allowBaseTeleport = ?, base_loc = ? WHERE id = ?";
            preparedStatement = conn.prepareStatement(updateSql);

            preparedStatement.setString(1, clan.getClanName());
            preparedStatement.setInt(2, clan.getOwnerUid());
            // The members column gets the member count.
            preparedStatement.setInt(3, clan.getClanMemberCount());
            preparedStatement.setInt(4, clan.getClanKills());
            preparedStatement.setInt(5, clan.getClanDeaths());
            preparedStatement.setInt(6, clan.getClanMaxMemberSize());
            preparedStatement.setInt(7, clan.getClanMaxModsSize());
            preparedStatement.setString(8, clan.getClanTag());
            preparedStatement.setBoolean(9, clan.isAllowFriendlyFire());
            preparedStatement.setBoolean(10, clan.isAllowBaseTeleport());

            // Base Location serialisieren und speichern
            Location baseLoc = clan.getBaseLocation();
            if (baseLoc != null) {
                // Stored as world;x;y;z;yaw;pitch with six decimals each. For example, a base in
                // "world" at 10.5, 64, -3 with yaw 90 and pitch 0 becomes
                // world;10.500000;64.000000;-3.000000;90.000000;0.000000. String.format uses the
                // default locale, so the decimal mark follows that locale.
                String serializedLoc = String.format("%s;%f;%f;%f;%f;%f",
                        baseLoc.getWorld().getName(),
                        baseLoc.getX(),
                        baseLoc.getY(),
                        baseLoc.getZ(),
                        baseLoc.getYaw(),
                        baseLoc.getPitch());
                preparedStatement.setString(11, serializedLoc);
            } else {
                // A clan without a base is stored as SQL NULL, not as an empty string.
                preparedStatement.setNull(11, java.sql.Types.VARCHAR);
            }

            preparedStatement.setInt(12, clan.getClanId());

            preparedStatement.executeUpdate();

            if (ClanSystem.isDebugMode()) {
                new LogMessage(LogType.DEBUG)
                        .setClassName(ClanCacheManager.class)
                        .setText("§aDONE §7for clanId §6" + clan.getClanId() + " §7with name §6" + clan.getClanName())
                        .send();
            }
        } catch (SQLException ex) {
            // A failed export is only logged. A clan that is still cached is written again on the
            // next timer run.
            new LogMessage(LogType.CRITICAL)
                    .setClassName(ClanCacheManager.class)
                    .setText("§cError on cache export: " + ex.getMessage())
                    .send();
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                    new LogMessage(LogType.CRITICAL)
                            .setClassName(ClanCacheManager.class)
                            .setText("§cError closing PreparedStatement: " + ex.getMessage())
                            .send();
                }
            }
        }
    }

    /**
     * Has no effect in this manager.
     */
    @Override
    public void refreshCache() {
        // Keine Implementierung notwendig
    }

    /**
     * Logs at CRITICAL on every call. Unlike the other cache methods it does not check the
     * connection first and has no fallback. An error from Redis here goes to the caller and leaves
     * useRedis unchanged.
     */
    @Override
    public void flushCache() {
        new LogMessage(LogType.CRITICAL)
                .setClassName(ClanCacheManager.class)
                .setText("§c⚠️ Cache was flushed! ⚠️")
                .send();
        // Under Redis the clan keys stored there are deleted. The map is cleared if it was built;
        // while Redis is active it may be null.
        if (useRedis) {
            try (Jedis jedis = jedisPool.getResource()) {
                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }
                // KEYS walks the whole selected database for the pattern. Each match is then
                // deleted one at a time, and keys without the clan prefix are left alone.
                for (String key : jedis.keys(CLAN_KEY_PREFIX + "*")) {
                    jedis.del(key);
                }
            }
        }
        if (objectExpiringMap != null) {
            objectExpiringMap.clear();
        }
    }

    /**
     * The key may be any object. It is turned into text both for the Redis key and for the map
     * lookup, so 42 and "42" find the same clan. Under Redis a missing key gives null, text that
     * parses as a clan gives a new Clan built from the JSON, and anything else gives the raw
     * stored string. Each Redis read builds a fresh object, so changes to it stay local until
     * written back through addToCache or updateKeyWithValue.
     */
    @Override
    public Object getFromCache(Object key) {
        // Prüfe Redis-Verbindung vor Verwendung
        if (useRedis && !isRedisConnected()) {
            if (!reconnectRedis()) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap!")
                        .send();
            }
        }

        if (useRedis) {
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();

                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }

                String redisKey = CLAN_KEY_PREFIX + key;
                String jsonData = jedis.get(redisKey);

                if (jsonData == null) {
                    return null;
                }

                // Versuche als Clan zu deserialisieren
                try {
                    // Parse and conversion errors are caught by the inner catch, so text that is
                    // not a clan is returned as a string and does not count as a connection error.
                    JSONObject clanJson = new JSONObject(jsonData);
                    return jsonToClan(clanJson);
                } catch (Exception e) {
                    // Fallback: Als String zurückgeben
                    return jsonData;
                }

            } catch (Exception e) {
                // Only errors from borrowing, select or GET reach this point. The key is then
                // looked up in the map, which holds only what was put into it since the switch.
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + e.getMessage())
                        .send();
                return objectExpiringMap.get(String.valueOf(key));
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else {
            return objectExpiringMap.get(String.valueOf(key));
        }
    }

    /**
     * A null from getFromCache, meaning no entry, gives defaultValue. Any other result is returned
     * as is, including a raw string from Redis.
     */
    @Override
    public Object getFromCacheOrDefault(Object key, Object defaultValue) {
        Object value = getFromCache(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Reports only whether the key is present. Under Redis this is EXISTS on the prefixed key, and
     * under the map it is containsKey on String.valueOf(key). If Redis fails, the answer comes
     * from the map.
     */
    @Override
    public boolean findKeyInCache(Object key) {
        // Prüfe Redis-Verbindung vor Verwendung
        if (useRedis && !isRedisConnected()) {
            if (!reconnectRedis()) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap!")
                        .send();
            }
        }

        if (useRedis) {
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();

                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }

                String redisKey = CLAN_KEY_PREFIX + key;
                return jedis.exists(redisKey);

            } catch (Exception e) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + e.getMessage())
                        .send();
                return objectExpiringMap.containsKey(String.valueOf(key));
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else {
            return objectExpiringMap.containsKey(String.valueOf(key));
        }
    }

    /**
     * Under Redis it scans every clan key with KEYS and one GET per key, so its cost grows with
     * the number of cached clans. It returns true at the first match. Under the map, containsValue
     * compares the stored objects with equals.
     */
    @Override
    public boolean findValueInCache(Object value) {
        // Prüfe Redis-Verbindung vor Verwendung
        if (useRedis && !isRedisConnected()) {
            if (!reconnectRedis()) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap!")
                        .send();
            }
        }

        if (useRedis) {
            Jedis jedis = null;
            try {
                jedis = jedisPool.getResource();

                if (redisDatabase != 0) {
                    jedis.select(redisDatabase);
                }

                // Durchsuche alle Clan-Schlüssel
                Set<String> keys = jedis.keys(CLAN_KEY_PREFIX + "*");

                for (String key : keys) {
                    String storedValue = jedis.get(key);
                    // Matching is exact string equality between the stored text, JSON for clans,
                    // and value.toString().
                    if (storedValue != null && storedValue.equals(value.toString())) {
                        return true;
                    }
                }
                return false;

            } catch (Exception e) {
                useRedis = false;
                if (objectExpiringMap == null) {
                    objectExpiringMap = ExpiringMap.builder()
                            .maxSize(maxCacheSize)
                            .variableExpiration()
                            .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                            .build();
                }
                new LogMessage(LogType.WARNING)
                        .setClassName(ClanCacheManager.class)
                        .setText("§cRedis not connected, fallback to ExpiringMap! Reason: " + e.getMessage())
                        .send();
                return objectExpiringMap.containsValue(value);
            } finally {
                if (jedis != null) {
                    jedis.close();
                }
            }
        } else {
            return objectExpiringMap.containsValue(value);
        }
    }

    /**
     * Under Redis it goes through addToCache with withoutExpiry set, so the key is written with no
     * TTL whether or not it existed before. The connection check and fallback of addToCache apply
     * as well.
     */
    @Override
    public void updateKeyWithValue(String key, Object value) {
        if (useRedis) {
            // Für Redis: Überschreibe den gespeicherten Wert
            addToCache(key, value, true);
        } else {
            // Under the map the update runs at once and only if the key is present, so a read
            // right after this call sees the new value.
            objectExpiringMap.computeIfPresent(key, (k, val) -> value);
        }
    }

    /**
     * Writes one semicolon-separated line per cached clan to dumps/clanCacheDump.txt in the plugin
     * data folder. All rows are built in memory and written in a single call, and values that are
     * not clans are skipped.
     */
    public void dumpCache() {
        String dumpFilePath = ClanSystem.getInstance().getDataFolder() + "/dumps/clanCacheDump.txt";

        File file = new File(dumpFilePath);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be created, opening the
            // stream below throws, and that IOException is logged.
            parentDir.mkdirs();
        }

        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream without append truncates the file, so each dump replaces the
            // previous one.
            fos = new FileOutputStream(dumpFilePath);
            writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);

            StringBuilder dumpBuilder = new StringBuilder();

            // The column names follow the order of the fields formatted below.
            String header = "ID;Name;OwnerUID;Mitglieder;Tag;Kills;Deaths;MaxMember;MaxMods;FriendlyFire;BaseTeleport;BaseLocation\n";
            dumpBuilder.append(header);

            // With Redis active the clans are read from their Redis keys, since the map may be
            // null then. Otherwise the map entries are dumped.
            ArrayList<Object> values = new ArrayList<>();
            if (useRedis) {
                try (Jedis jedis = jedisPool.getResource()) {
                    if (redisDatabase != 0) {
                        jedis.select(redisDatabase);
                    }
                    for (String key : jedis.keys(CLAN_KEY_PREFIX + "*")) {
                        // Strips the prefix, so "clansystem_clan:42" becomes "42", because
                        // getFromCache adds the prefix again. Values that are not clans come back
                        // as strings and are dropped by the instanceof check below.
                        values.add(getFromCache(key.substring(CLAN_KEY_PREFIX.length())));
                    }
                }
            } else {
                values.addAll(objectExpiringMap.values());
            }
            values.forEach(value -> {
                if (value instanceof Clan) {
                    Clan clan = (Clan) value;

                    String baseLocSerialized = "null";
                    if (clan.getBaseLocation() != null) {
                        Location loc = clan.getBaseLocation();
                        // Uses two decimals here, against six in exportClan, so 10.5 prints as
                        // 10.50, again with the default locale's decimal mark.
                        baseLocSerialized = String.format("%s;%.2f;%.2f;%.2f;%.2f;%.2f",
                                loc.getWorld().getName(),
                                loc.getX(),
                                loc.getY(),
                                loc.getZ(),
                                loc.getYaw(),
                                loc.getPitch());
                    }

                    // The fields follow header order, and the two flags print as true or false.
                    String dump = String.format("%d;%s;%d;%d;%s;%d;%d;%d;%d;%b;%b;%s\n",
                            clan.getClanId(),
                            clan.getClanName(),
                            clan.getOwnerUid(),
                            clan.getClanMemberCount(),
                            clan.getClanTag(),
                            clan.getClanKills(),
                            clan.getClanDeaths(),
                            clan.getClanMaxMemberSize(),
                            clan.getClanMaxModsSize(),
                            clan.isAllowFriendlyFire(),
                            clan.isAllowBaseTeleport(),
                            baseLocSerialized);
                    dumpBuilder.append(dump);
                }
            });

            writer.write(dumpBuilder.toString());

        } catch (IOException ex) {
            new LogMessage(LogType.CRITICAL)
                    .setClassName(ClanCacheManager.class)
                    .setText("§cError initializing dump stream: " + ex.getMessage())
                    .send();
        } finally {
            if (writer != null) {
                try {
                    // Closing the writer flushes it and also closes the underlying stream. That is
                    // why fos is closed separately only when the writer was never created.
                    writer.close();
                } catch (IOException ex) {
                    new LogMessage(LogType.CRITICAL)
                            .setClassName(ClanCacheManager.class)
                            .setText("§cError closing writer: " + ex.getMessage())
                            .send();
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    new LogMessage(LogType.CRITICAL)
                            .setClassName(ClanCacheManager.class)
                            .setText("§cError closing file output stream: " + ex.getMessage())
                            .send();
                }
            }
        }
    }

    /**
     * Methode zum Entfernen eines Clans aus dem Cache
     */
    public void removeClanFromCache(Clan clan) {
        // Logs at WARNING level, and only in debug mode.
        if(ClanSystem.isDebugMode()) {
            new LogMessage(LogType.WARNING)
                    .setClassName(ClanCacheManager.class)
                    .setText("§cRemoved clan §6" + clan.getClanName() + " §cfrom cache")
                    .send();
        }
        // Clans are cached under their id, as handleExpiration stores them. removeFromCache
        // deletes the Redis key or the map entry, whichever is in use.
        removeFromCache(String.valueOf(clan.getClanId()));
        // The export is queued after the removal and uses the Clan object the caller passed, so
        // the database gets its last state even though it is no longer cached.
        ClanSystem.getSchedulerAdapter().runAsync(() -> exportClan(clan));
    }

    /**
     * Konvertiert ein Clan-Objekt in ein JSONObject für Redis-Speicherung
     */
    private JSONObject clanToJson(Clan clan) {
        // The keys written here must match the ones jsonToClan reads. The base location is nested
        // as its own object and left out when there is none.
        JSONObject json = new JSONObject();
        json.put("clanId", clan.getClanId());
        json.put("clanName", clan.getClanName());
        json.put("ownerUid", clan.getOwnerUid());
        json.put("clanMemberCount", clan.getClanMemberCount());
        json.put("clanTag", clan.getClanTag());
        json.put("clanKills", clan.getClanKills());
        json.put("clanDeaths", clan.getClanDeaths());
        json.put("clanMaxMemberSize", clan.getClanMaxMemberSize());
        json.put("clanMaxModsSize", clan.getClanMaxModsSize());
        json.put("allowFriendlyFire", clan.isAllowFriendlyFire());
        json.put("allowBaseTeleport", clan.isAllowBaseTeleport());

        if (clan.getBaseLocation() != null) {
            Location loc = clan.getBaseLocation();
            JSONObject locationJson = new JSONObject();
            // Only the world name is stored, and jsonToClan looks the world up again by that name.
            locationJson.put("world", loc.getWorld().getName());
            locationJson.put("x", loc.getX());
            locationJson.put("y", loc.getY());
            locationJson.put("z", loc.getZ());
            // Yaw and pitch are floats. JSON keeps them as numbers, and jsonToClan casts them back
            // to float.
            locationJson.put("yaw", loc.getYaw());
            locationJson.put("pitch", loc.getPitch());
            json.put("baseLocation", locationJson);
        }

        return json;
    }

    /**
     * Konvertiert ein JSONObject aus Redis zurück in ein Clan-Objekt
     */
    private Clan jsonToClan(JSONObject json) {
        // getInt, getString and getBoolean throw JSONException when a key is missing or has the
        // wrong type. getFromCache catches that and returns the raw text, and the export task
        // skips the entry.
        int clanId = json.getInt("clanId");
        String clanName = json.getString("clanName");
        int ownerUid = json.getInt("ownerUid");
        int clanMemberCount = json.getInt("clanMemberCount");
        int clanKills = json.getInt("clanKills");
        int clanDeaths = json.getInt("clanDeaths");
        int clanMaxMemberSize = json.getInt("clanMaxMemberSize");
        int clanMaxModsSize = json.getInt("clanMaxModsSize");
        String clanTag = json.getString("clanTag");
        boolean allowFriendlyFire = json.getBoolean("allowFriendlyFire");
        boolean allowBaseTeleport = json.getBoolean("allowBaseTeleport");

        Location baseLocation = null;
        if (json.has("baseLocation")) {
            JSONObject locationJson = json.getJSONObject("baseLocation");
            String worldName = locationJson.getString("world");
            double x = locationJson.getDouble("x");
            double y = locationJson.getDouble("y");
            double z = locationJson.getDouble("z");
            float yaw = (float) locationJson.getDouble("yaw");
            float pitch = (float) locationJson.getDouble("pitch");

            // Bukkit.getWorld returns null when no world of that name is loaded, and the Location
            // is then built with a null world.
            World world = Bukkit.getWorld(worldName);
            baseLocation = new Location(world, x, y, z, yaw, pitch);
        }

        Timestamp nextContractTime = null;
        // Read only when the key is present and not JSON null. Timestamp.valueOf accepts only the
        // JDBC timestamp escape format, and any parse error leaves the value null.
        if (json.has("nextContractTime") && !json.isNull("nextContractTime")) {
            try {
                nextContractTime = Timestamp.valueOf(json.getString("nextContractTime"));
            } catch (Exception e) {
                // Ignoriere
            }
        }

        // The arguments follow the Clan constructor's order, which differs from the JSON layout:
        // the tag comes after the two max sizes.
        return new Clan(clanId, clanName, ownerUid, clanMemberCount, clanKills, clanDeaths,
                clanMaxMemberSize, clanMaxModsSize, clanTag, allowFriendlyFire, allowBaseTeleport,
                baseLocation, nextContractTime);
    }

    /**
     * Schedules an async Bukkit timer that exports every cached clan once per interval. Under
     * Redis it reads all prefixed keys, rebuilds each clan from its JSON and exports it, skipping
     * any entry that fails to parse or export without a log. A Redis error switches the store to
     * the map, and that same run then exports what the map holds.
     */
    private void startRegularExportTask() {
        int exportIntervalSeconds = ClanSystem.getFileConfig().getOrElse("settings.cache.export_interval_seconds", 300); // Standard: 300 Sekunden (5 Minuten)

        exportTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (useRedis) {
                    // Für Redis: Hole alle Clans
                    Jedis jedis = null;
                    try {
                        jedis = jedisPool.getResource();
                        if (redisDatabase != 0) {
                            jedis.select(redisDatabase);
                        }

                        Set<String> keys = jedis.keys(CLAN_KEY_PREFIX + "*");
                        for (String key : keys) {
                            String jsonData = jedis.get(key);
                            if (jsonData != null) {
                                try {
                                    JSONObject clanJson = new JSONObject(jsonData);
                                    Clan clan = jsonToClan(clanJson);
                                    exportClan(clan);

                                    if (ClanSystem.isDebugMode()) {
                                        new LogMessage(LogType.DEBUG)
                                                .setClassName(ClanCacheManager.class)
                                                .setText("§aExported clan §6" + clan.getClanName() + " §afrom redis")
                                                .send();
                                    }
                                } catch (Exception e) {
                                    // Ignoriere ungültige Daten
                                }
                            }
                        }
                    } catch (Exception e) {
                        // This switches the store for all later calls, not only for this run.
                        useRedis = false;
                        if (objectExpiringMap == null) {
                            objectExpiringMap = ExpiringMap.builder()
                                    .maxSize(maxCacheSize)
                                    .variableExpiration()
                                    .asyncExpirationListener((k, v) -> handleExpiration((Clan) v))
                                    .build();
                        }
                        new LogMessage(LogType.WARNING)
                                .setClassName(ClanCacheManager.class)
                                .setText("§cRedis connection failed in export task, fallback to ExpiringMap! Reason: " + e.getMessage())
                                .send();

                        // Fallback: exportiere ExpiringMap
                        for (Object value : objectExpiringMap.values()) {
                            if (value instanceof Clan) {
                                Clan clan = (Clan) value;
                                exportClan(clan);
                                if (ClanSystem.isDebugMode()) {
                                    new LogMessage(LogType.DEBUG)
                                            .setClassName(ClanCacheManager.class)
                                            .setText("§aExported clan §6" + clan.getClanName() + " §afrom ExpiringMap (fallback)")
                                            .send();
                                }
                            }
                        }
                    }
                } else {
                    // Für ExpiringMap
                    for (Object value : objectExpiringMap.values()) {
                        if (value instanceof Clan) {
                            Clan clan = (Clan) value;
                            exportClan(clan);
                            if (ClanSystem.isDebugMode()) {
                                new LogMessage(LogType.DEBUG)
                                        .setClassName(ClanCacheManager.class)
                                        .setText("§aExported clan §6" + clan.getClanName() + " §afrom ExpiringMap")
                                        .send();
                            }
                        }
                    }
                }
            }
        };
        // Bukkit counts in ticks, 20 per second, so 300 seconds gives 6000 ticks. That value is
        // used both as the first delay and as the period, so nothing is exported right at startup.
        exportTask.runTaskTimerAsynchronously(ClanSystem.getInstance(), exportIntervalSeconds * 20L, exportIntervalSeconds * 20L);
    }

    /**
     * Runs the export task once more, on the calling thread; onDisable calls it so the cached
     * clans reach the database before it is disconnected.
     */
    public void exportAll() {
        // Calls the task body directly, which leaves the timer's schedule unchanged.
        exportTask.run();
    }

    /**
     * Shows the current store. It can change from true to false during any cache call or export
     * run.
     */
    public boolean isUseRedis() {
        return useRedis;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Returns null while Redis is the store and no fallback has happened. handleExpiration reads
     * the map through this getter.
     */
    public ExpiringMap<String, Object> getObjectExpiringMap() {
        return objectExpiringMap;
    }

    public int getRenewTime() {
        return renewTime;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }
}
