/*
 * A chapter of an EPUB read from a local file path, building on the page list from
 * LocalTextCursorState. Page lookups match a position's charIndex against each page's inclusive
 * start and end char indexes. getPageEnd asks CssAssets for the paragraph text around a position
 * and turns its end offset into a position. That position stores the page number in
 * paragraphIndex, and getPageStart resets the same field to 0.
 */
package com.lanrera.zxbook.reader.model.chapter;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.log.Logger2;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;

import java.util.List;

public class EpubLocalChapter extends LocalTextCursorState implements FileChapter{
    public String filePath;

    @Override
    public void setFilePath(String val) {
        filePath = val;
    }

    @Override
    public String getFilePath() {
        return filePath;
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

        int charIndex = fromPos.charIndex;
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
        // charIndex is kept and only paragraphIndex, the page slot that getPageEnd fills, goes
        // back to 0.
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
        // The result is read back from the handler, and getEnd is called on it without a check, so
        // the lookup must leave a ParagraphText there.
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
     * Same inclusive range search as getPageIndex, but it falls back to page 0 rather than the
     * last page.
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

    @Override
    public String toString() {
        return "EpubLocalChapter{" +
                "path='" + filePath + '\'' +
                '}';
    }

    @Override
    public int getBookType() {
        // This class reports 1 and EpubOnlineChapter 2; getPageEnd passes the value in
        // EPageIndex.bookType.
        return 1;
    }
}
