/*
 * Runs downloads keyed by url. Public calls post messages to a dedicated HandlerThread, and
 * handleMessage carries out each action there one at a time, so enqueue, cancel and restore never
 * run at once. At start-up it rebuilds a DownloadTask2 for each stored record whose file still
 * exists. Listeners added before a url has a task wait in pendingListeners, move onto the task
 * when it is registered, and move back when it is removed. Both maps are guarded by the instance
 * lock, because addListener runs on caller threads.
 */
package com.lanrera.android.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 implements Handler.Callback, NetworkPolicy.PolicyListener {

    /**
     * Indexed by the action constants below, so its order must match their values 0 to 5; it is
     * used only in the debug log.
     */
    private static final String[] ACTION_NAMES = new String[]{
            "INIT", "ENQUEUE", "PAUSE", "RESUME", "CANCEL", "NETWORK_CHANGE"
    };

    private static final int INIT = 0;
    private static final int ENQUEUE = 1;
    private static final int PAUSE = 2;
    private static final int RESUME = 3;
    private static final int CANCEL = 4;
    private static final int NETWORK_CHANGE = 5;

    private Context context;
    private int maxThreads;
    private HttpFetcher fetcher;
    private String folderName;
    private RecordStore store;
    private ExecutorService executor;
    private NetworkPolicy networkPolicy;

    /**
     * One task per url, read and changed under this object's lock.
     */
    private Map<String, DownloadTask2> tasks;
    private Map<String, Set<DownloadListener2>> pendingListeners;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Set on first use by getDirectory and left null while external storage is unavailable.
     */
    private File directory;

    private DownloadManager2(Builder builder) {
        context = builder.context;
        maxThreads = builder.maxThreads;
        fetcher = builder.fetcher;
        store = builder.store;
        executor = builder.executor;
        folderName = builder.folderName;

        tasks = new HashMap<>();
        pendingListeners = new HashMap<>();

        handlerThread = new HandlerThread("Download Handler Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        // Queued before any caller can post, so restoring saved tasks runs first on the handler
        // thread and later enqueue or cancel messages see the restored tasks.
        handler.sendEmptyMessage(INIT);

        networkPolicy = builder.networkPolicy;
        if (networkPolicy != null) {
            networkPolicy.register(this);
        }
    }

    /**
     * Builds externalFilesDir/folderName on first use, for example externalFilesDir/Download with
     * the default name. It returns null, and tries again on the next call, while external storage
     * is unavailable; a failed mkdirs only logs a warning and the path is still returned.
     */
    private synchronized File getDirectory() {
        if(directory == null){
            File externalFilesDir = context.getExternalFilesDir(null);
            if(externalFilesDir != null){
                directory = new File(externalFilesDir, folderName);
                if(!directory.exists() && !directory.mkdirs()) {
                    Logger2.logWarn("create directory failed.");
                }
            }else{
                Logger2.logWarn("externalFilesDir == null");
            }
        }
        return directory;
    }

    public static class Builder {

        private Context context;

        private int maxThreads;
        private HttpFetcher fetcher;
        private RecordStore store;
        private ExecutorService executor;
        private String folderName;
        private NetworkPolicy networkPolicy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxThreads(int maxThreads) {
            this.maxThreads = maxThreads;
            return this;
        }

        public Builder setFetcher(HttpFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        /**
         * Fills unset values with defaults: a maxThreads of 0 or less becomes 5, a null fetcher an
         * OkHttpFetcher, a null store a SqliteRecordStore, a null executor a cached thread pool,
         * and a null or empty folder name "Download".
         */
        public DownloadManager2 build() {
            if(maxThreads <= 0) {
                maxThreads = 5;
            }

            if(fetcher == null) {
                fetcher = new OkHttpFetcher();
            }

            if(store == null) {
                store = new SqliteRecordStore(context);
            }

            if(executor == null){
                executor = Executors.newCachedThreadPool(DownloadUtils.newThreadFactory("Download Dispatcher", false));
            }

            if(TextUtils.isEmpty(folderName)) {
                folderName = "Download";
            }

            return new DownloadManager2(this);
        }
    }

    /**
     * Attaches the listener to the url's current task, or parks it until a task for that url is
     * registered. The lock makes the check and the insert atomic against registerTask and
     * removeTask, and the pending set ignores a listener it already holds.
     */
    public synchronized void addListener(String url, DownloadListener2 listener){
        DownloadTask2 task = getTask(url);
        if(task != null){
            task.addListener(listener);
        }else{
            Set<DownloadListener2> listeners = pendingListeners.get(url);
            if(listeners == null){
                listeners = new HashSet<>();
                pendingListeners.put(url, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Only posts the request; the work happens later on the handler thread, so the task may not
     * exist yet when this returns.
     */
    public void enqueue(String url) {
        handler.obtainMessage(ENQUEUE, url).sendToTarget();
    }

    public void cancel(String url){
        handler.obtainMessage(CANCEL, url).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        long start = SystemClock.elapsedRealtime();

        int action = msg.what;
        String url;
        switch (action) {
            case INIT:
                restoreTasks();
                break;

            case ENQUEUE:
                url = (String) msg.obj;
                handleEnqueue(url);
                break;

            case PAUSE:
                url = (String) msg.obj;
                handlePause(url);
                break;

            case RESUME:
                url = (String) msg.obj;
                handleResume(url);
                break;

            case CANCEL:
                url = (String) msg.obj;
                handleCancel(url);
                break;

            case NETWORK_CHANGE:
                handleNetworkChange();
                break;

            default:
                throw new IllegalArgumentException("unknown type: " + msg.what);
        }

        long end = SystemClock.elapsedRealtime();
        // Indexing ACTION_NAMES is safe here because an unknown action has already thrown in the
        // default branch.
        Logger2.logDebug("handleMessage: action = " + ACTION_NAMES[action] + ", time = " + (end - start) + "ms.");
        return true;
    }

    private void restoreTasks() {
        List<DownloadRecord> records = store.loadRecords();
        Logger2.logDebug("records: " + records);

        // SqliteRecordStore returns null rather than an empty list when it has no rows.
        if(records != null){
            for(DownloadRecord record : records){
                String path = record.getPath();
                File file = new File(path);

                // drop records whose file no longer exists
                if(!file.exists()){
                    store.deleteRecord(record);
                    continue;
                }

                DownloadTask2 task = new DownloadTask2(record, fetcher, executor, store, networkPolicy);
                // Registering also hands this task any listeners added before the restore
                // finished.
                registerTask(record.getUrl(), task);
            }
        }

        Logger2.logDebug("tasks: " + tasks);
    }

    private synchronized DownloadTask2 getTask(String url) {
        return tasks.get(url);
    }

    /**
     * Moves the url's pending listeners onto the task before publishing it in tasks, all under one
     * lock, so a listener added meanwhile is not left behind in the pending map.
     */
    private synchronized void registerTask(String url, DownloadTask2 task){
        task.addListeners(pendingListeners.get(url));
        pendingListeners.remove(url);
        tasks.put(url, task);
    }

    /**
     * Takes the task's listeners back into the pending set so a later task for the same url
     * reaches them; a cancel followed by an enqueue of the same url keeps the same listeners.
     */
    private synchronized void removeTask(String url, DownloadTask2 task){
        Set<DownloadListener2> listeners = pendingListeners.get(url);
        if(listeners == null){
            listeners = new HashSet<>();
            pendingListeners.put(url, listeners);
        }
        listeners.addAll(task.takeListeners());

        tasks.remove(url);
    }

    /**
     * Reuses the url's task when its file still exists and starts it again. When the file is gone,
     * the old task is cancelled and replaced by one with a fresh record, and its listeners carry
     * over.
     */
    private void handleEnqueue(final String url){
        // The file name depends only on the url, so the same url always maps to the same file in
        // the directory.
        final String fileName = DownloadUtils.toFileName(url);
        File directory = getDirectory();
        if(directory == null){
            Logger2.logWarn("enqueue failed: directory unavailable, url = " + url);
            return;
        }
        File file = new File(directory, fileName);

        DownloadTask2 task = getTask(url);
        if(task != null){
            if(!file.exists()){
                removeTask(url, task);
                task.cancel();
                task = null;
            }
        }

        if(task == null){
            String path = file.getAbsolutePath();
            // A new record carries only the url, the thread count and the path; size and parts
            // stay unset.
            DownloadRecord record = new DownloadRecord();
            record.setUrl(url);
            record.setThreads(maxThreads);
            record.setPath(path);

            task = new DownloadTask2(record, fetcher, executor, store, networkPolicy);
            registerTask(url, task);
        }

        task.start();
    }

    private void handlePause(String url){
        DownloadTask2 task = getTask(url);
        if(task != null){
            task.pause();
        }else{
            Logger2.logWarn("pause failed: url = " + url);
        }
    }

    private void handleResume(String url){
        DownloadTask2 task = getTask(url);
        if(task != null){
            task.start();
        }else{
            Logger2.logWarn("resume failed: url = " + url);
        }
    }

    /**
     * Cancels first, then keeps the listeners pending for any later enqueue of the same url.
     */
    private void handleCancel(String url){
        DownloadTask2 task = getTask(url);
        if(task != null){
            task.cancel();
            removeTask(url, task);
        }else{
            Logger2.logWarn("cancel failed: url = " + url);
        }
    }

    /**
     * Only tasks whose info exists and does not allow mobile data react. A pause is checked first,
     * and a resume applies only when the policy does not ask for a pause.
     */
    private void handleNetworkChange() {
        for(DownloadTask2 task : tasks.values()) {
            if(task.getInfo() != null && !task.getInfo().isEnableMobile()){
                if(networkPolicy.shouldPause()){
                    task.pause();
                }else if(networkPolicy.shouldResume()){
                    task.start();
                }
            }
        }
    }
}
