/*
 * Supplies chapter text to TextPageLoader from BookManager's chapter content, and records on the
 * chapter whether it is a preview along with its end time.
 */
package com.lanrera.zxbook.reader.text;

import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.text.TextBookModel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class TextContentLoader extends TextPageLoader<ChargeableBook, TextBookModel> {

    /**
     * Clearing the old model first means paginate will skip this chapter if the fetch below
     * throws, instead of paginating stale text.
     */
    @Override
    protected String fetchContent(long bookId, ChargeableBook book, TextBookModel chapter) throws CodedReaderException {
        //清除掉之前的textmodel
        chapter.setTextModel((ZLTextModel) null);
        chapter.setParagraphCursor((ZLTextParagraphCursor) null);

        Content mContent;
        try {
            mContent = BookManager.getInstance().getBookContent(bookId, book.getBookId(), chapter.getChapterId(), true);
        } catch (BookException e) {
            // BookException is mapped to error code 2 and keeps its message.
            throw new CodedReaderException(e.getMessage(), 2);
        }

        if (mContent == null) {
            throw new CodedReaderException("content == null");
        }
        chapter.setPreview(mContent.isPreview());
        chapter.setEndTime(mContent.getEndTime());

        String strContent = mContent.getContent();
        if (strContent == null) {
            throw new CodedReaderException("strContent == null");
        }
        // Preview text is capped at 50 characters plus "...", so a 200-character preview becomes
        // 53 characters.
        if (chapter.isPreview() && strContent.length() > 50) {
            strContent = strContent.substring(0, 50) + "...";
        }
        return strContent;
    }

    @Override
    protected boolean isPreview(TextBookModel chapter) {
        return chapter.isPreview();
    }

}
