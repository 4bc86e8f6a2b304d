package com.lanrera.android.update;

import android.support.annotation.Keep;

@Keep
public interface VersionListener {
    /**
     * 传入更新信息
     *
     * @param info     更新信息
     * @param isManual 是否是手动触发的
     */
    void onUpgradeResponse(ZxUpgradeInfo info, boolean isManual);
}
