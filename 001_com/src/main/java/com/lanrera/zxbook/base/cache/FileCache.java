/*
 * Stores each entry as a file in a folder under the app cache dir, named from the key's bytes via
 * StringUtil.toHexString, and rebuilds keys from names with hexToBytes. A background thread
 * started in the constructor fills an in-memory key set from existing files, and contains consults
 * only that set. put first evicts the oldest-modified files when the new bytes would push the
 * folder past 200 MB, then writes under a per-key lock that get and remove also take. Failures are
 * logged and turned into null results or ignored instead of being thrown.
 */
package com.lanrera.zxbook.base.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 存储文件
 */
public class FileCache implements ByteCache {

    private long maxSize = 200 * 1024 * 1024;
    /**
     * Eviction goes on until the total is below maxSize * trimRatio - newSize, e.g. 200 MB * 0.9 -
     * 10 MB = 170 MB.
     */
    private float trimRatio = 0.9f;
    private File directory;
    /**
     * One ReentrantLock per key, created on first use by lockFor and kept for reuse; map access is
     * serialized by lockFor's synchronized.
     */
    private Map<String, Lock> locks = new HashMap<>();
    /**
     * Synchronized because the startup thread and callers add and remove keys concurrently.
     */
    private Set<String> keys = Collections.synchronizedSet(new HashSet<String>());

    public FileCache(Context context, String folder) {
        directory = new File(context.getCacheDir(), folder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadExistingKeys();
            }

        }).start();
    }

    /**
     * A missing directory or a failed listing leaves the key set empty.
     */
    private void loadExistingKeys() {
        if (!directory.exists()) {
            return;
        }

        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.exists()) {
                String key = decodeKey(file.getName());
                keys.add(key);
            }
        }
        Logger2.debug("FileCache", "initKeys finished.");
    }

    @Override
    public void put(String key, byte[] value) {
        // Room is made before the key lock is taken; an existing file for the same key is still
        // counted in the total.
        evictToFit(value.length);
        final Lock lock = lockFor(key);
        FileOutputStream fos = null;
        ByteArrayInputStream ins = null;
        try {
            lock.lock();
            final File file = fileFor(key);
            fos = new FileOutputStream(file);
            ins = new ByteArrayInputStream(value);
            copyStream(fos, ins);
            // The key is recorded only after the whole value has been copied without an exception.
            keys.add(key);
            Logger2.debug("FileCache", "put file cache success: " + "key = " + key + ", fileName = " + file.getName());
        } catch (Throwable e) {
            Logger2.error("FileCache", "put file cache failed: " + "key = " + key, e);
        } finally {
            closeQuietly(fos);
            closeQuietly(ins);
            lock.unlock();
        }
    }

    @NonNull
    private synchronized Lock lockFor(String key) {
        Lock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    private void evictToFit(int newSize) {
        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        long totalSize = 0;
        for (File file : files) {
            if (file != null && file.exists()) {
                totalSize += file.length();
            }
        }
        // Example: 195 MB on disk plus a 10 MB value is 205 MB, over the 200 MB cap, so eviction
        // runs toward 170 MB.
        if (newSize + totalSize <= maxSize) {
            return;
        }
        final List<FileEntry> entries = FileEntry.fromFiles(files);
        // Ascending lastModified puts the oldest files first.
        Collections.sort(entries, LAST_MODIFIED_ORDER);
        final float targetSize = maxSize * trimRatio - newSize;
        for (FileEntry entry : entries) {
            final File file = entry.file;
            // Files deleted or rewritten since the listing are skipped, so a fresh write is not
            // evicted by stale data.
            if (file.exists() && file.lastModified() == entry.lastModified) {
                final long length = file.length();
                file.delete();
                keys.remove(decodeKey(file.getName()));
                Logger2.debug("FileCache", "pure: file = " + file.getName());
                totalSize -= length;
                if (totalSize < targetSize) {
                    return;
                }
            }
        }
    }

    /**
     * Copies in 4 KB chunks until end of stream; neither stream is closed here.
     */
    private void copyStream(OutputStream os, InputStream in) throws IOException {
        int read;
        byte[] buff = new byte[4096];
        while ((read = in.read(buff)) != -1) {
            os.write(buff, 0, read);
        }
    }

    @Override
    public byte[] get(String key) {
        final Lock lock = lockFor(key);
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            lock.lock();
            final File file = fileFor(key);
            // A missing file returns null without logging an error.
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            copyStream(bos, fis);
            Logger2.debug("FileCache", "get file cache success: " + "key = " + key + ", fileName = " + file.getName());
            return bos.toByteArray();
        } catch (Throwable e) {
            Logger2.error("FileCache", "get file cache failed: " + "key = " + key, e);
            return null;
        } finally {
            closeQuietly(fis);
            closeQuietly(bos);
            lock.unlock();
        }
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }

    public void remove(String key) {
        final Lock lock = lockFor(key);
        try {
            lock.lock();
            final File file = fileFor(key);
            file.delete();
            keys.remove(key);
            Logger2.debug("FileCache", "remove file cache success: " + "key = " + key + ", fileName = " + file.getName());
        } catch (Throwable e) {
            Logger2.error("FileCache", "remove file cache failed: " + "key = " + key, e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A null key encodes to null and raises FileNotFoundException, which put, get and remove
     * catch; the directory is created on demand.
     */
    private File fileFor(String key) throws FileNotFoundException {
        final String fileName = encodeKey(key);
        if (TextUtils.isEmpty(fileName)) {
            throw new FileNotFoundException();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, fileName);
    }

    private String encodeKey(String key) {
        if (key == null) {
            return null;
        }
        return StringUtil.toHexString(key.getBytes());
    }

    private String decodeKey(String key) {
        if (key == null) {
            return null;
        }
        final byte[] bytes = StringUtil.hexToBytes(key);
        return new String(bytes);
    }

    /**
     * Null is ignored, and a close failure is only logged.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger2.error("FileCache", "close: ", e);
        }
    }

    /**
     * Snapshots lastModified at listing time, so sorting stays consistent while files change and
     * eviction can spot later rewrites.
     */
    static class FileEntry {
        File file;
        long lastModified;

        public FileEntry(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        public static List<FileEntry> fromFiles(File[] files) {
            if (files == null) {
                return null;
            }
            List<FileEntry> entries = new ArrayList<>(files.length);
            for (File file : files) {
                if (file != null) {
                    final FileEntry entry = new FileEntry(file);
                    entries.add(entry);
                }
            }
            return entries;
        }
    }

    /**
     * Orders entries by their snapshot time, oldest first.
     */
    public static final Comparator<FileEntry> LAST_MODIFIED_ORDER = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByModified((FileEntry) o1, (FileEntry) o2);
        }

        public int compareByModified(FileEntry e1, FileEntry e2) {
            return Long.compare(e1.lastModified, e2.lastModified);
        }
    };
}
