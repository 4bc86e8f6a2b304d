/*
 * Key-to-byte-array store contract shared by the memory and file caches.
 */
package com.lanrera.zxbook.base.cache;

public interface ByteCache {
    void put(String key, byte[] value);

    byte[] get(String key);
}
