// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a parsed book. This build carries no format parsers, so createModel refuses.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class BookModel {
    public final Book Book;
    public final TOCTree TOCTree = new TOCTree(null, null);

    protected BookModel(Book book) {
        Book = book;
    }

    public static BookModel createModel(Book book, FormatPlugin plugin) throws BookReadingException {
        throw new BookReadingException("no parser for " + plugin.name());
    }

    public abstract ZLTextModel getTextModel();
}
