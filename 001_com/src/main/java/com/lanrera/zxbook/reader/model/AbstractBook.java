/*
 * Models a book as an ordered chapter list plus the user's bookmarks, notes and highlights, a pair
 * of selection regions and a ReadingRecord with the saved position. A ReadPosition is resolved to
 * its chapter through getChapterById, which asks each chapter's containsChapter, and then to a
 * page through Chapter.getPageIndex. getPageAt, isAtBookStart, isAtBookEnd, getProgress and the
 * bookmark lookup are all built on these two steps. Bookmarks are kept in a local list and
 * mirrored to the BookmarkManager singleton on add and remove. getSkippedChapterCount is an
 * overridable hook that takes chapters out of the progress calculation.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.render.EpubReadPage;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.reader.render.TextReadPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The collection getters hand out the live lists held here, so changes made through them change
 * the book itself.
 */
public abstract class AbstractBook implements BookModel2 {
    /**
     * 目录列表
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * 书籍名称
     */
    private String bookName;
    /**
     * 书籍类型
     */
    private BookType bookType;
    /**
     * 是否已经加入书架
     */
    private boolean inBookShelf;

    /**
     * 打开时间
     */
    private long openTime;

    /**
     * Start and end of the current text selection, stored as given with no check that the start
     * comes before the end.
     */
    private TextRegion startSelection;
    private TextRegion endSelection;

    private List<BookmarkRecord> bookmarks = new ArrayList<>();
    private List<BookNoteModel> notes = new ArrayList<>();
    private List<BookNoteModel> highlights = new ArrayList<>();

    /**
     * Must be set through setReadingRecord before getCurrentPosition, which reads it without a null
     * check.
     */
    private ReadingRecord readerState;

    @Override
    public final String getBookName() {
        return bookName;
    }

    public void setBookName(String name) {
        this.bookName = name;
    }

    @Override
    public final BookType getBookType() {
        return bookType;
    }

    public final void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    @Override
    public final void setReadingRecord(@NonNull ReadingRecord readingRecord) {
        this.readerState = readingRecord;
    }

    @Override
    @NonNull
    public List<BookmarkRecord> getBookmarks() {
        return bookmarks;
    }

    @Override
    @NonNull
    public final ReadingRecord getReadingRecord() {
        return readerState;
    }

    @Override
    public final ReadPosition getCurrentPosition() {
        // Copies the four fields into a new ReadPosition on each call, so a caller may change the
        // result without moving the saved record.
        ReadingRecord state = getReadingRecord();
        ReadPosition position = new ReadPosition();
        position.chapterId = state.chapterId;
        position.paragraphIndex = state.paragraphIndex;
        position.elementIndex = state.elementIndex;
        position.charIndex = state.charIndex;
        return position;
    }

    @Nullable
    @Override
    public final PageInfo getPageAt(ReadPosition readPosition) {
        if (readPosition == null) {
            return null;
        }
        // Null when the chapter is unknown. getPageIndex can return -1 or an index past the page
        // list, and the range check below turns either into null.
        Chapter chapter = getChapterById(readPosition.chapterId);
        if (chapter == null) {
            return null;
        }
        int index = chapter.getPageIndex(readPosition);
        List<PageInfo> pages = chapter.getPages();
        int size = pages.size();
        if (index >= 0 && index < size) {
            return pages.get(index);
        }
        return null;
    }

    @Override
    public final void setInBookShelf(boolean inBookShelf) {
        this.inBookShelf = inBookShelf;
    }

    @Override
    public final boolean isInBookshelf() {
        return inBookShelf;
    }

    @Override
    public long getOpenTime() {
        return openTime;
    }

    @Override
    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    @NonNull
    @Override
    public final List<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public final int getChapterIndex(long chapterId) {
        // Compares getChapterId exactly, while getChapterById goes through containsChapter, which
        // chapters may override to accept other ids. The two lookups can therefore disagree for
        // the same id.
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            if (chapter.getChapterId() == chapterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Chapter getChapterById(long chapterId) {
        for (Chapter chapter : chapters) {
            if (chapter.containsChapter(chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public final Chapter getCurrentChapter() {
        if (readerState == null) {
            return null;
        }
        for (Chapter chapter : chapters) {
            if (chapter.containsChapter(readerState.chapterId)) {
                return chapter;
            }
        }
        return null;
    }

    @Override
    public final Chapter getNextChapter(Chapter chapter) {
        // indexOf gives -1 for a null or unknown chapter, so idx becomes 0 and the first chapter
        // is returned. With an empty list, 0 >= 0 holds and the result is null.
        final int index = chapters.indexOf(chapter);
        int idx = index + 1;
        if (idx >= chapters.size()) {
            return null;
        }
        return chapters.get(idx);
    }

    @Override
    public final Chapter getNextChapter() {
        // Returns the chapter after the one getCurrentChapter finds; when that is null, it returns
        // the first chapter in the list.
        return getNextChapter(getCurrentChapter());
    }

    @Override
    public final Chapter getPreviousChapter(Chapter chapter) {
        // For the first chapter idx is -1, and for a null or unknown one it is -2; both give null.
        final int index = chapters.indexOf(chapter);
        int idx = index - 1;
        if (idx < 0) {
            return null;
        }
        return chapters.get(idx);
    }

    @Override
    public final Chapter getPreviousChapter() {
        // Returns the chapter before the one getCurrentChapter finds, or null.
        return getPreviousChapter(getCurrentChapter());
    }

    /**
     * 判断当前位置所在的章节是否为最后一章, 如果是则判断是否在章节的最后一页
     *
     * @param readPosition 当前阅读位置
     */
    @Override
    public final boolean isAtBookEnd(ReadPosition readPosition) {
        if (readPosition == null) {
            return false;
        }
        Chapter chapter = getChapterById(readPosition.chapterId);
        // Chapter.isLastPage also answers true when the position matches no page (index -1), so a
        // last chapter with no laid-out pages counts as the end.
        return chapter != null && !hasNextChapter(chapter) && chapter.isLastPage(readPosition);
    }

    /**
     * Called only with a chapter taken from the list; an absent chapter would give -1 and read as
     * having no previous chapter.
     */
    private boolean hasPreviousChapter(Chapter chapter) {
        return chapters.indexOf(chapter) > 0;
    }

    /**
     * 判断当前位置所在的章节是否为第一章, 如果是则判断是否在章节的第一页
     *
     * @param readPosition 当前阅读位置
     */
    @Override
    public final boolean isAtBookStart(ReadPosition readPosition) {
        if (readPosition == null) {
            return false;
        }
        Chapter chapter = getChapterById(readPosition.chapterId);
        return chapter != null && !hasPreviousChapter(chapter) && chapter.isFirstPage(readPosition);
    }

    private boolean hasNextChapter(Chapter chapter) {
        return chapters.indexOf(chapter) < chapters.size() - 1;
    }

    /**
     * 获取阅读界面显示的进度
     *
     * @param startPosition 起始位置
     * @return 进度
     */
    @Override
    public String getProgress(ReadPosition startPosition) {
        Logger2.debug("AbstractBook", "getProgress: startPosition = " + startPosition);
        if (startPosition == null) {
            Logger2.error("AbstractBook", "getProgress: startPosition == null");
            return "";
        }
        Chapter chapter = getChapterById(startPosition.chapterId);
        if (chapter == null) {
            Logger2.error("AbstractBook", "getProgress: chapter == null");
            return "";
        }
        int pageIndex = chapter.getPageIndex(startPosition);
        // A position that matches no page is treated as the first page of its chapter.
        if (pageIndex == -1) {
            pageIndex = 0;
        }
        int chapterCount = chapters.size();
        int skipped = getSkippedChapterCount();
        int chapterIndex = chapters.indexOf(chapter);
        int pageCount = chapter.getPages().size();
        // Each counted chapter gets an equal share of 100. Example: 10 chapters, none skipped,
        // position on page 5 (0-based) of 20 in chapter 3. Then chapterProgress = 10, pageProgress
        // = 10 / 20 × 5 = 2.5, and progress = 10 × 3 + 2.5 = 32.5, shown as "32.50%". With a
        // single chapter of 4 pages, page 1 gives 100 / 4 × 1 = 25.
        final float chapterProgress = chapterCount == 1 ? 0 : 100f / (chapterCount - skipped);
        float pageProgress = 0;
        if (pageCount == 0) {
            pageProgress = 0;
        } else {
            pageProgress = (chapterCount == 1 ? 100f / pageCount : chapterProgress / pageCount) * pageIndex;
        }
        // Chapters before the skipped count all map to 0 through max; for example, with 2 skipped,
        // chapter index 1 gives 0 plus its page share.
        float progress = chapterProgress * (Math.max(0, chapterIndex - skipped)) + pageProgress;
        // The last page of the last chapter is forced to exactly 100, and min then caps anything
        // above 100.
        progress = chapterIndex == chapterCount - 1 && pageIndex == pageCount - 1 ? 100.0f : progress;
        progress = Math.min(progress, 100.0f);
        // Locale.CHINA keeps '.' as the decimal separator whatever the device locale is, and
        // "%.2f" rounds to two places.
        return String.format(Locale.CHINA, "%.2f", progress) + "%";
    }

    @Override
    public int getChapterCount() {
        return getChapters().size() - 1;
    }

    /**
     * Returns the chapter's position in the list, not a page number, and 0 when the chapter is
     * unknown, the same result as for the first chapter. A null position throws
     * NullPointerException.
     */
    @Override
    public int getPageIndex(ReadPosition position) {
        Chapter targetChapter = getChapterById(position.chapterId);
        int index = 0;
        if (targetChapter == null) {
            return index;
        }
        return getChapters().indexOf(targetChapter);
    }

    @Override
    public ReadPosition getPositionAt(int page) {
        // page is used as a chapter index here; values outside the list throw
        // IndexOutOfBoundsException from List.get.
        return getChapters().get(page).getStartPosition();
    }

    @Nullable
    @Override
    public Chapter getChapterByIndex(int pageIndex) {
        // Indexes outside the list give null.
        if (pageIndex >= 0 && pageIndex < getChapters().size()) {
            return getChapters().get(pageIndex);
        }
        return null;
    }

    /**
     * 按已加载的章节估算每页的平均数量, 没有数据时返回 250
     */
    @Override
    public final int getPageCount() {
        int paragraphCount = 0;
        int pageCount = 0;
        for (Chapter chapter : getChapters()) {
            // isEmpty2 returns a chapter's loaded flag, so only loaded chapters count. Example:
            // loaded chapters with 120 and 80 paragraphs over 3 and 2 pages give 200 / 5 = 40, by
            // integer division.
            if (chapter.isEmpty2()) {
                paragraphCount += chapter.getParagraphCount();
                pageCount += chapter.getPages().size();
            }
        }
        return (pageCount == 0 || paragraphCount == 0) ? 250 : paragraphCount / pageCount;
    }

    @NonNull
    @Override
    public PageViewCallbacks getLayoutInfo() throws UnsupportedOperationException {
        // A new layout object is built on each call. PDF, like any type not listed, reaches the
        // default branch and throws, and a null bookType throws NullPointerException from the
        // switch itself.
        switch (bookType) {
            case EPUB:
                return new EpubReadPage(this);
            case TXT:
            case RTF:
            case MOBI:
            case PRC:
            case FB2:
            case AZW:
            case AZW3:
                return new TextReadPage(this);
            default:
                throw new UnsupportedOperationException("unsupported book type: " + bookType);
        }
    }

    @Override
    public final TextRegion getStartRegion() {
        return startSelection;
    }

    @Override
    public final void setStartRegion(TextRegion startRegion) {
        startSelection = startRegion;
    }

    @Override
    public final void setEndRegion(TextRegion endRegion) {
        endSelection = endRegion;
    }

    @Override
    public final TextRegion getEndRegion() {
        return endSelection;
    }

    @Override
    public String toString() {
        return "AbstractBook{" +
                "mChapters=" + chapters.size() +
                ", mName='" + bookName + '\'' +
                ", mBookType=" + bookType +
                ", mInBookShelf=" + inBookShelf +
                ", mOpenTime=" + openTime +
                '}';
    }

    @Override
    public void addBookmark(long uid, String selectedContent, String noteContent, ReadPosition startPosition) {
        // Stores the record locally first, then passes it to BookmarkManager with the progress
        // text from getProgress. Null texts are stored as empty strings: the selected text is
        // the mark text, the note text the chapter name.
        BookmarkRecord record = new BookmarkRecord();
        record.uid = uid;
        record.bookId = getBookId();
        record.path = getPath();
        // startPosition must not be null, because its fields are read here with no check.
        record.chapterId = startPosition.chapterId;
        record.paragraphIndex = startPosition.paragraphIndex;
        record.elementIndex = startPosition.elementIndex;
        record.charIndex = startPosition.charIndex;
        record.markText = selectedContent == null ? "" : selectedContent;
        record.chapterName = noteContent == null ? "" : noteContent;
        bookmarks.add(record);
        BookmarkManager.getInstance().addBookmark(uid, this, startPosition, record.chapterName, record.markText, getProgress(startPosition));
    }

    @Override
    public void removeBookmark(long uid, ReadPosition startPosition) {
        // Only the first bookmark matched on startPosition's page is removed, even if several lie
        // on that page.
        BookmarkRecord bookmark = findBookmark(startPosition);
        if (bookmark != null) {
            bookmarks.remove(bookmark);
            // The manager gets the stored bookmark's own position, rebuilt by positionOf, not
            // startPosition, which may point elsewhere on the same page.
            BookmarkManager.getInstance().removeBookmark(uid, getBookId(), getPath(), positionOf(bookmark));
        }
    }

    private static ReadPosition positionOf(BookmarkRecord bookmark) {
        ReadPosition position = new ReadPosition();
        position.chapterId = bookmark.chapterId;
        position.paragraphIndex = bookmark.paragraphIndex;
        position.elementIndex = bookmark.elementIndex;
        position.charIndex = bookmark.charIndex;
        return position;
    }

    /**
     * Finds a bookmark on the page that holds startPosition, or null when there is no such page or
     * chapter. A bookmark at the chapter's last-page position (paragraph index Integer.MAX_VALUE)
     * lies past every page, so it matches only when that page is the chapter's last.
     */
    private BookmarkRecord findBookmark(ReadPosition startPosition) {
        PageInfo pageInfo = getPageAt(startPosition);
        if (pageInfo == null) {
            return null;
        }
        Chapter chapter = getChapterById(startPosition.chapterId);
        if (chapter == null) {
            return null;
        }
        List<PageInfo> pages = chapter.getPages();
        int pageCount = pages.size();
        // Works out once whether this page is the chapter's last, which the last-page bookmark
        // case in the loop needs.
        boolean isLastPage = pages.indexOf(pageInfo) == pageCount - 1;
        // Bookmarks are checked in insertion order and the first match wins.
        for (BookmarkRecord bookmark : bookmarks) {
            ReadPosition position = positionOf(bookmark);
            if (pageInfo.containsPosition(position)) {
                return bookmark;
            } else if (bookmark.chapterId == startPosition.chapterId && isLastPage) {
                if (position.isChapterLastPage()) {
                    return bookmark;
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasBookmark(ReadPosition readPosition) {
        return findBookmark(readPosition) != null;
    }

    /**
     * 计算进度时要从章节总数中减去的章节数。
     */
    protected int getSkippedChapterCount() {
        return 0;
    }

    @NonNull
    @Override
    public List<BookNoteModel> getNotes() {
        return notes;
    }

    @NonNull
    @Override
    public List<BookNoteModel> getHighlights() {
        return highlights;
    }

    @Override
    public boolean containsRegion(TextRegion region) {
        // Only notes are checked; highlights are not searched.
        for (BookNoteModel model : notes) {
            if (model.contains(region)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int indexOfChapter(Chapter chapter) {
        return 1;
    }
}
