/*
 * Base item holding an optional StatItemInfo for stat tracking; it stays null until setItemInfo
 * runs, so callers must handle null.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.Nullable;

import com.lanrera.zxbook.base.stat.StatItemInfo;

/**
 * 为打点统计 Arch [BaseItem]使用的需求使用此类
 */
public class BaseItem implements ArchItem {

    private StatItemInfo mItemInfo;

    @Nullable
    public StatItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(StatItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }
}
