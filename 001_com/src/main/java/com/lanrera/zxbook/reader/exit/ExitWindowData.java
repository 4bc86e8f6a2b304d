/*
 * Serializable model of one exit popup. The constructor copies it from a server window bean and
 * takes the recharge flag and the reader origin as arguments. The window type is resolved from its
 * raw value. Recharge package details are parsed from the bean's ext JSON only for a known type
 * that carries a package.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.io.Serializable;

/**
 * 阅读退出弹窗数据模型
 */
public class ExitWindowData implements Serializable {

    int windowId;
    String title;
    String content;
    int limit;
    String uniqueKey;

    String url;
    boolean rechargeable;
    ExitWindowConfig.WindowType windowType;
    RechargePlanBean.PackagesBean packageInfo;

    String extraInfo;
    private final boolean fromReader;

    public ExitWindowData(RecommendDialogBean.WindowContentBean content, boolean rechargeable, boolean fromReader) {
        this.windowId = content.id;
        this.title = content.title;
        this.content = content.content;
        this.limit = content.limit;
        this.uniqueKey = content.uniqueKey;
        this.url = content.url;
        this.rechargeable = rechargeable;
        this.windowType = ExitWindowConfig.WindowType.fromType(content.windowType);
        this.fromReader = fromReader;

        if (windowType != null && !windowType.isWithoutPackage()) {
            packageInfo = JsonUtil.fromJson(content.ext, RechargePlanBean.PackagesBean.class);
        }
    }

    public int getWindowId() {
        return windowId;
    }

    /**
     * The comparison is strict: with a limit of 3, counts 0 to 2 pass and 3 does not; a limit of 0
     * never passes.
     */
    public boolean isWithinLimit(int exitCount) {
        return exitCount < limit;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Returns 0 when no package was parsed, which includes an unknown window type.
     */
    public int getGiftChapters() {
        return packageInfo == null ? 0 : packageInfo.giftChapters;
    }

    boolean isFromReader() {
        return fromReader;
    }

    /**
     * 兑换类型弹窗下，若传入状态与充值状态不一致，则将用户标记为特殊用户
     *
     * @param isRedeemSpecialUser 是否为兑换特殊用户
     */
    void markSpecialUser(boolean isRedeemSpecialUser) {
        if (windowType != ExitWindowConfig.WindowType.REDEEM) {
            return;
        }

        // XOR marks the user only when the two flags differ, for example a special user that is
        // not rechargeable; both true or both false do nothing.
        if (isRedeemSpecialUser ^ rechargeable) {
            ExitRepository.markSpecialUser();
        }
    }
}
