/*
 * Deprecated suggestion item holding only plain text, drawn without highlighting.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ArchItem;

@Deprecated
public class SuggestItem implements ArchItem {
    public String text;
}
