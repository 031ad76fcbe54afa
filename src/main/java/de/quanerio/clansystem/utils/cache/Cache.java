/*
 * Builds a size-limited expiring map from config. renewTime defaults to 300 seconds when the key
 * is absent, and variableExpiration lets each entry carry its own expiry time.
 */
package de.quanerio.clansystem.utils.cache;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;

import lombok.Getter;

import net.jodah.expiringmap.ExpiringMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache {
    @Getter
    public static Logger logger = LoggerFactory.getLogger(Cache.class);
    @Getter
    private final ExpiringMap<String, Object> objectExpiringMap;
    @Getter
    private final int renewTime;


    public Cache() {
        FileConfig fileConfig = ClanSystem.getFileConfig();
        this.renewTime = fileConfig.getOrElse("settings.cache.expire_renew_time_in_seconds", 5 * 60);
        final int maxCacheSize = ClanSystem.getInstance().getMaxCacheSize();

        // Since maxCacheSize is an int, this holds only at exactly Integer.MAX_VALUE; in that case
        // the map stays null and startup is flagged as failed.
        if(maxCacheSize >= Integer.MAX_VALUE) {
            objectExpiringMap = null;
            ClanSystem.setStartupFailed(true, "§cCacheSize is to big in config. Limit is: " + (Integer.MAX_VALUE - 1) + ". We dont recommend such a big amount.");
            return;
        }

        objectExpiringMap = ExpiringMap.builder().maxSize(maxCacheSize).variableExpiration().build();
    }

}
