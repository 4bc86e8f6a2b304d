/*
 * Daily exit-dialog state that ExitManager persists as JSON, mixing fields copied from the server
 * with local counters that hasShow combines.
 */
package com.lanrera.zxbook.main.exit;

import android.util.Log;

import com.lanrera.android.util.TimeUtil;
import com.lanrera.network.ServiceBean;

@ServiceBean
public class ExitDialogConfig {

    private static final String TAG = "ExitDialogConfig";
    private boolean todayHasShow;
    public int windowType;
    public String ext;
    /**
     * Start of the day the config was last saved. The default of -1 means never, so needUpdate is
     * true for a fresh instance.
     */
    public long lastSaveTime = -1;
    public int todayShowCount;
    public int limit;
    public String tipsStatus;
    public boolean hasWindow;//是否有可展示的推荐框

    public boolean hasShowTip() {
        return "0".equals(tipsStatus);
    }

    public void setTodayHasShow(boolean todayHasShow) {
        this.todayHasShow = todayHasShow;
    }

    public Boolean getTodayHasShow() {
        return todayHasShow;
    }

    /**
     * True only when the config was saved today, a window exists, the flag is on and fewer than
     * limit dialogs were shown today; for example, limit 3 allows counts 0, 1 and 2.
     */
    public boolean hasShow() {
        boolean needUpdate = needUpdate();
        Log.d(TAG, "hasShow: needUpdate = " + needUpdate +" hasWindow=" + hasWindow + "  todayHasShow = " + todayHasShow + "  limit =" + limit + " todayShowCount=" + todayShowCount);
        return !needUpdate && hasWindow && todayHasShow && limit > todayShowCount;
    }

    public boolean needUpdate() {
        return TimeUtil.getTodayStart() > lastSaveTime;
    }

}
