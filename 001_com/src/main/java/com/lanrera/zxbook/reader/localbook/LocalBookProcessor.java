/*
 * Works out a local book's name and format from its path, then fills its chapter list. TXT and
 * EPUB files go through processByType, while FB2, RTF and the Kindle-family formats are opened
 * with the FBReader plugin collection and turned into chapters by LocalChapterHandler. The
 * epubProcessor field is shared across calls, and every failure leaves parse as a ReaderException.
 */
package com.lanrera.zxbook.reader.localbook;

import android.net.Uri;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;
import com.lanrera.zxbook.reader.processor.dangdang.EpubStructLoader;
import com.lanrera.zxbook.reader.parse.LocalChapterLoader;
import com.lanrera.zxbook.utils.PerfTracer;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.io.IOException;
import java.util.List;

import org.geometerplus.android.util.BookCreator;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;

public class LocalBookProcessor {
    /**
     * Kept for the processor's lifetime and reused by every EPUB parse this instance runs.
     */
    EpubStructLoader epubProcessor = new EpubStructLoader();

    /**
     * The book's path is its file path or URI. The book name and type are set before any
     * parsing, so a failed parse still leaves both set.
     */
    public void parse(long bookId, LocalBook bookModel) throws ReaderException {
        String sourcePath = bookModel.getPath();
        Uri sourceUri = Uri.parse(sourcePath);
        // A path with a scheme is only logged; parsing goes on with the same string.
        if (sourceUri.getScheme() != null) {
            Logger2.error("LocalBookProcessor", "parseTxt: open a uri! => " + sourcePath);
        }

        // This is null when the path has no segments, for example an empty path. That case ends
        // parsing.
        String bookName = sourceUri.getLastPathSegment();
        if (bookName == null) {
            throw new ReaderException("book name null!");
        }
        // Only the last extension is removed, and only when the dot is not the first character:
        // "novel.v2.txt" gives "novel.v2", while ".txt" stays ".txt".
        int lastDotIndex = bookName.lastIndexOf('.');
        if (lastDotIndex > 0) {
            bookName = bookName.substring(0, lastDotIndex);
        }
        BookType type;
        try {
            // An unknown extension surfaces as UnsupportedOperationException from fromPath and is
            // rewrapped, so callers only handle ReaderException.
            type = BookType.fromPath(sourcePath);
        } catch (UnsupportedOperationException e) {
            throw new ReaderException(e);
        }
        bookModel.setBookName(bookName);
        bookModel.setBookType(type);

        try {
            // A type not listed in a case reaches default and fails after the name and type are
            // already stored on the model.
            switch (type) {
                case TXT:
                case EPUB:
                    processByType(bookId, bookModel, sourcePath, type);
                    break;
                case FB2:
                case RTF:
                case MOBI:
                case PRC:
                case AZW:
                case AZW3:
                    String tag = "create book";
                    // The tracer records elapsed time at each mark; finish is reached only when
                    // all three steps succeed.
                    PerfTracer tracer = new PerfTracer("LocalBookProcessor", tag);
                    PluginCollection collection = PluginCollection.Instance(Paths.systemInfo(AppHelper.getContext()));
                    // The book is created straight from the path, with id 0.
                    Book book = BookCreator.createBookForFile(0, bookModel.getPath(), collection);
                    FormatPlugin plugin = BookUtil.getPlugin(collection, book);
                    tracer.mark(tag);
                    BookModel bm = BookModel.createModel(book, plugin);
                    tracer.mark("create model");
                    new LocalChapterHandler().initChapters(bm, bookModel);
                    tracer.mark("init chapter model");
                    tracer.finish();
                    break;
                default:
                    throw new ReaderException("unsupported book type: " + type);
            }
        } catch (BookReadingException e) {
            Logger2.logError("process exception : " + e.toString());
            throw new ReaderException("bookReadingException : " + e.toString());
        }
    }


    /**
     * parse calls this only for TXT or EPUB, so the default branch is a guard. TXT chapters are
     * built on the calling thread and swapped in afterwards; EPUB structure loading is left to the
     * shared EpubStructLoader.
     */
    private void processByType(long bookId, LocalBook book, String filePath, BookType type) throws ReaderException {
        switch (type) {
            case TXT:
                List<Chapter> list;
                try {
                    list = LocalChapterLoader.loadChapters(filePath);
                } catch (IOException e) {
                    throw new ReaderException(e);
                }
                // The list is already built here, so the UI thread only clears and refills. The
                // call blocks until that swap is done, so readers on the UI thread see either the
                // old or the new list, and parse returns only after the swap.
                ThreadUtil.runOnUiThreadBlocking(() -> {
                    book.getChapters().clear();
                    book.getChapters().addAll(list);
                });
                break;
            case EPUB:
                epubProcessor.loadBookStructure(bookId, book);
                break;
            default:
                throw new ReaderException("unsupported book type: " + type);
        }
    }
}
