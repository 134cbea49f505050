/*
 * Process-wide singleton holding at most 16 objects by key; LruCache counts each entry as 1 and
 * evicts the least recently used one when a 17th arrives, so a page reading a key must handle
 * null.
 */
package com.elrebex.base.util;

import android.util.LruCache;

/**
 * 页面之间传递大对象（如抠图位图）的内存缓存
 */
public class DataCache {
    private static final int MAX_ENTRIES = 16;
    private static volatile DataCache instance;

    private final LruCache<String, Object> cache = new LruCache<>(MAX_ENTRIES);

    private DataCache() {
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        // A null value removes the key, since LruCache rejects null values.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) cache.get(key);
    }
}
