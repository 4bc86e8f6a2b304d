/*
 * Routes chapter loading, pagination and text extraction to one of two loaders: a
 * TextContentLoader for text chapters and an EpcoProcessor for online EPUB chapters. Both loaders
 * are created with the dispatcher and reused for every call.
 */
package com.lanrera.zxbook.reader.online;

import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.chapter.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.text.TextBookModel;
import com.lanrera.zxbook.reader.processor.dangdang.EpcoProcessor;
import com.lanrera.zxbook.reader.text.TextContentLoader;

public class ReaderDispatcher {
    private TextContentLoader textLoader;
    private EpcoProcessor epubLoader;

    public ReaderDispatcher() {
        textLoader = new TextContentLoader();
        epubLoader = new EpcoProcessor();
    }

    /**
     * Picks the loader by book type. For an EPUB book the item is cast to EpubOnlineChapter,
     * matching what createChapter builds for EPUB. For other books only TextBookModel items are
     * loaded, and any other item is skipped without error.
     */
    public void load(long bookId, ChargeableBook bookInfo, BaseBookInfo item) throws CodedReaderException {
        if (bookInfo.getBookType() == BookType.EPUB) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) item;
            epubLoader.processChapter(bookId, bookInfo, epubOnlineChapter);
        } else {
            //分割出segment
            if (item instanceof TextBookModel) {
                TextBookModel textBookModel = (TextBookModel) item;
                textLoader.load(bookId, bookInfo, textBookModel);
            }
        }
    }

    /**
     * Picks the loader by the item's class rather than the book type. An item of neither class
     * does nothing.
     */
    public void preload(long bookId, ChargeableBook bookInfo, BaseBookInfo item) {
        if (item instanceof TextBookModel) {
            TextBookModel textBookModel = (TextBookModel) item;
            textLoader.paginate(bookId, bookInfo, textBookModel);
        } else if (item instanceof EpubOnlineChapter) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) item;
            epubLoader.updatePageInfo(bookId, bookInfo, epubOnlineChapter);
        }
    }

    /**
     * Returns null for items of neither class. The text loader itself returns an empty string when
     * the chapter has no text model.
     */
    public String extractText(BaseBookInfo bookBaseInfo, TextRegion region) {
        if (bookBaseInfo instanceof TextBookModel) {
            TextBookModel textBookModel = (TextBookModel) bookBaseInfo;
            return textLoader.extractText(textBookModel, region);
        } else if (bookBaseInfo instanceof EpubOnlineChapter) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) bookBaseInfo;
            return epubLoader.getRangeText(epubOnlineChapter, region);
        }

        return null;
    }
}
