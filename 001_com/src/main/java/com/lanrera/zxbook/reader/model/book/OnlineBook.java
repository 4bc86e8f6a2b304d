/*
 * Identity and basic metadata of a book read online: an id fixed at construction, plus author,
 * cover image, and flags for finished, auto-download and trial. Equality and hashing use the id
 * alone, within one exact class. TXT books skip one chapter, and EPUB books get their own page
 * layout.
 */
package com.lanrera.zxbook.reader.model.book;

import android.support.annotation.NonNull;

import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.render.EpubReadPage;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;

// 在线书籍
public abstract class OnlineBook extends AbstractBook {
    /**
     * Set only in the constructor; equals, hashCode and getBookId all depend on it.
     */
    private long bookId;
    private String image;
    private String author;
    private boolean finished;
    private boolean autoDownload;
    private boolean trial;

    public OnlineBook(long bookId) {
        this.bookId = bookId;
    }

    @Override
    public final long getBookId() {
        return bookId;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    protected int getSkippedChapterCount() {
        // TXT books skip exactly one leading chapter; every other type uses the parent's count.
        if (getBookType() == BookType.TXT) {
            return 1;
        }
        return super.getSkippedChapterCount();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a ChargeableBook never equals an object of
        // another subclass, even one with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        OnlineBook that = (OnlineBook) o;

        return bookId == that.bookId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, the same value Long.hashCode gives.
        return (int) (bookId ^ (bookId >>> 32));
    }

    @Override
    public String getPath() {
        // Online books always report an empty path here.
        return "";
    }

    @Override
    public String toString() {
        return "OnlineBook{" +
                "mBookId=" + bookId +
                ", mAuthor='" + author + '\'' +
                ", mImage='" + image + '\'' +
                ", mFinished=" + finished +
                "} " + super.toString();
    }

    @NonNull
    @Override
    public PageViewCallbacks getLayoutInfo() throws UnsupportedOperationException {
        // EPUB gets a new EpubReadPage on each call; any other type defers to the parent, which
        // may throw UnsupportedOperationException as the signature declares.
        switch (getBookType()) {
            case EPUB:
                return new EpubReadPage(this);
        }
        return super.getLayoutInfo();
    }

    public final String getCoverUrl() {
        return getImage();
    }
}
