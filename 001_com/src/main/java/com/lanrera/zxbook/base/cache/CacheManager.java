/*
 * Singleton in front of a two-level byte cache: an LRU memory cache and files under the app cache
 * folder "cache". Every public key is the category name joined to the caller key, e.g. BookCatalog
 * with "12" gives "BookCatalog12". init must run before any other method, since both caches are
 * null until then. Reads try memory first, then the file, and copy file hits into memory.
 * putString writes both levels, while the file-only methods (putFileString, getFileBytes, hasFile,
 * removeFile) skip memory, so removeFile leaves any memory copy in place.
 */
package com.lanrera.zxbook.base.cache;

import com.lanrera.android.util.AppHelper;

/**
 * cache manager to put and get byte arrays
 */
public class CacheManager {
    private static CacheManager instance = new CacheManager();
    private ByteCache memoryCache;
    private FileCache fileCache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void init() {
        memoryCache = new MemoryCache();
        fileCache = new FileCache(AppHelper.getContext(), "cache");
    }

    public byte[] getBytes(CacheCategory category, String key) {
        return loadBytes(category + key);
    }

    public void putString(CacheCategory category, String key, String value) {
        storeString(category + key, value);
    }

    private void storeString(String key, String value) {
        // String.getBytes uses the platform default charset.
        storeBytes(key, value.getBytes());
    }

    private void storeBytes(String key, byte[] value) {
        memoryCache.put(key, value);
        fileCache.put(key, value);
    }

    private byte[] loadBytes(String key) {
        byte[] value = loadFromMemory(key);
        if (value == null) {
            value = readFile(key);
            if (value != null) {
                saveToMemory(key, value);
            }
        }
        return value;
    }

    private byte[] loadFromMemory(String key) {
        return memoryCache.get(key);
    }

    private void saveToMemory(String key, byte[] value) {
        memoryCache.put(key, value);
    }

    /**
     * Writes the file, and refreshes the memory copy only if one is already held.
     * getFileBytes reads it back, and getBytes finds it after a memory miss.
     */
    public void putBytes(CacheCategory category, String key, byte[] value) {
        writeFile(category + key, value);
        if (loadFromMemory(category + key) != null) {
            saveToMemory(category + key, value);
        }
    }

    public byte[] getFileBytes(CacheCategory category, String key) {
        return readFile(category + key);
    }

    public boolean hasFile(CacheCategory category, String key) {
        final String fileKey = category + key;
        // Answers from FileCache's key set, not the disk, so it can be false for an existing file
        // until the startup key scan has finished.
        return fileCache.contains(fileKey);
    }

    public void putFileString(CacheCategory category, String key, String value) {
        writeFileString(category + key, value);
    }

    private void writeFileString(String key, String value) {
        writeFile(key, value.getBytes());
    }

    private void writeFile(String key, byte[] value) {
        fileCache.put(key, value);
    }

    private byte[] readFile(String key) {
        return fileCache.get(key);
    }

    public void removeFile(CacheCategory category, String key) {
        final String fileKey = category + key;
        fileCache.remove(fileKey);
    }
}
