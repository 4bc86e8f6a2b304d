// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a book that can't be read.
package org.geometerplus.fbreader.formats;

public class BookReadingException extends Exception {
    public BookReadingException(String message) {
        super(message);
    }
}
