// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): picks a book's format plugin.
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;

public class BookUtil {
    public static FormatPlugin getPlugin(PluginCollection collection, Book book) {
        return collection.getPlugin(book.Path);
    }
}
