/*
 * Empty abstract layer between AbstractChapter and BaseBookInfo, adding no members.
 */
package com.lanrera.zxbook.reader.model.book;

import com.lanrera.zxbook.reader.model.AbstractChapter;

public abstract class BookBase extends AbstractChapter {
}
