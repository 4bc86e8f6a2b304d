/*
 * Generic ArchItem group whose type parameter is bound to PageItem entries, each holding a numeric
 * id and a name.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.ArchItem;

public class PageGroup<T extends PageGroup.PageItem> implements ArchItem {

    public static class PageItem implements ArchItem {
        public long id;
        public String name;
    }
}
