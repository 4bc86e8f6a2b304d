/*
 * Holds the reward state that AdAwardManager fetches, stores as JSON and stacks claims onto, with
 * checks against server time.
 */
package com.lanrera.zxbook.user.award;

import android.support.annotation.Nullable;

import com.lanrera.android.util.TimeUtil;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.utils.ServerTimeUtil;

@ServiceBean
public class AdAwardBean {

    /**
     * 可领取次数
     */
    public int canReceiveTimes;

    /**
     * 是否可领取
     */
    public boolean canReceive;

    /**
     * 到期时间（成功领取后的到期时间）
     */
    @Nullable
    public Long deadline;

    /**
     * 本地保存的时间
     */
    public long saveTime;

    /**
     * 时长限时免费是否已过期
     * @return 过期为true
     */
    public boolean hasExpired() {
        // A missing deadline counts as expired; a deadline exactly equal to server time does not.
        return deadline == null || deadline < ServerTimeUtil.getServerTime();
    }

    public long getEndTime() {
        return deadline == null ? 0 : deadline;
    }


    /**
     * saveTime is stamped by the manager each time it caches, so this asks whether the last cache
     * write happened today.
     */
    public boolean isSaveToday() {
       return TimeUtil.isSameDay(saveTime, ServerTimeUtil.getServerTime());
    }
}
