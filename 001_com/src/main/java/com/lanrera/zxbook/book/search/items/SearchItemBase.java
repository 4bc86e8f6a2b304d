/*
 * Adds a second subtitle and a default cover URL and description to the downloadable book item.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.list.e.DownloadableBookItem;

public abstract class SearchItemBase extends DownloadableBookItem {
    public String subtitle2;
    public String defaultCoverUrl, defaultDesc;
}
