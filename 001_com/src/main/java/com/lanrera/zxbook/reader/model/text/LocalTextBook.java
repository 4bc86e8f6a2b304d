/*
 * Keeps a file path, an offset and a length, together with the text model and paragraph cursor
 * that rendering code sets on this chapter. The model and the cursor live only until the next
 * prepare call, which clears them after the parent's own preparation.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class LocalTextBook extends LocalTextCursorState implements TextModelProvider {
    private ZLTextModel textModel;
    private ZLTextParagraphCursor paragraphCursor;
    private String filePath;
    private long offset;
    private long length;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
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
    public void prepare() {
        // The parent prepares first, then the model and cursor are dropped, so both must be set
        // again before the chapter is read.
        super.prepare();
        this.textModel = null;
        this.paragraphCursor = null;
    }
}
