// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): makes a Book for a file, titled by the file name.
package org.geometerplus.android.util;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.PluginCollection;

import java.io.File;

public class BookCreator {
    public static Book createBookForFile(long id, String path, PluginCollection collection) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return new Book(id, path, dot > 0 ? name.substring(0, dot) : name);
    }
}
