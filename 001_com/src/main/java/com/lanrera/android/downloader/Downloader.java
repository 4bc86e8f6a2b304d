/*
 * Manages downloads keyed by URL on one background handler thread. The public start, pause, resume
 * and cancel calls, and network-change callbacks, only post messages; handleMessage runs them in
 * the order posted. The constructor posts INIT first, so saved records become DownloadTask2
 * objects before any later command runs. Listeners for a URL with no task wait in mCacheListeners:
 * addTask moves them onto the new task and removeTask moves them back. Both maps are touched under
 * the instance lock because addListener and removeListener run on caller threads.
 */
package com.lanrera.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Keep
public class Downloader implements Handler.Callback, Network.OnChangedListener {

    /**
     * Message codes for mHandler; each value is also the index of its name in ACTIONS, which
     * handleMessage uses for logging, so the two must stay in step.
     */
    private static final int INIT = 0;
    private static final int ENQUEUE = 1;
    private static final int PAUSE = 2;
    private static final int RESUME = 3;
    private static final int CANCEL = 4;
    private static final int NETWORK_CHANGE = 5;

    private static final String[] ACTIONS = new String[]{"INIT", "ENQUEUE", "PAUSE", "RESUME", "CANCEL", "NETWORK_CHANGE"};

    private Context mContext;
    /**
     * Thread count written into every TaskRecord created by enqueueInternal.
     */
    private int mThreads;
    private HttpEngine mEngine;
    private RecordHelper mRecordHelper;
    private ExecutorService mExecutorService;
    private Network mNetwork;

    /**
     * Used only when mTargetDir is empty, as a subfolder of the app's external files directory.
     */
    private String mDirName;
    private String mTargetDir;
    /**
     * Resolved and cached by getDir; stays null while no directory can be resolved.
     */
    private File mDir;

    /**
     * Live tasks, at most one per URL.
     */
    private Map<String, DownloadTask2> mTasks;
    /**
     * Listeners parked for URLs that currently have no task in mTasks.
     */
    private Map<String, Set<Listener>> mCacheListeners;

    private HandlerThread mHandlerThread;
    private Handler mHandler;


    private Downloader(Builder builder) {
        mContext = builder.mContext;
        mThreads = builder.mThreads;
        mEngine = builder.mEngine;
        mRecordHelper = builder.mRecordHelper;
        mExecutorService = builder.mExecutorService;
        mDirName = builder.mDirName;
        mTargetDir = builder.mTargetDir;

        mTasks = new HashMap<>();
        mCacheListeners = new HashMap<>();

        // A single handler thread keeps the *Internal methods from ever running at the same time
        // as each other.
        mHandlerThread = new HandlerThread("Download Handler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        mHandler.sendEmptyMessage(INIT);

        mNetwork = builder.mNetwork;
        if (mNetwork != null) {
            // Registered after mHandler exists, because onChanged posts to it.
            mNetwork.addOnChangedListener(this);
        }
    }

    @Override
    public void onChanged() {
        mHandler.sendEmptyMessage(NETWORK_CHANGE);
    }

    /**
     * Prefers mTargetDir, else the external files directory plus mDirName. A failed mkdirs is only
     * logged and the File is still returned. If external storage is unavailable it returns null,
     * and the next call tries again.
     */
    private synchronized File getDir() {
        if (mDir == null) {
            if (!TextUtils.isEmpty(mTargetDir)) {
                mDir = new File(mTargetDir);
                if (!mDir.exists() && !mDir.mkdirs()) {
                    Logger.w("create directory failed, directory = " + mTargetDir);
                }
            } else {
                File externalFilesDir = mContext.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    mDir = new File(externalFilesDir, mDirName);
                    if (!mDir.exists() && !mDir.mkdirs()) {
                        Logger.w("create directory failed.");
                    }
                } else {
                    Logger.w("externalFilesDir == null");
                }
            }
        }

        return mDir;
    }

    /**
     * If no task exists yet, the listener is parked so addTask later hands it over; adding the
     * same listener twice leaves one entry.
     */
    public synchronized void addListener(String url, Listener listener) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.addListener(listener);
        } else {
            Set<Listener> listeners = mCacheListeners.get(url);
            if (listeners == null) {
                listeners = new HashSet<>();
                mCacheListeners.put(url, listeners);
            }
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(String url, Listener listener) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.removeListener(listener);
        } else {
            Set<Listener> listeners = mCacheListeners.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Returns at once; the work happens later on the handler thread.
     */
    public void start(String url) {
        mHandler.obtainMessage(ENQUEUE, url).sendToTarget();
    }

    public void pause(String url) {
        mHandler.obtainMessage(PAUSE, url).sendToTarget();
    }

    public void resume(String url) {
        mHandler.obtainMessage(RESUME, url).sendToTarget();
    }

    public void cancel(String url) {
        mHandler.obtainMessage(CANCEL, url).sendToTarget();
    }

    /**
     * quitSafely lets messages already due finish, then stops the looper, so commands posted
     * afterwards are never handled; shutdown lets submitted work finish but accepts no more.
     */
    public void release() {
        if (mNetwork != null) {
            mNetwork.removeOnChangedListener(this);
        }
        mHandlerThread.quitSafely();
        mExecutorService.shutdown();
    }

    @Override
    public boolean handleMessage(Message msg) {
        long startTime = SystemClock.elapsedRealtime();

        switch (msg.what) {
            case INIT:
                initInternal();
                break;
            case ENQUEUE:
                enqueueInternal((String) msg.obj);
                break;
            case PAUSE:
                pauseInternal((String) msg.obj);
                break;
            case RESUME:
                resumeInternal((String) msg.obj);
                break;
            case CANCEL:
                cancelInternal((String) msg.obj);
                break;
            case NETWORK_CHANGE:
                onNetworkChangeInternal();
                break;
            default:
                // Thrown on the handler thread, not to the caller that posted the message.
                throw new IllegalArgumentException("unknown type: " + msg.what);
        }

        long endTime = SystemClock.elapsedRealtime();
        Logger.d("handleMessage: action = " + ACTIONS[msg.what] + ", time = " + (endTime - startTime) + "ms.");

        // Returning true marks the message as handled by this callback.
        return true;
    }

    /**
     * Records whose file no longer exists on disk are deleted from the store instead of being
     * restored; a null list restores nothing.
     */
    private void initInternal() {
        List<TaskRecord> records = mRecordHelper.getRecords();
        Logger.d("records: " + records);
        if (records != null) {
            for (TaskRecord record : records) {
                String path = record.getPath();
                if (!new File(path).exists()) {
                    mRecordHelper.removeRecord(record);
                    continue;
                }

                DownloadTask2 task = new DownloadTask2(record, mEngine, mExecutorService, mRecordHelper, mNetwork);
                addTask(record.getUrl(), task);
            }
        }

        Logger.d("tasks: " + mTasks);
    }

    private synchronized DownloadTask2 getTask(String url) {
        return mTasks.get(url);
    }

    private synchronized void addTask(String url, DownloadTask2 task) {
        // Passes the parked set for this URL, or null when none is parked, then clears the parking
        // slot.
        task.addListeners(mCacheListeners.get(url));
        mCacheListeners.remove(url);
        mTasks.put(url, task);
    }

    /**
     * Copies the task's listeners back into the parked set, so a later start of the same URL
     * reattaches them to the new task.
     */
    private synchronized void removeTask(String url, DownloadTask2 task) {
        Set<Listener> listeners = mCacheListeners.get(url);
        if (listeners == null) {
            listeners = new HashSet<>();
            mCacheListeners.put(url, listeners);
        }
        listeners.addAll(task.getListeners());
        mTasks.remove(url);
    }

    /**
     * Reuses the URL's task when its file is still on disk, which resumes a partial download. If
     * the task exists but its file was deleted, the task is dropped and a fresh one is made. With
     * no task, a new record gets mThreads and the file's absolute path.
     */
    private void enqueueInternal(String url) {
        String fileName = DownloadUtils.getFileName(url);
        File dir = getDir();
        if (dir == null) {
            Logger.w("enqueue failed: directory unavailable, url = " + url);
            return;
        }
        File file = new File(dir, fileName);

        DownloadTask2 task = getTask(url);
        if (task != null && !file.exists()) {
            // 当任务存在，但是文件不存在时
            removeTask(url, task);
            task.cancel();
            task = null;
        }

        if (task == null) {
            String path = file.getAbsolutePath();
            TaskRecord record = new TaskRecord();
            record.setUrl(url);
            record.setThreads(mThreads);
            record.setPath(path);
            task = new DownloadTask2(record, mEngine, mExecutorService, mRecordHelper, mNetwork);
            addTask(url, task);
        }
        // The same call starts a new task and continues an existing one.
        task.resume();
    }

    private void pauseInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.pause();
        } else {
            Logger.w("pause failed: url = " + url);
        }
    }

    private void resumeInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.resume();
        } else {
            Logger.w("resume failed: url = " + url);
        }
    }

    /**
     * The task is cancelled and removed, but its listeners stay parked for a future start of this
     * URL.
     */
    private void cancelInternal(String url) {
        DownloadTask2 task = getTask(url);
        if (task != null) {
            task.cancel();
            removeTask(url, task);
        } else {
            Logger.w("cancel failed: url = " + url);
        }
    }

    /**
     * Only tasks whose policy forbids mobile data are affected. Mobile is checked first, so when
     * both links report connected the task pauses. With neither connected the task is left as is,
     * and a task with no policy is never touched.
     */
    private void onNetworkChangeInternal() {
        for (DownloadTask2 task : mTasks.values()) {
            if (task.getPolicy() != null && !task.getPolicy().isMobileAllowed()) {
                if (mNetwork.isMobileConnected()) {
                    task.pause();
                } else if (mNetwork.isWifiConnected()) {
                    task.resume();
                }
            }
        }
    }

    @Keep
    public static class Builder {
        private Context mContext;
        private int mThreads;
        private HttpEngine mEngine;
        private RecordHelper mRecordHelper;
        private ExecutorService mExecutorService;
        private Network mNetwork;
        private String mDirName;
        private String mTargetDir;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder threads(int threads) {
            this.mThreads = threads;
            return this;
        }

        public Builder engine(HttpEngine engine) {
            this.mEngine = engine;
            return this;
        }

        public Builder recordHelper(RecordHelper recordHelper) {
            this.mRecordHelper = recordHelper;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            this.mExecutorService = executorService;
            return this;
        }

        public Builder network(Network network) {
            this.mNetwork = network;
            return this;
        }

        public Builder dirName(String dirName) {
            this.mDirName = dirName;
            return this;
        }

        public Builder targetDir(String targetDir) {
            this.mTargetDir = targetDir;
            return this;
        }

        /**
         * Fills defaults for unset options: threads of 0 or less become 5, and an empty dirName
         * becomes "Download". It also supplies an OkHttpEngine, a DbRecordHelper and a cached
         * thread pool. Network and targetDir may stay null.
         */
        public Downloader build() {
            if (mThreads <= 0) {
                mThreads = 5;
            }
            if (mEngine == null) {
                mEngine = new OkHttpEngine();
            }
            if (mRecordHelper == null) {
                mRecordHelper = new DbRecordHelper(mContext);
            }
            if (mExecutorService == null) {
                mExecutorService = Executors.newCachedThreadPool(DownloadUtils.newThreadFactory("Download Dispatcher", false));
            }
            if (TextUtils.isEmpty(mDirName)) {
                mDirName = "Download";
            }
            return new Downloader(this);
        }
    }
}
