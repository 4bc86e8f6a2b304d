/*
 * Row type for the local_text_chapter table, one record per chapter, with static helpers that
 * read, insert and delete rows through AppDatabase's chapter DAO. Rows are found by originalPath,
 * which is stored in the ori_file_path column, not by path. createChapter copies a row's fields
 * into a new LocalTextBook.
 */
package com.lanrera.zxbook.reader.model.local;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.text.LocalTextBook;

import java.util.List;

@Keep
public class LocalTextChapter {
    public static final String TABLE = "local_text_chapter";
    /**
     * Same column name the DAO query behind loadByPath filters on.
     */
    static final String KEY_ORI_FILE_PATH = "ori_file_path";
    public static final String TAG = "LocalTextChapter";
    /**
     * Maps to the _id column; 0 means not yet stored, and insert then lets SQLite assign one.
     */
    public long id;

    public long chapterId;

    public String name;

    public String path;

    public long start;

    public long end;

    public int length;

    public String originalPath;

    public String charset;

    public int paragraph;

    public long nameByteLength;

    public static LocalTextBook createChapter(LocalTextChapter textChapter) {
        LocalTextBook textBook = new LocalTextBook();
        textBook.setChapterId(textChapter.chapterId);
        textBook.setChapterName(textChapter.name);
        textBook.setFilePath(textChapter.charset);
        textBook.setOffset(textChapter.start);
        textBook.setLength(textChapter.end);
        textBook.setTextLength(textChapter.length);
        return textBook;
    }

    public static List<LocalTextChapter> loadByPath(String path) {
        return AppDatabase.getInstance().getLocalChapterDao().queryByPath(path);
    }

    public static void insert(List<LocalTextChapter> textChapterList) {
        AppDatabase.getInstance().getLocalChapterDao().insert(textChapterList);
    }

    /**
     * Null or empty paths do nothing. Otherwise the method returns at once: the lookup and delete
     * run later on the io scheduler, and a failure is only logged.
     */
    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Looks up and removes the chapters off the calling thread
            Single.just(path)
                    .doOnSuccess(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            delete(loadByPath(path));
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger2.error(TAG, "remove local book chapter fail! ", throwable);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }

    }

    /**
     * Deletes by each row's _id, so the list should come from loadByPath. It is marked for a
     * worker thread because the DAO call runs the database work synchronously.
     */
    @WorkerThread
    private static void delete(List<LocalTextChapter> textChapterList) {
        AppDatabase.getInstance().getLocalChapterDao().delete(textChapterList);
    }
}
