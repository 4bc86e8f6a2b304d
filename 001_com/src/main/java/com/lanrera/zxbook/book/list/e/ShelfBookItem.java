/*
 * Shelf book entry whose stat may be null; BookHolder checks it before recording exposure or
 * clicks.
 */
package com.lanrera.zxbook.book.list.e;

import android.support.annotation.Nullable;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BaseListItem;

public class ShelfBookItem extends BaseListItem {
    @Nullable
    public StatItemInfo stat;
}
