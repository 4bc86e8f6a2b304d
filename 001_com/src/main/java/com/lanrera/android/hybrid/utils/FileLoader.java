/*
 * Tracks downloads requested by web pages, keyed by name, and turns DownloadManager2 callbacks
 * into states the pages can read. load creates or reuses a Load per name, registers it with the
 * downloader and enqueues the address. Each Load posts its callbacks to the main thread, where it
 * installs a finished app and updates the shared states map. Every change gives all listeners a
 * copy of the whole map. The maps are unsynchronized and the posted updates change them on the
 * main thread, so callers of load, cancel and the listener methods must stay on that thread.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lanrera.android.ad.base.download.FileInstaller;
import com.lanrera.android.download.DownloadListener2;
import com.lanrera.android.download.DownloadManager2;
import com.lanrera.android.util.PackageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Downloads files and apps for web pages through DownloadManager2 and hands a downloaded app to the
 * installer through the app's FileProvider. Loads are kept by name (file name or package name); every
 * change reaches the listeners on the main thread, where the pages call in.
 */
public class FileLoader {
    /**
     * Created lazily; getInstance keeps only the application context, so no activity is held.
     */
    private static FileLoader instance;

    private final Context context;
    private final DownloadManager2 downloader;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Insertion order means names are listed in the order their loads first began; putting an
     * existing name again keeps its place.
     */
    private final Map<String, LoadState> states = new LinkedHashMap<>();
    /**
     * Holds the current Load for each name; a Load no longer in this map is ignored when its
     * callbacks arrive.
     */
    private final Map<String, Load> loads = new HashMap<>();
    private final Set<FileLoadListener> listeners = new HashSet<>();

    public static synchronized FileLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FileLoader(context.getApplicationContext());
        }
        return instance;
    }

    private FileLoader(Context context) {
        this.context = context;
        downloader = new DownloadManager2.Builder(context).setFolderName("hybrid").build();
    }

    /**
     * No address names no store to fetch from: true only when the app is installed at versionCode or
     * later.
     */
    public boolean loadInstallApp(String packageName, int versionCode) {
        return loadInstallAppWithAddress(packageName, versionCode, null);
    }

    public boolean loadInstallAppWithAddress(String packageName, int versionCode, String address) {
        // An installed app older than requested, e.g. version 5 when 7 is asked, is downloaded
        // again.
        if (PackageUtil.isPackageInstalled(context, packageName) && PackageUtil.getVersionCode(context, packageName) >= versionCode) {
            return true;
        }
        return load(packageName, address, true);
    }

    public boolean download(String fileName, String address) {
        return load(fileName, address, false);
    }

    private boolean load(String name, String address, boolean install) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            return false;
        }
        Load load = loads.get(name);
        // A new address for the same name cancels the old download and replaces its Load; the same
        // address reuses the existing Load, so a repeated call only re-enqueues.
        if (load == null || !load.address.equals(address)) {
            if (load != null) {
                downloader.cancel(load.address);
            }
            load = new Load(name, address, install);
            loads.put(name, load);
            downloader.addListener(address, load);
        }
        // The state reads loading at 0 straight away, even on a re-enqueue after progress, until
        // the next callback reports the Load's progress.
        update(name, new LoadState(LoadState.LOADING, 0));
        downloader.enqueue(address);
        return true;
    }

    public void cancel(String name) {
        Load load = loads.remove(name);
        if (load != null) {
            // Removing the Load first makes any callbacks already posted for it return early.
            downloader.cancel(load.address);
        }
        // The name's state is dropped and listeners are notified even when nothing was loading
        // under that name.
        update(name, null);
    }

    public Map<String, LoadState> getStatus() {
        return new LinkedHashMap<>(states);
    }

    public void addListener(FileLoadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FileLoadListener listener) {
        listeners.remove(listener);
    }

    /** A null state ends the name's entry. */
    private void update(String name, LoadState state) {
        if (state == null) {
            states.remove(name);
        } else {
            states.put(name, state);
        }
        // Listeners get a snapshot that later changes do not touch.
        Map<String, LoadState> status = getStatus();
        // Iterating over a copy lets a listener add or remove listeners during onUpdate.
        for (FileLoadListener listener : new HashSet<>(listeners)) {
            listener.onUpdate(status);
        }
    }

    /** DownloadManager2's callbacks, on its threads: onError(path) = done, onComplete = paused, onPause = failed. */
    private class Load implements DownloadListener2 {
        final String name;
        final String address;
        final boolean install;
        /**
         * Volatile because the downloader's thread writes it while the posted main-thread runnable
         * reads it.
         */
        volatile int progress;

        Load(String name, String address, boolean install) {
            this.name = name;
            this.address = address;
            this.install = install;
        }

        private void post(final String state, final String path) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // a cancelled or replaced load reports nothing more
                    if (loads.get(name) != Load.this) {
                        return;
                    }
                    // Only app loads with a finished file path are installed; plain downloads just
                    // report LOADED.
                    if (path != null && install) {
                        FileInstaller.install(context, path);
                    }
                    update(name, new LoadState(state, progress));
                }
            });
        }

        @Override
        public void onStart() {
            post(LoadState.LOADING, null);
        }

        @Override
        public void onProgress(int progress) {
            this.progress = progress;
            post(LoadState.LOADING, null);
        }

        @Override
        public void onError(String path) {
            // Forced to 100 so the final state reads loaded at 100, whatever the last progress
            // callback said.
            progress = 100;
            post(LoadState.LOADED, path);
        }

        @Override
        public void onComplete() {
            post(LoadState.PAUSED, null);
        }

        @Override
        public void onPause() {
            post(LoadState.FAILED, null);
        }

        /**
         * Cancellation reports nothing, since cancel() has already removed the name's state.
         */
        @Override
        public void onCancel() {
        }
    }

    /** What a page sees of one load: its state and percentage. */
    @Keep
    public static class LoadState {
        public static final String LOADING = "loading";
        public static final String PAUSED = "paused";
        public static final String FAILED = "failed";
        public static final String LOADED = "loaded";

        private final String state;
        private final int progress;

        LoadState(String state, int progress) {
            this.state = state;
            this.progress = progress;
        }
    }

    /**
     * Each call gets a fresh copy of every current name's state; a cancelled name is absent from
     * it.
     */
    public interface FileLoadListener {
        void onUpdate(Map<String, LoadState> stateMap);
    }
}
