/*
 * An online EPUB chapter, built on BaseBookInfo, whose file can carry several table-of-contents
 * entries. Each entry pairs a chapter id with the page index where that chapter starts.
 * containsChapter and getPageIndex check these entries first, so a position tagged with an entry's
 * id maps straight to its start page. getCharOffset walks the entries backwards to find the id
 * covering a page. Page-end lookup and the char-range search work as in EpubLocalChapter, with
 * book type 2.
 */
package com.lanrera.zxbook.reader.model.chapter;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.log.Logger2;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;

import java.util.ArrayList;
import java.util.List;

public class EpubOnlineChapter extends BaseBookInfo implements FileChapter {
    public int indexInBook;
    public long hashId;
    public DangChapter dangChapter;
    public int tocIndex;
    public String filePath;
    /**
     * May be null; every reader then falls back to the chapter's own id. getCharOffset takes the
     * last entry in list order at or before a page, so the order of this list decides its result.
     */
    public ArrayList<TocEntry> tocEntries;
    /**
     * When non-zero, resolveChapterId returns this instead of getChapterId().
     */
    public long cachedChapterId;
    public String bookId;
    public String bookName;

    @Override
    public boolean containsChapter(long chapterId) {
        if (null == tocEntries) {
            return super.containsChapter(chapterId);
        }

        for (TocEntry entry : tocEntries) {
            if (entry.chapterId.equals(String.valueOf(chapterId))) {
                return true;
            }
        }

        return super.containsChapter(chapterId);
    }

    @Override
    public long getCharOffset(ReadPosition endPosition) {
        if (endPosition.paragraphIndex > 0 && endPosition.paragraphIndex < getPages().size()) {
            if (null != tocEntries) {
                for (int i = tocEntries.size() - 1; i >= 0; i--) {
                    TocEntry entry = tocEntries.get(i);
                    if (entry.paragraphIndex <= endPosition.paragraphIndex) {
                        return Long.parseLong(entry.chapterId);
                    }
                }
            }
            return resolveChapterId();

        } else {
            return resolveChapterId();
        }
    }

    public List<TocEntry> getTocEntries() {
        return tocEntries;
    }

    public long resolveChapterId() {
        if (cachedChapterId != 0) {
            return cachedChapterId;
        }
        return getChapterId();
    }

    @Override
    public String toString() {
        return "EPubOnlineChapter{" +
                "indexInBook=" + indexInBook +
                ", hashId='" + hashId + ", mFilePath='" + filePath + '\'' +
                "} " + super.toString();
    }

    @Override
    public void setFilePath(String val) {
        filePath = val;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getBookType() {
        return 2;
    }

    @Override
    public int getPageIndex(ReadPosition fromPos) {
        if (null == fromPos) {
            return -1;
        }

        List<PageInfo> pages = getPages();
        if (pages.isEmpty()) {
            return -1;
        }

        long chapterId = fromPos.chapterId;
        int charIndex = fromPos.charIndex;
        long currentChapterId = getChapterId();
        if (chapterId != currentChapterId && null != tocEntries) {
            for (TocEntry entry : tocEntries) {
                if (entry.chapterId.equals(String.valueOf(chapterId))) {
                    return entry.paragraphIndex;
                }
            }
        }

        return getPageIndexByChar(charIndex);
    }

    /**
     * Unmatched chars give the last page, and an empty page list gives size-1, which is -1.
     */
    public int getPageIndexByChar(int charIndex) {
        List<PageInfo> pages = getPages();
        int size = pages.size();
        for (int i = 0; i < size; ++i) {
            PageInfo page = pages.get(i);
            ReadPosition startPosition = page.getStartPosition();
            ReadPosition endPosition = page.getEndPosition();
            if (startPosition.charIndex <= charIndex &&
                    endPosition.charIndex >= charIndex) {
                Logger2.info("AbstractChapter", "getPageIndex: charIndex: " + charIndex + " page: " + page);
                return i;
            }
        }
        // 找不到时返回最后一页
        return size - 1;
    }

    @Override
    public ReadPosition getPageStart(ReadPosition pos) {
        ReadPosition position = new ReadPosition(pos);
        position.paragraphIndex = 0;
        return position;
    }

    @Override
    public ReadPosition getPageEnd(ReadPosition pos) {
        if (null == pos) {
            return null;
        }

        BaseJniWarp.EPageIndex index = new BaseJniWarp.EPageIndex();
        index.filePath = getFilePath();
        index.bookType = getBookType();

        ParagraphTextHandler handler = new ParagraphTextHandler();
        // getEnd is called on the handler's result without a check, so the lookup must leave a
        // ParagraphText there.
        CssAssets.getParagraphText(index, pos.charIndex, true, handler);
        ParagraphText paragraphText = handler.getParagraphText();

        ReadPosition position = new ReadPosition();
        position.chapterId = getChapterId();
        position.paragraphIndex = findPageIndex(paragraphText.getEnd(), getPages());
        position.elementIndex = 0;
        position.charIndex = paragraphText.getEnd();

        return position;
    }

    /**
     * Falls back to page 0, unlike getPageIndexByChar, which falls back to the last page.
     */
    private int findPageIndex(int charIndex, List<PageInfo> pages) {
        for (int i=0; i<pages.size(); i++) {
            PageInfo page = pages.get(i);
            ReadPosition startPos = page.getStartPosition();
            ReadPosition endPos = page.getEndPosition();
            if (startPos.getCharIndex() <= charIndex && endPos.getCharIndex() >= charIndex) {
                return i;
            }
        }
        return 0;
    }
}
