/*
 * Base holder that records an exposure for each bound item that is a BaseItem with stat info;
 * other ArchItem types, and items whose info is null, are skipped. Subclasses get this by calling
 * super.bind.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.stat.StatItemInfo;

public class ItemStatViewHolder<T extends ArchItem> extends BaseViewHolder<T> {

    public ItemStatViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(T data, int position) {
        if (data instanceof BaseItem) {
            StatItemInfo itemInfo = ((BaseItem) data).getItemInfo();
            if (itemInfo != null) {
                itemInfo.expose();
            }
        }
    }
}
