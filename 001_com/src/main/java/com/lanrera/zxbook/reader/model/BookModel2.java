/*
 * Declares the book-level reading model that readers and presenters work through. It covers
 * chapter lookup by index, by id and by neighbour, and mapping between read positions, page
 * indexes and PageInfo. It also covers bookmarks, notes and highlights, a start and end
 * TextRegion, and the book's reading record, open time and shelf state. Chapter neighbours come in
 * two forms: without an argument, or relative to a chapter the caller passes in.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;

import java.util.List;

public interface BookModel2 {
    String getBookName();

    int getChapterCount();

    Chapter getChapterByIndex(int i);

    Chapter getChapterById(long chapterId);

    Chapter getPreviousChapter();

    Chapter getCurrentChapter();

    Chapter getNextChapter();

    Chapter getPreviousChapter(Chapter currentChapter);

    Chapter getNextChapter(Chapter currentChapter);

    /**
     * The list getters here are annotated NonNull, so callers test for an empty list rather than
     * for null.
     */
    @NonNull
    List<Chapter> getChapters();

    int getPageCount();

    int getChapterIndex(long chapterId);

    int indexOfChapter(Chapter chapter);

    int getPageIndex(ReadPosition fromPos);

    void setOpenTime(long openTime);

    /**
     * Nullable: callers must handle a null page for a position.
     */
    @Nullable
    PageInfo getPageAt(ReadPosition position);

    ReadPosition getPositionAt(int pageIndex);

    boolean hasBookmark(ReadPosition position);

    /**
     * Declared to throw UnsupportedOperationException, so callers must be ready for a model that
     * has no layout info.
     */
    @NonNull
    PageViewCallbacks getLayoutInfo() throws UnsupportedOperationException;

    ReadPosition getCurrentPosition();

    /**
     * Removes the bookmark on the page that holds this position.
     */
    void removeBookmark(long uid, ReadPosition position);

    void addBookmark(long uid, String markText, String chapterName, ReadPosition position);

    void setReadingRecord(@NonNull ReadingRecord readingRecord);

    BookType getBookType();

    TextRegion getStartRegion();

    TextRegion getEndRegion();

    void setStartRegion(TextRegion region);

    void setEndRegion(TextRegion region);

    boolean containsRegion(TextRegion region);

    boolean isInBookshelf();

    @NonNull
    List<BookmarkRecord> getBookmarks();

    String getProgress(ReadPosition bookMarkPosition);

    @NonNull
    List<BookNoteModel> getNotes();

    @NonNull
    List<BookNoteModel> getHighlights();

    long getBookId();

    String getPath();

    boolean isAtBookStart(ReadPosition position);

    void setInBookShelf(boolean inBookShelf);

    boolean isAtBookEnd(ReadPosition position);

    @NonNull
    ReadingRecord getReadingRecord();

    long getOpenTime();

    long getFileSize();

    // The plain name some presenters, menus and processors call for getChapterById.
    default Chapter getChapter(long chapterId) {
        return getChapterById(chapterId);
    }
}
