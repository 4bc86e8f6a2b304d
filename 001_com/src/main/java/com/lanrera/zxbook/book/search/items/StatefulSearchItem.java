/*
 * Link model that adds a search keyword, a rank index and a stat record.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.g.LinkItemModel;

public class StatefulSearchItem extends LinkItemModel {
    public String keyword;
    /**
     * Package-private, so code in other packages reaches it only through the getter and setter.
     */
    StatItemInfo itemInfo;
    public int rankIndex;

    public StatItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(StatItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }
}
