package com.lanrera.zxbook.ad.task;

import java.io.Serializable;

/**
 * An ad task handed over in a lanrera:// link (JSON): browse an ad for duration seconds, or read a
 * chapter with ads at adPosition ("500,1500") for totalStayTime seconds.
 */
public class AdTaskInfo implements Serializable {
    public String title;
    public String btnText;
    public long duration;
    public String adPosition;
    public int perStayTime;
    public int totalStayTime;
    public long bookId;

    /** Shown while the countdown runs. */
    public String getLoadingTips() {
        return "浏览" + duration + "秒，" + (title == null ? "即可完成任务" : title);
    }

    /** Shown once the countdown is over. */
    public String getShowTips() {
        return "任务完成，" + (title == null ? "去领取奖励吧" : title);
    }
}
