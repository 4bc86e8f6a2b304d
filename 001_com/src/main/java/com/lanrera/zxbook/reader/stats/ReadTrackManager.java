/*
 * Keeps the recent-books track table current. trackRead either refreshes an existing book's
 * lastReadTime or inserts a new track, first trimming the table when it holds more than MAX_COUNT
 * rows. getRecentTracks returns up to 100 newest tracks and purges rows whose book id is not
 * positive. One eagerly created instance holds the DAO from AppDatabase. trackRead and
 * getRecentTracks run on the caller's thread, while removeTracks passes its bulk delete to the io
 * scheduler.
 */
package com.lanrera.zxbook.reader.stats;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;

import java.util.ArrayList;
import java.util.List;

public class ReadTrackManager {
    private static final ReadTrackManager instance = new ReadTrackManager();
    private ReadTrackDao dao;
    private static final int MAX_COUNT = 100;//设置track表最大保留书籍数目

    public static ReadTrackManager getInstance() {
        return instance;
    }

    private ReadTrackManager() {
        dao = AppDatabase.getInstance().getReadTrackDao();
    }

    /**
     * 历史记录
     */
    public void trackRead(BookModel2 bookModel) {
        if (!(bookModel instanceof ChargeableBook)) {
            return;
        }
        ChargeableBook book = (ChargeableBook) bookModel;
        // A book without a positive id is logged and skipped, so no track is stored for it.
        if (book.getBookId() <= 0) {
            Logger2.error("ReadTrackManager", "book path is null and book id is " + book.getBookName());
            return;
        }
        Logger2.debug("ReadTrackManager", "" + book.toString());
        ReadTrack readTrack = findTrackByBookId(book.getBookId());
        if (readTrack != null) {//时间戳更新
            readTrack.lastReadTime = System.currentTimeMillis();
            dao.updateTrack(readTrack);
        } else {
            readTrack = ReadTrack.createByBook(book);
            List<ReadTrack> tracks = loadTracks();
            // The trim runs only above MAX_COUNT and before the insert. With 103 rows the 3 oldest
            // are deleted and the insert leaves 101; with exactly 100 rows nothing is trimmed and
            // the insert makes 101.
            if (tracks.size() > MAX_COUNT) {
                trimTracks(tracks, MAX_COUNT);
            }
            dao.insertTrack(readTrack);
        }
    }

    /**
     * 限制track表容量
     */
    private void trimTracks(List<ReadTrack> tracks, int max) {
        if (tracks.size() > max) {
            // The list is newest first, so the tail from index max holds the oldest tracks. Those
            // rows were read from the table and carry their _id, which the delete matches on.
            List<ReadTrack> discards = tracks.subList(max, tracks.size());
            dao.deleteTracks(discards);
        }
    }

    /**
     * 批量删除记录
     */
    public void removeTracks(List<Long> bookIds) {
        // The call returns at once. The empty Observable completes on an io thread and the delete
        // runs there, so a read made right after on the calling thread may still see the rows.
        Observable.empty().doOnComplete(() -> dao.deleteTracksByBookIds(bookIds))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    //==========================data=========================//

    /**
     * 根据bookId查找ReadTrack
     */
    private ReadTrack findTrackByBookId(long bookId) {
        List<ReadTrack> tracks = dao.getTracksByBookId(bookId);
        // Several rows can share a book id; the first returned is the one updated.
        if (tracks != null && tracks.size() > 0) {
            return tracks.get(0);
        }
        return null;
    }

    /**
     * 获取所有的ReadTrack
     */
    private List<ReadTrack> loadTracks() {
        return dao.getAllTracks();
    }

    /**
     * 获取最近打开的书籍
     */
    public List<ReadTrack> getRecentTracks() {
        List<ReadTrack> tracks = dao.getRecentTracks();
        List<ReadTrack> toRemove = null;
        if (tracks != null) {
            // Collects every track with a non-positive bookId, drops them from the returned list
            // and deletes them from the table by _id.
            for (int i = tracks.size() - 1; i >= 0; --i) {
                ReadTrack track = tracks.get(i);
                if (track.bookId <= 0) {
                    if (toRemove == null) {
                        toRemove = new ArrayList<>();
                    }
                    toRemove.add(track);
                }
            }
            if (toRemove != null) {
                tracks.removeAll(toRemove);
                dao.deleteTracks(toRemove);
            }

        }
        return tracks;
    }

}
