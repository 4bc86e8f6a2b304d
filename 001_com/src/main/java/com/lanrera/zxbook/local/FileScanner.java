/*
 * Finds likely book files on all mounted storage volumes. scanBooks asks loadStorages for the
 * volumes, which it reads through reflective calls on StorageManager. It then walks each volume
 * with scanDirectory, which recurses into folders and appends matching file paths to the caller's
 * list. countPathDepth gives the starting depth so recursion stops at a fixed absolute path depth,
 * and isNoiseFileName filters out text files whose names look like logs or settings.
 */
package com.lanrera.zxbook.local;

import android.content.Context;
import android.os.storage.StorageManager;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileScanner {
    /**
     * Extensions are compared after lower-casing, so BOOK.EPUB matches epub.
     */
    final static List<String> BOOK_EXTENSIONS = Arrays.asList(new String[]{"txt", "epub", "fb2", "rtf", "mobi", "prc", "azw", "azw3"});
    private final Object volumeLock = new Object();
    private final Object scanLock = new Object();

    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private List<StorageVolume> loadStorages() {
        Context context = AppHelper.getContext();
        ArrayList<StorageVolume> mvolumnList = new ArrayList<>();
        StorageManager smanager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // Any of the four caught reflection exceptions ends the loop, and the volumes gathered
        // before it are still returned.
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(smanager);
            if (volumes != null) {
                for (int i = 0; i < volumes.length; i++) {
                    Object volume = volumes[i];
                    Method getPaths = volume.getClass().getMethod("getPath");
                    String path = (String) getPaths.invoke(volume);
                    StorageVolume storage = new StorageVolume(path);
                    File file = new File(storage.path);
                    // A volume counts only if its path is an existing directory that can be read
                    // or written.
                    boolean isDirectoryOK = file.exists() && file.isDirectory()
                            && (file.canWrite() || file.canRead());
                    if (isDirectoryOK) {
                        Method isRemoval = volume.getClass().getMethod("isRemovable");
                        // A failed state lookup is logged and leaves state null, which makes
                        // isMounted false and drops the volume.
                        try {
                            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                            storage.state = (String) getVolumeState.invoke(smanager, storage.path);
                        } catch (Exception e) {
                            Logger2.error("FileScanner", "", e);
                        }
                        if (storage.isMounted()) {
                            storage.removable = (Boolean) isRemoval.invoke(volume);
                            mvolumnList.add(storage);
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            Logger2.error("FileScanner", "", e);
        } catch (IllegalArgumentException e) {
            Logger2.error("FileScanner", "", e);
        } catch (IllegalAccessException e) {
            Logger2.error("FileScanner", "", e);
        } catch (InvocationTargetException e) {
            Logger2.error("FileScanner", "", e);
        }
        mvolumnList.trimToSize();
        Logger2.info("FileScanner", "loadStorages: end");

        return mvolumnList;
    }

    /**
     * Matching is a case-sensitive substring search, so catalog.txt counts as noise because it
     * contains log, while LOG.txt does not.
     */
    boolean isNoiseFileName(String fileName) {
        if (fileName.contains("debug") || fileName.contains("log")
                || fileName.contains("json") || fileName.contains("config")
                || fileName.contains("dump-networking") || fileName.contains("Log")
                || fileName.contains("crash")) {
            return true;
        }

        return false;
    }

    /**
     * Counts the parts of a split on '/'. For example, /storage/emulated/0 splits into an empty
     * first part plus three names, giving 4; null or empty gives -1.
     */
    int countPathDepth(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
            return -1;
        }
        String[] array = path.split("/");
        return array.length;
    }

    /**
     * Depth is absolute. A root at depth 4 is listed at 5, and folders are entered only while the
     * current depth is below 10, so that root is scanned with five levels of subfolders; a
     * shallower root gets more.
     */
    void scanDirectory(String root, List<String> result, int currentDepth) {
        File dir = new File(root);
        File[] files = dir.listFiles();
        currentDepth += 1;

        if (files != null) {
            for (File file : files) {
                if (file.isHidden() || !file.canRead()) {
                    continue;
                }
                String path = file.getAbsolutePath();
                String name = file.getName();
                if (file.isDirectory()) {
                    // Folders whose names contain any of these four markers are never entered.
                    if (name.contains("iReader") || name.contains("DuoKan") || name.contains("appANR_") || name.contains("AlphaTravel_")
                            || currentDepth >= 10) {
                        continue;
                    } else {
                        scanDirectory(path, result, currentDepth);
                    }
                    continue;
                }

                // Files under 20 KiB (20480 bytes) are skipped before the extension is checked.
                if (file.length() < 20 * 1024) {
                    continue;
                }

                // With no dot, lastIndexOf gives -1 and the whole name becomes the extension.
                String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                if (!BOOK_EXTENSIONS.contains(extension)) {
                    continue;
                }

                if (extension.equals("txt") && isNoiseFileName(name)) {
                    continue;
                }

                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                result.add(path);
            }
        }

    }

    @RequiresPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @WorkerThread
    public void scanBooks(List<String> result) {
        List<StorageVolume> storages = loadStorages();
        for (StorageVolume storage : storages) {
            Logger2.info("FileScanner", "scan: path: " + storage.path);
            scanDirectory(storage.path, result, countPathDepth(storage.path));
            Logger2.info("FileScanner", "scan: path: " + storage.path + " finish!");
        }
    }

    public static class StorageVolume {
        public String path;
        public String state;
        public boolean removable;

        public StorageVolume(String path) {
            this.path = path;
        }

        /**
         * Only the exact state string mounted counts; a null state is not mounted.
         */
        public boolean isMounted() {
            return "mounted".equals(state);
        }
    }
}
