package com.lanrera.zxbook.reader.model;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.io.Serializable;

/**
 * A place in a book: the chapter and, inside its text, paragraph, element (word) and character.
 * A paragraph index of Integer.MAX_VALUE stands for the chapter's last page.
 */
public class ReadPosition extends ZLTextPosition implements Serializable {
    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;

    public ReadPosition() {
    }

    public ReadPosition(ReadPosition p) {
        chapterId = p.chapterId;
        paragraphIndex = p.paragraphIndex;
        elementIndex = p.elementIndex;
        charIndex = p.charIndex;
    }

    public static ReadPosition chapterLastPage(long chapterId) {
        ReadPosition p = new ReadPosition();
        p.chapterId = chapterId;
        p.paragraphIndex = Integer.MAX_VALUE;
        return p;
    }

    /** The later of two positions of one book: chapter id first, then the place inside it. */
    public static ReadPosition getLastPosition(ReadPosition a, ReadPosition b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        int d = Long.compare(a.chapterId, b.chapterId);
        return (d != 0 ? d : a.compareTo(b)) >= 0 ? a : b;
    }

    public boolean isChapterLastPage() {
        return paragraphIndex == Integer.MAX_VALUE;
    }

    @Override
    public int getParagraphIndex() {
        return paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReadPosition)) {
            return false;
        }
        ReadPosition p = (ReadPosition) o;
        return chapterId == p.chapterId && paragraphIndex == p.paragraphIndex
                && elementIndex == p.elementIndex && charIndex == p.charIndex;
    }

    @Override
    public int hashCode() {
        return ((Long.hashCode(chapterId) * 31 + paragraphIndex) * 31 + elementIndex) * 31 + charIndex;
    }

    @Override
    public String toString() {
        return chapterId + ":" + paragraphIndex + "," + elementIndex + "," + charIndex;
    }
}
