/*
 * Tracks chapter download progress per book and mirrors it in a progress notification, toasts and
 * listener callbacks. Every state change is posted to one background HandlerThread, so tasks is
 * read and written only on that thread, while listeners are registered on the main thread and
 * called through the main Handler. start creates or extends a task, and the mark methods then
 * record each chapter's outcome. Once every chapter has an outcome, the task is removed, its
 * notification cancelled and onFinish sent; until then, each mark refreshes the notification and
 * sends onUpdate.
 */
package com.lanrera.zxbook.book.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.push.notification.NotificationInfo;
import com.lanrera.zxbook.base.push.notification.NotificationProgress;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载任务管理
 */
public class DownloadTaskManager {

    /**
     * Created when the class loads, and its constructor starts the worker thread that serves every
     * instance method.
     */
    private static DownloadTaskManager INSTANCE = new DownloadTaskManager();
    /**
     * Keyed by bookId, and holds only tasks that have not finished.
     */
    private LongSparseArray<TaskState> tasks = new LongSparseArray<>();
    private Set<DownloadListener2> listeners = new HashSet<>();
    private Handler workHandler;
    private Handler mainHandler;

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    private DownloadTaskManager() {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread thread = new HandlerThread("DownloadTaskManager");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    /**
     * 开始下载
     */
    public void start(final long bookId, final String bookName, final List<Long> chapterIds) {
        Logger2.debug("DownloadTaskManager", "start() called with: bookId = [" + bookId + "], bookName = [" + bookName + "], chapterIds = [" + chapterIds + "]");
        // Repeated starts for a running book merge into one task: ids go into a set, so duplicates
        // collapse, and the name from the first start is kept. An empty list on a new task gives
        // total 0 and current 0, so updateNotification finishes the task at once with a success
        // toast.
        workHandler.post(() -> {
            TaskState taskState = tasks.get(bookId);
            if (taskState == null) {
                taskState = new TaskState();
                taskState.bookId = bookId;
                taskState.bookName = bookName;
                tasks.put(bookId, taskState);
            }
            taskState.chapterIds.addAll(chapterIds);
            notifyStart(bookId, bookName, taskState.chapterIds);
            updateNotification(taskState);
        });
    }

    /**
     * 标记章节下载失败
     */
    public void markChapterFailed(final long bookId, final long chapterId) {
        workHandler.post(() -> {
            TaskState state = tasks.get(bookId);
            if (state == null) {
                return;
            }
            // Ignores unknown chapters and chapters already marked successful, so a success is
            // never turned back into a failure. This keeps successIds and failIds disjoint subsets
            // of chapterIds.
            if (!state.chapterIds.contains(chapterId)) {
                return;
            }
            if (state.successIds.contains(chapterId)) {
                return;
            }
            state.failIds.add(chapterId);
            updateNotification(state);
        });
    }

    /**
     * Bulk form of markChapterFailed with the same filtering. The filtering is done in place on
     * the caller's set, so that set is modified when the posted task runs.
     */
    public void markChaptersFailed(final long bookId, final Set<Long> chapterIds) {
        workHandler.post(() -> {
            if (chapterIds.isEmpty()) {
                return;
            }
            TaskState state = tasks.get(bookId);
            if (state == null) {
                return;
            }
            chapterIds.retainAll(state.chapterIds);
            chapterIds.removeAll(state.successIds);
            state.failIds.addAll(chapterIds);
            updateNotification(state);
        });
    }

    /**
     * 标记章节下载成功
     */
    public void markChapterSuccess(final long bookId, final long chapterId) {
        workHandler.post(() -> {
            TaskState state = tasks.get(bookId);
            if (state == null) {
                return;
            }
            if (!state.chapterIds.contains(chapterId)) {
                return;
            }
            // A later success replaces an earlier failure, so a retried chapter is counted once.
            state.failIds.remove(chapterId);
            state.successIds.add(chapterId);
            updateNotification(state);
        });
    }

    private void updateNotification(TaskState state) {

        // Progress counts both outcomes. For example, 10 chapters with 7 successes and 2 failures
        // give current 9 and the text "9 / 10".
        int total = state.chapterIds.size();
        int success = state.successIds.size();
        int error = state.failIds.size();
        int current = success + error;

        NotificationInfo notificationInfo = new NotificationInfo()
                .setChannelId("downloadBookId")
                .setChannelName("章节下载")
                .setId(state.bookId)
                .setProgress(new NotificationProgress(total, current, false))
                .setTitle(state.bookName)
                .setContent(current + " / " + total)
                .setVibrate(true);

        // The ticker is set only before any chapter has an outcome.
        if (current == 0) {
            notificationInfo.setTicker("章节下载");
        }

        // Successes and failures are disjoint subsets of chapterIds, so current reaches total only
        // when every chapter has an outcome; a later start that adds chapters raises total again.
        if (current == total) {
            // Any later mark for this book is ignored until start creates a new task.
            tasks.remove(state.bookId);
            NotificationHelper.getInstance().cancel((int) state.bookId);
            // A finished task drops its progress notification, and a toast reports the outcome:
            // success only when no chapter failed.
            if (success == total) {
                showSuccessToast();
            } else {
                showFailToast();
            }
            notifyFinished(state.bookId, state.bookName, state.chapterIds, state.successIds, state.failIds);
            Logger2.debug("DownloadTaskManager", "updateNotification: id = " + state.bookId
                    + ", bookName = " + state.bookName
                    + "total = " + total
                    + ", success = " + success
                    + ", error = " + error);
        } else {
            notifyUpdate(state.bookId, state.bookName, state.chapterIds, state.successIds, state.failIds);
            NotificationHelper.getInstance().show(notificationInfo);
        }
    }

    private void showSuccessToast() {
        ToastUtil.showShortToast(R.string.download_complete);
    }

    /**
     * Abandons a book's task whatever its progress. A fail toast and an onFinish with an empty
     * name and empty sets are sent even when no task exists.
     */
    public void removeTask(final long bookId) {
        workHandler.post(() -> {
            tasks.remove(bookId);
            NotificationHelper.getInstance().cancel((int) bookId);
            showFailToast();
            notifyFinished(bookId, "", Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
        });
    }

    public void notifySuccess() {
        // Posted to the work thread, so the toast comes after any updates already queued there.
        workHandler.post(this::showSuccessToast);
    }

    private void showFailToast() {
        ToastUtil.showShortToast(R.string.download_fail_try_again_later);
    }


    @MainThread
    public void addListener(@NonNull DownloadListener2 listener) {
        listeners.add(listener);
    }

    @MainThread
    public void removeListener(@NonNull DownloadListener2 listener) {
        listeners.remove(listener);
    }

    private void notifyStart(final long bookId, final String bookName,
                             @NonNull final Set<Long> chapterIds) {
        mainHandler.post(() -> {
            for (DownloadListener2 listener : listeners) {
                listener.onStart(bookId, bookName, chapterIds);
            }
        });
    }

    private void notifyUpdate(final long bookId, final String bookName,
                              @NonNull final Set<Long> chapterIds,
                              @NonNull final Set<Long> successIds,
                              @NonNull final Set<Long> failIds) {
        // Copies are taken on the work thread, so main-thread listeners get a snapshot while later
        // marks keep changing the originals.
        final Set<Long> chapters = new HashSet<>(chapterIds);
        final Set<Long> successes = new HashSet<>(successIds);
        final Set<Long> fails = new HashSet<>(failIds);
        mainHandler.post(() -> {
            for (DownloadListener2 listener : listeners) {
                listener.onUpdate(bookId, bookName, chapters, successes, fails);
            }
        });
    }

    private void notifyFinished(final long bookId, final String bookName,
                                @NonNull final Set<Long> chapterIds,
                                @NonNull final Set<Long> successIds,
                                @NonNull final Set<Long> failIds) {
        // The sets are passed without copying, because the task has already left tasks (or the
        // sets are empty) and no later mark reaches them.
        mainHandler.post(() -> {
            for (DownloadListener2 listener : listeners) {
                listener.onFinish(bookId, bookName, chapterIds, successIds, failIds);
            }
        });
    }

    /**
     * Every callback is delivered on the main thread through mainHandler.
     */
    public interface DownloadListener2 {

        /**
         * 下载开始
         */
        void onStart(final long bookId, final String bookName,
                     @NonNull final Set<Long> chapterIds);

        /**
         * 下载更新
         */
        void onUpdate(final long bookId, final String bookName,
                      @NonNull final Set<Long> chapterIds,
                      @NonNull final Set<Long> successIds,
                      @NonNull final Set<Long> failIds);

        /**
         * 下载结束
         */
        void onFinish(long bookId, final String bookName,
                      @NonNull final Set<Long> chapterIds,
                      @NonNull final Set<Long> successIds,
                      @NonNull final Set<Long> failIds);
    }

    /**
     * Progress of one book: chapterIds holds everything requested, and successIds and failIds hold
     * the outcomes so far, which the mark methods keep disjoint and within chapterIds.
     */
    class TaskState {
        long bookId;
        String bookName;
        Set<Long> chapterIds = new HashSet<>();
        Set<Long> successIds = new HashSet<>();
        Set<Long> failIds = new HashSet<>();
    }
}
