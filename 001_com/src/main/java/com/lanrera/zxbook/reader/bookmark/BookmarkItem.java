/*
 * Plain row model for the bookmark list: display strings built by BookmarkFragment, the
 * ReadPosition used to reopen the reader, and the catalog style the view holder reads for its
 * icon.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.book.catalog.CatalogTheme;
import com.lanrera.zxbook.reader.model.ReadPosition;

public class BookmarkItem implements ArchItem {
    public String content;
    public String chapterName;
    //进度
    public String progress;
    //时间
    public String time;
    public ReadPosition position;
    public CatalogTheme catalog;

    public BookmarkItem(String content, String chapterName, String progress, String time, ReadPosition position, CatalogTheme catalog) {
        this.content = content;
        this.progress = progress;
        this.chapterName = chapterName;
        this.time = time;
        this.position = position;
        this.catalog = catalog;
    }
}
