/*
 * Chapter carrying the price and preview fields of BaseBookInfo that also holds a text model and a
 * paragraph cursor. Its page end is the end of the paragraph where a page starts, and prepare
 * clears both text fields.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class TextBookModel extends BaseBookInfo implements TextModelProvider {
    private ZLTextModel textModel;
    private ZLTextParagraphCursor paragraphCursor;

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
    public ReadPosition getPageEnd(ReadPosition start) {
        // Without a text model, as right after prepare, the result is null.
        if (textModel != null) {
            // A fresh cursor leaves the stored paragraphCursor where it is. The word cursor jumps
            // to the end of the start paragraph, and the chapter id is copied from start, so a
            // start in paragraph 3 gives the last element and character of paragraph 3.
            ZLTextParagraphCursor temp = new ZLTextParagraphCursor(textModel, start.paragraphIndex);
            ZLTextWordCursor newCursor = new ZLTextWordCursor(temp);
            newCursor.moveToParagraphEnd();
            ReadPosition rp = new ReadPosition();
            rp.chapterId = start.chapterId;
            rp.paragraphIndex = newCursor.getParagraphIndex();
            rp.elementIndex = newCursor.getElementIndex();
            rp.charIndex = newCursor.getCharIndex();
            return rp;
        }
        return null;
    }

    @Override
    public void prepare() {
        super.prepare();
        this.textModel = null;
        this.paragraphCursor = null;
    }


}
