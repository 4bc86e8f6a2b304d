/*
 * Models a book opened from a local file path and turns reading positions into page numbers and
 * progress text. EPUB and TXT books pass each such query to AbstractBook. For other types, pages
 * are numbered flatly across chapters: a chapter counts as its laid-out page list when isEmpty2()
 * is true, and otherwise as its paragraphs split into getPageCount()-sized pages. getPageIndexOf
 * and countPages add those counts forward, while getPositionAt and getChapterByIndex walk them to
 * find the chapter holding a page. The path is the book's identity for equals and hashCode, and
 * saveReadPosition syncs under it.
 */
package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;

import java.util.List;
import java.util.Locale;

public class LocalBook extends AbstractBook {
    /**
     * Assigned only in the constructor; equality, hashing and read-position sync all key on it.
     */
    private String mPath;

    public LocalBook(String path) {
        this.mPath = path;
    }

    @Override
    public final String getPath() {
        return mPath;
    }

    @Override
    public final long getFileSize() {
        return getChapters().get(0).getChapterId();
    }

    @Override
    public String getProgress(ReadPosition readPosition) {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.getProgress(readPosition);
        }
        // Page index over last page index, capped at 100, with two decimals: page 2 of 5 gives 2 *
        // 100 / 4 = 50.00%.
        float progress = Math.min(getPageIndexOf(readPosition) * 100f / (countPages() - 1), 100);
        return String.format(Locale.CHINA, "%.2f", progress) + "%";
    }

    private int getPageIndexOf(ReadPosition readPosition) {
        List<Chapter> chapters = getChapters();
        Chapter chapter = getChapterById(readPosition.chapterId);
        int pageIndex = chapter.getPageIndex(readPosition);
        // A page index of -1 from the chapter counts as the chapter's first page.
        if (pageIndex == -1) {
            pageIndex = 0;
        }

        int pageCount = getPageCount();
        int count = 0;
        // Chapters of 3 and 2 pages, with the position on page 1 of the second, give 3 + 1 = 4.
        int offset = chapters.indexOf(chapter);
        for (int i = 0; i < offset; i++) {
            Chapter chapterItem = chapters.get(i);
            // Same page count as countPages and getPositionAt for each preceding chapter.
            int pageSize = countChapterPages(chapterItem, pageCount);
            count += pageSize;
        }

        count += pageIndex;
        return count;
    }

    private int countPages() {
        List<Chapter> chapters = getChapters();
        int pageCount = getPageCount();
        int count = 0;
        for (Chapter chapterItem : chapters) {
            count += countChapterPages(chapterItem, pageCount);
        }
        return count;
    }

    /**
     * perPageCount must be positive, or the paragraph branch divides by zero.
     */
    private int countChapterPages(Chapter chapterItem, int perPageCount) {
        if (chapterItem.isEmpty2()) {
            return chapterItem.getPages().size();
        } else {
            // 计算chapterItem中页个数
            int pageSize = (chapterItem.getParagraphCount() - 1) / perPageCount + 1;
            return pageSize;
        }
    }

    @Override
    public ReadPosition getPositionAt(int pageIndex) {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.getPositionAt(pageIndex);
        }
        List<Chapter> chapters = getChapters();
        int pageCount = getPageCount();
        int count = 0;
        int i = 0;
        for (; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            int chapterPages = countChapterPages(chapter, pageCount);
            // With >=, a boundary index stays in the earlier chapter. For chapters of 3 and 2
            // pages, pageIndex 3 stops at the first chapter with pageIndexInChapter 3, which is
            // past a 3-entry page list and so yields that chapter's end position.
            if (count + chapterPages >= pageIndex) {
                break;
            }
            count += chapterPages;
        }
        // Indexes beyond the last chapter clamp to the final chapter.
        if (i == chapters.size()) {
            i = chapters.size() - 1;
        }
        int pageIndexInChapter = pageIndex - (count);
        ReadPosition ret;
        Chapter chapter = chapters.get(i);
        // A chapter with no laid-out pages answers with its start position, whatever the
        // in-chapter index.
        if (chapter.getPages().isEmpty()) {
            return chapter.getStartPosition();
        }
        List<PageInfo> pages = chapter.getPages();
        if (pageIndexInChapter < pages.size()) {
            ret = pages.get(pageIndexInChapter).getStartPosition();
        } else {
            ret = chapter.getEndPosition();
        }
        return ret;
    }

    @Override
    public Chapter getChapterByIndex(int pageIndex) {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.getChapterByIndex(pageIndex);
        }
        List<Chapter> chapters = getChapters();
        int pageCount = getPageCount();
        int count = 0;
        int i = 0;
        for (; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            count += countChapterPages(chapter, pageCount);
            // Here the count includes this chapter before the test, so pageIndex 3 with chapters
            // of 3 and 2 pages returns the first chapter.
            if (count >= pageIndex) {
                break;
            }
        }
        if (i == chapters.size()) {
            i = chapters.size() - 1;
        }
        return getChapters().get(i);
    }

    @Override
    public int getChapterCount() {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.getChapterCount();
        }
        return countPages() - 1;
    }

    @Override
    public int getPageIndex(ReadPosition position) {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.getPageIndex(position);
        }
        return getPageIndexOf(position);
    }

    @Override
    public int indexOfChapter(Chapter chapter) {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.TXT) {
            return super.indexOfChapter(chapter);
        }
        return chapter.getPages().size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LocalBook localBook = (LocalBook) o;
        // Equal only when both paths are null or both are equal, matching hashCode below.
        return mPath != null ? mPath.equals(localBook.mPath) : localBook.mPath == null;
    }

    @Override
    public int hashCode() {
        return mPath != null ? mPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalBook{" +
                "mPath='" + mPath + '\'' +
                ", name='" + getBookName() + '\'' +
                '}';
    }

    /**
     * The reading record's chapter, paragraph, element and char indexes are copied and synced
     * under getPath().
     */
    public void saveReadPosition() {

        // The reading record must be non-null, since its fields are read directly.
        ReadingRecord readingRecord = getReadingRecord();
        ReadPosition position = new ReadPosition();
        position.chapterId = readingRecord.chapterId;
        position.paragraphIndex = readingRecord.paragraphIndex;
        position.elementIndex = readingRecord.elementIndex;
        position.charIndex = readingRecord.charIndex;
        SyncManager.getInstance().syncReadPosition(getPath(), position);
    }

    @Override
    public long getBookId() {
        return 0;
    }
}
