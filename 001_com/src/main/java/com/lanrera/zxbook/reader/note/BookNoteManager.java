/*
 * A process-wide singleton that wraps the note DAO so that every write is followed by a
 * notification to registered listeners, while reads pass straight through. Writes run on the
 * calling thread, and listeners are called on that same thread, so a UI listener must move its
 * work to the main thread itself. Sign records (bookmarks) and notes are the same model: the mark
 * flag sets a bookmark, and removing a sign either deletes the row or only clears the flag.
 * syncRecords moves records stored under uid -1 to a logged-in user, dropping duplicates.
 */
package com.lanrera.zxbook.reader.note;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.ReadPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 包管理所有的{@link BookNoteModel}
 */

public class BookNoteManager {
    /**
     * Created eagerly when the class loads, so the constructor's AppDatabase.getInstance() call
     * must already work on first access.
     */
    private static final BookNoteManager INSTANCE = new BookNoteManager();
    /**
     * CopyOnWriteArrayList lets listeners be added or removed from other threads during a
     * dispatch; each loop iterates a snapshot.
     */
    private List<BookNoteListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Fans each event out to every registered listener, in registration order, on the thread that
     * made the change.
     */
    private final BookNoteListener dispatcher = new BookNoteListener() {
        @Override
        public void onInserted(BookNoteModel... models) {
            for (BookNoteListener listener : listeners) {
                listener.onInserted(models);
            }
        }

        @Override
        public void onUpdated(BookNoteModel... models) {
            for (BookNoteListener listener : listeners) {
                listener.onUpdated(models);
            }
        }

        @Override
        public void onDeleted(BookNoteModel... models) {
            for (BookNoteListener listener : listeners) {
                listener.onDeleted(models);
            }
        }
    };
    /**
     * Shared zero-length array for toArray: when the list is non-empty toArray allocates a
     * correctly sized array, and when it is empty this instance is returned as is.
     */
    private BookNoteModel[] emptyArray = new BookNoteModel[0];
    private BookNoteDao dao;

    private BookNoteManager() {
        dao = AppDatabase.getInstance().getNoteDao();
    }

    public static BookNoteManager getInstance() {
        return INSTANCE;
    }

    @WorkerThread
    public void delete(BookNoteModel note) {
        dao.delete(note);
        dispatcher.onDeleted(note);
    }

    @WorkerThread
    public void deleteAll(List<BookNoteModel> notes) {
        dao.deleteAll(notes);
        dispatcher.onDeleted(notes.toArray(emptyArray));
    }

    /**
     * Callers must set timestamps and flags first; the generated id is stored into the model
     * before listeners see it, so they can match it by id.
     */
    @WorkerThread
    private long insertNote(BookNoteModel bookNote) {
        long id = dao.insert(bookNote);
        bookNote.id = id;
        dispatcher.onInserted(bookNote);
        return id;
    }

    /**
     * Stamps modifyTime with the current time before writing; updateAll leaves modifyTime as it
     * is.
     */
    @WorkerThread
    public void update(BookNoteModel bookModel) {
        bookModel.modifyTime = System.currentTimeMillis();
        dao.update(bookModel);
        dispatcher.onUpdated(bookModel);
    }

    @WorkerThread
    public void updateAll(List<BookNoteModel> bookModels) {
        dao.updateAll(bookModels);
        dispatcher.onUpdated(bookModels.toArray(emptyArray));
    }

    @WorkerThread
    public List<BookNoteModel> findByBook(long userId, long bookId, String bookPath) {
        return dao.findByBook(userId, bookId, bookPath);
    }

    @WorkerThread
    public List<BookNoteModel> findByBookAndChapter(long userId, long bookId, String bookPath, long chapterId) {
        return dao.findByBookAndChapter(userId, bookId, bookPath, chapterId);
    }

    /**
     * Unpacks the position into its four index fields; a null position throws
     * NullPointerException.
     */
    @WorkerThread
    public List<BookNoteModel> findByBookAndPosition(long userId, long bookId, String bookPath, ReadPosition position) {
        return dao.findByBookAndPosition(userId, bookId, bookPath, position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex);
    }

    /**
     * Two steps in order: query the book's notes, then batch-delete them and notify listeners with
     * the same list.
     */
    public void deleteByBook(long userId, long bookId, String bookPath) {
        deleteAll(findByBook(userId, bookId, bookPath));
    }

    @WorkerThread
    public List<BookNoteModel> getBookSignRecords(long userId, BookModel2 bookModel) {
        List<BookNoteModel> bookSignRecords = dao.findSignRecords(userId, bookModel.getBookId(), bookModel.getPath());
        Logger2.debug("BookNoteManager", "getBookSignRecords: bookSignRecords = " + bookSignRecords);
        return bookSignRecords;
    }

    /**
     * Marks the note as a sign and stamps both times on the caller's thread; the insert itself,
     * and therefore the listener callbacks, run on an io thread.
     */
    @MainThread
    public void addSignRecord(BookNoteModel note) {
        note.mark = true;
        note.createTime = System.currentTimeMillis();
        note.modifyTime = note.createTime;
        Observable.just(note)
                .doOnNext(new Consumer<BookNoteModel>() {
                    @Override
                    public void accept(BookNoteModel bookNoteModel) throws Exception {
                        Logger2.debug("BookNoteManager", "addBookSignRecord: bookNoteModel = " + bookNoteModel);
                        insertNote(bookNoteModel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Hands the list to removeSignRecords on an io thread; the boolean result is not used.
     */
    @MainThread
    public void removeSignRecordsAsync(List<BookNoteModel> bookSignRecords) {
        Observable.just(bookSignRecords)
                .doOnNext(new Consumer<List<BookNoteModel>>() {
                    @Override
                    public void accept(List<BookNoteModel> bookSignRecords) throws Exception {
                        Logger2.debug("BookNoteManager", "removeBookSignRecords: bookSignRecords = " + bookSignRecords);
                        removeSignRecords(bookSignRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Example: uid -1 holds [A, B], and the user already has A' where A'.equalsIgnoreUid(A); B
     * gets uid set and is updated, then [A] is left after removeAll and deleted as a conflict.
     */
    @WorkerThread
    public void syncRecords(long uid) {
        List<BookNoteModel> noLoginRecords = dao.findByUid(-1L);
        Logger2.logDebug("syncRecord: uid = " + uid + ", noLoginRecords = " + noLoginRecords);
        // Nothing to move, so the user's records are not even queried.
        if (noLoginRecords == null || noLoginRecords.isEmpty()) {
            return;
        }
        List<BookNoteModel> loginRecords = dao.findByUid(uid);
        Logger2.logDebug("syncRecord: uid = " + uid + ", loginRecords = " + loginRecords);
        List<BookNoteModel> syncRecords = new ArrayList<>();
        for (BookNoteModel noLoginRecord : noLoginRecords) {
            if (!containsRecord(loginRecords, noLoginRecord)) {
                noLoginRecord.uid = uid;
                syncRecords.add(noLoginRecord);
            }
        }
        Logger2.logDebug("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        // Runs even when syncRecords is empty, which dispatches onUpdated with an empty array.
        updateAll(syncRecords);
        // removeAll relies on BookNoteModel.equals to drop the reassigned records, so only
        // duplicates remain.
        noLoginRecords.removeAll(syncRecords);
        Logger2.logDebug("remove conflict records: " + noLoginRecords);
        if (!noLoginRecords.isEmpty()) {
            deleteAll(noLoginRecords);
        }
    }

    /**
     * A record counts as present when any checker equals it ignoring uid; a null or empty list
     * contains nothing.
     */
    private boolean containsRecord(List<BookNoteModel> checkers, BookNoteModel model) {
        if (checkers != null && !checkers.isEmpty()) {
            for (BookNoteModel checker : checkers) {
                if (checker.equalsIgnoreUid(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null model returns -1 without touching the database; otherwise it returns the generated
     * row id.
     */
    @WorkerThread
    public long addNote(BookNoteModel model) {
        if (model == null) {
            return -1;
        }
        model.createTime = System.currentTimeMillis();
        model.modifyTime = model.createTime;
        model.mark = true;
        return insertNote(model);
    }

    /**
     * Rows that are only signs (isNote false) are deleted, while real notes are kept with mark
     * cleared. Null entries are skipped; a null list returns false.
     */
    public boolean removeSignRecords(List<BookNoteModel> bookSignRecords) {
        if (bookSignRecords == null) {
            return false;
        }
        List<BookNoteModel> removeSignRecords = new ArrayList<>();
        List<BookNoteModel> updateNoteList = new ArrayList<>();
        for (BookNoteModel bookSignRecord : bookSignRecords) {
            if (bookSignRecord == null) {
                continue;
            }
            if (!bookSignRecord.isNote()) {
                removeSignRecords.add(bookSignRecord);
            } else {
                bookSignRecord.mark = false;
                updateNoteList.add(bookSignRecord);
            }
        }
        // Both batches are always sent, even empty, so listeners may receive empty arrays.
        deleteAll(removeSignRecords);
        updateAll(updateNoteList);
        return true;
    }

    public void addListener(BookNoteListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BookNoteListener listener) {
        listeners.remove(listener);
    }

    public interface BookNoteListener {
        void onInserted(BookNoteModel... models);
        void onUpdated(BookNoteModel... models);
        void onDeleted(BookNoteModel... models);
    }
}
