/*
 * Holds the display and payment data for one recharge option in a list, which the row holder in
 * this package reads directly from its package-private fields.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.support.annotation.DrawableRes;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

public class RechargeItem implements ArchItem {
    @DrawableRes
    int iconRes;
    String title;
    String subtitle;
    String tag;
    boolean summaryHidden;
    boolean selected;
    PayType payType;
    int amount;
    RechargePlanBean.PackagesBean packageBean;

    /**
     * The argument order differs from the field order: title comes after tag, and iconRes comes
     * after title.
     */
    public RechargeItem(PayType payType, String subtitle, String tag,String title, int iconRes, boolean summaryHidden, boolean selected, int amount, RechargePlanBean.PackagesBean packageBean) {
        this.iconRes = iconRes;
        this.title = title;
        this.summaryHidden = summaryHidden;
        this.selected = selected;
        this.payType = payType;
        this.subtitle = subtitle;
        this.tag = tag;
        this.amount = amount;
        this.packageBean = packageBean;
    }

    public RechargePlanBean.PackagesBean getPackageBean() {
        return packageBean;
    }

    public int getAmount() {
        return amount;
    }
}
