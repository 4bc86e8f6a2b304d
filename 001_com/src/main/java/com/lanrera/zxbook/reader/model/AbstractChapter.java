/*
 * Base chapter holding its id, title, start offset, a loaded flag and lazily created page and
 * position lists. A ReadPosition is mapped to a page by scanning the pages for one whose start–end
 * range holds it, falling back to the last page. isFirstPage, isLastPage and getPosition are built
 * on the same page list. prepare drops the page and position lists and the loaded state so the
 * chapter can be laid out again. reset and clearCache lock and unlock one ReentrantLock and must
 * be called in pairs from the same thread.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.android.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractChapter implements Chapter {
    /**
     * 章节在书籍中的Id
     */
    private long chapterId;
    private String chapterName;
    private long offset;
    /**
     * volatile, so a list built or dropped on one thread is seen by others; the lists themselves
     * are plain ArrayLists.
     */
    private volatile List<ReadPosition> positions;
    private volatile List<PageInfo> pages;
    private volatile boolean loaded;
    /**
     * Held between reset and clearCache. The owning thread may nest reset calls, but each one
     * needs its own clearCache, and clearCache on a thread that does not hold the lock throws
     * IllegalMonitorStateException.
     */
    private ReentrantLock lock = new ReentrantLock();
    private int index;
    /**
     * Read by getParagraphCount, written by setChapterIndex and set back to 0 by prepare.
     */
    private int pageCount;

    @Override
    public void reset() {
        lock.lock();
    }

    @Override
    public void clearCache() {
        lock.unlock();
    }

    @Override
    public final long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public final String getTitle() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    @Override
    public final long getStartOffset() {
        return offset;
    }

    @Override
    public final void setStartOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Returns the loaded flag set through setLoaded; AbstractBook.getPageCount counts only
     * chapters for which this is true.
     */
    @Override
    public final boolean isEmpty2() {
        return loaded;
    }

    @Override
    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * 判断指定位置是否在本章最后一页
     *
     * @param position 位置
     */
    @Override
    public final boolean isLastPage(ReadPosition position) {
        // An index of -1, from a null position or an empty page list, counts as both the first and
        // the last page.
        int pageIndex = getPageIndex(position);
        return pageIndex == -1 || pageIndex == getPages().size() - 1;
    }

    @Override
    public final boolean isFirstPage(ReadPosition position) {
        int pageIndex = getPageIndex(position);
        return pageIndex == -1 || pageIndex == 0;
    }

    @Override
    public int getPageIndex(ReadPosition position) {
        if (position == null) {
            return -1;
        }
        // Works on a copy, so the loop is not disturbed if the shared list changes while it runs.
        List<PageInfo> pageInfos = new ArrayList<>(getPages());
        if (pageInfos.isEmpty()) {
            return -1;
        } else if (position.paragraphIndex == 0
                && position.elementIndex == 0
                && position.charIndex == 0) {
            // 章节的开始位置
            return 0;
        }
        // Example: with two pages and a position past the end of the second, no range matches and
        // the method falls through to return index 1.
        for (int i = 0, size = pageInfos.size(); i < size; i++) {
            PageInfo pageInfo = pageInfos.get(i);
            ReadPosition start = pageInfo.getStartPosition();
            ReadPosition end = pageInfo.getEndPosition();
            if (position.compareTo(start) >= 0 && position.compareTo(end) <= 0) {
                return i;
            }
        }
        return pageInfos.size() - 1;
    }

    @Override
    public final List<PageInfo> getPages() {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        return pages;
    }

    @Override
    public final ReadPosition getPosition(int pageIndex) {
        List<PageInfo> pages = new ArrayList<>(getPages());
        int size = pages.size();
        if (pages.isEmpty()) {
            return null;
        }
        // Too large an index is clamped to the last page, so 7 with 3 pages becomes 2; a negative
        // index stays negative and gives null.
        pageIndex = Math.min(pageIndex, size - 1);
        if (pageIndex < 0) {
            Logger2.warn("AbstractChapter", "getPageStartPosition pageIndex < 0");
            return null;
        }
        PageInfo pageInfo = pages.get(pageIndex);
        if (pageInfo == null) {
            Logger2.warn("AbstractChapter", "getPageStartPosition: pageInfo == null, pageIndex = " + pageIndex + ", size = " + size);
            return null;
        }
        return pageInfo.getStartPosition();
    }

    @Override
    public final int getParagraphCount() {
        return pageCount;
    }

    @Override
    public final void setChapterIndex(int chapterIndex) {
        pageCount = chapterIndex;
    }

    @Override
    public boolean containsChapter(long chapterId) {
        return this.chapterId == chapterId;
    }

    @Override
    public long getCharOffset(ReadPosition position) {
        return position.chapterId;
    }

    @Override
    public final int getChapterIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    @Override
    public ReadPosition getStartPosition() {
        // Only chapterId is set here, and getPageIndex treats a position whose other three fields
        // are all 0 as the chapter start.
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        return position;
    }

    @Override
    public ReadPosition getEndPosition() {
        return ReadPosition.chapterLastPage(chapterId);
    }

    @Override
    public List<ReadPosition> getPositions() {
        if (positions == null) {
            positions = new ArrayList<>();
        }
        return positions;
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "mChapterId=" + chapterId +
                ", mChapterName='" + chapterName + '\'' +
                '}';
    }

    @Override
    public void prepare() {
        // The lists are cleared before being dropped, so any list a caller got earlier from
        // getPages or getPositions is emptied too. The next getter call builds a new one.
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        if (positions != null) {
            positions.clear();
            positions = null;
        }
        loaded = false;
        pageCount = 0;
    }

    @Override
    public ReadPosition getPageStart(ReadPosition position) {
        return position;
    }
}
