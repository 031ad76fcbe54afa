package de.quanerio.clansystem.utils.cache.interfaces;

import de.quanerio.clansystem.utils.api.clan.Clan;

public interface CacheManager {

    /**
     * This method adds a object to the cache
     *
     * @param uniqueKey        the internal key of an object
     * @param value            the value of an object
     * @param withoutExpiry    if is true the object is kept without an expiry time
     */
    void addToCache(String uniqueKey, Object value, boolean withoutExpiry);

    /**
     * This method removes an object from the cache by a key
     *
     * @param key the internal key
     */
    void removeFromCache(String key);

    /**
     * Refresh the whole cache
     */
    void refreshCache();

    /**
     * Flush the whole cache
     */
    void flushCache();

    /**
     * Update a stored object in the cache
     *
     * @param uniqueKey the internal key
     * @param newValue  the value for the object in the cache
     */
    void updateKeyWithValue(String uniqueKey, Object newValue);

    /**
     * Writes the given clan out from the cache layer; the contract places no rule on null here, so
     * implementations decide.
     */
    void exportClan(Clan clan);

    /**
     * Keys are typed Object here although addToCache takes a String, so a lookup with a non-String
     * key can only match if the implementation compares loosely.
     */
    Object getFromCache(Object key);
    Object getFromCacheOrDefault(Object key, Object defaultValue);

    /**
     * Returns whether the key is present, which differs from getFromCache returning null when a
     * key maps to a null value.
     */
    boolean findKeyInCache(Object key);
    boolean findValueInCache(Object value);

}
