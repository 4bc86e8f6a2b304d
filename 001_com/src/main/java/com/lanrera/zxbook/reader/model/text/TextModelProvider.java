/*
 * Chapter that exposes a text model and a paragraph cursor, which rendering code can read and
 * replace through these four methods.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.reader.model.Chapter;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public interface TextModelProvider extends Chapter {
    void setTextModel(ZLTextModel textModel);

    void setParagraphCursor(ZLTextParagraphCursor paragraphCursor);

    ZLTextModel getTextModel();

    ZLTextParagraphCursor getParagraphCursor();
}
