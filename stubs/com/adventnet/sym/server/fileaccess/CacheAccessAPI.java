// Stand-in of the host server: the server-wide in-memory cache.
package com.adventnet.sym.server.fileaccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheAccessAPI {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * The cached value, null when nothing is cached under this name and type.
     */
    public Object getCache(String cacheName, int cacheType) {
        return CACHE.get(cacheType + ":" + cacheName);
    }

    /**
     * Caches the value under this name and type; a null value removes the entry.
     */
    public void putCache(String cacheName, Object value, int cacheType) {
        if (value == null) {
            CACHE.remove(cacheType + ":" + cacheName);
        } else {
            CACHE.put(cacheType + ":" + cacheName, value);
        }
    }
}
