package com.lanrera.zxbook.base.cache;

/**
 * categories of cache
 */
public enum CacheCategory {
    /**
     * Names are key prefixes, so renaming a constant orphans its cached files.
     */
    BookShelf,//书架
    Purchase,
    BookCatalog,//书目录
    BookContent,//书内容
    BookDetail,//书详情
}
