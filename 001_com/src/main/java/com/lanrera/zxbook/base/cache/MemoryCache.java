/*
 * Keeps byte arrays in an android.util.LruCache bounded at 2 MB of total array length, dropping
 * least recently used entries past the bound.
 */
package com.lanrera.zxbook.base.cache;

import android.util.LruCache;

public class MemoryCache implements ByteCache {
    private final int maxSize;
    private LruCache<String, byte[]> cache;

    public MemoryCache() {
        maxSize = 2 * 1024 * 1024;
        cache = new LruCache<String, byte[]>(maxSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Size counts bytes, so the 2 MB bound applies to data, not entry count.
                return value.length;
            }
        };
    }

    @Override
    public void put(String key, byte[] value) {
        cache.put(key, value);
    }

    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }
}
