/*
 * Chapter state for a local text book. It keeps the current paragraph and element indexes plus the
 * ZLTextModel and paragraph cursor that callers hand in, and answers start and end positions from
 * them. getStartPosition points at element 0, char 0 of the stored paragraph in this chapter.
 * getPageEnd needs setTextModel to have been called first and otherwise returns null.
 */
package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.model.AbstractChapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.TextModelProvider;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * 本地书没有ParagraphCursor的概念，用来保存当前段落下的各种信息
 */
public class LocalTextCursorState extends AbstractChapter implements TextModelProvider {
    private int paragraphIndex;

    /**
     * Only stored and returned; getStartPosition ignores it.
     */
    private int elementIndex;

    private ZLTextModel textModel;
    /**
     * Kept for TextModelProvider callers; getPageEnd builds its own cursor instead of reading this
     * one.
     */
    private ZLTextParagraphCursor paragraphCursor;

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    @Override
    public ZLTextModel getTextModel() {
        return textModel;
    }

    @Override
    public void setTextModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    @Override
    public ZLTextParagraphCursor getParagraphCursor() {
        return paragraphCursor;
    }

    @Override
    public void setParagraphCursor(ZLTextParagraphCursor paragraphCursor) {
        this.paragraphCursor = paragraphCursor;
    }

    @Override
    public ReadPosition getStartPosition() {
        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = getChapterId();
        startPosition.paragraphIndex = paragraphIndex;
        startPosition.elementIndex = 0;
        startPosition.charIndex = 0;
        return startPosition;
    }

    /**
     * 找到段落paragraph的最后一个字符的position
     */
    @Override
    public ReadPosition getPageEnd(ReadPosition pageStart) {
        if (getTextModel() != null) {
            // A fresh cursor on pageStart's paragraph each call, so the result follows the
            // argument and not the stored paragraphIndex. The chapter id is also taken from
            // pageStart.
            ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(getTextModel(), pageStart.paragraphIndex);
            ZLTextWordCursor textWordCursor = new ZLTextWordCursor(cursor);
            textWordCursor.moveToParagraphEnd();
            ReadPosition readPosition = new ReadPosition();
            readPosition.chapterId = pageStart.chapterId;
            readPosition.paragraphIndex = textWordCursor.getParagraphIndex();
            readPosition.elementIndex = textWordCursor.getElementIndex();
            readPosition.charIndex = textWordCursor.getCharIndex();
            return readPosition;
        }
        // Without a text model there is nothing to measure, so callers must handle null.
        return null;
    }
}
