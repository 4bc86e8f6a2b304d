// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a book file and its title.
package org.geometerplus.fbreader.book;

public class Book {
    public final long Id;
    public final String Path;
    private final String title;

    public Book(long id, String path, String title) {
        Id = id;
        Path = path;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
