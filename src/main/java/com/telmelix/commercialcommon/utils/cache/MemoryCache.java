package com.telmelix.commercialcommon.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory for the life of the process, each with an optional expiry.
 */
public class MemoryCache {

    private static final MemoryCache INSTANCE = new MemoryCache();

    private final Map<String, Object> mValues = new HashMap<>();
    private final Map<String, Long> mExpiries = new HashMap<>();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        mValues.put(key, value);
        // A put without a time drops any earlier expiry, so the value stays until replaced.
        mExpiries.remove(key);
    }

    /**
     * Keeps the value for saveTime seconds.
     */
    public synchronized void put(String key, Object value, int saveTime) {
        mValues.put(key, value);
        // Seconds become a long in milliseconds: 30 gives now + 30000.
        mExpiries.put(key, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * The value put under key; null when there is none or it has expired.
     */
    public synchronized Object get(String key) {
        Long expiry = mExpiries.get(key);
        // Expired entries are removed only here, on read.
        if (expiry != null && expiry < System.currentTimeMillis()) {
            mValues.remove(key);
            mExpiries.remove(key);
        }
        return mValues.get(key);
    }
}
