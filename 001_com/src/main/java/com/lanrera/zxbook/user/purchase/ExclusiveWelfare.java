/*
 * Fields of a welfare offer, which may carry a coupon and a recharge package. getWelfareType only
 * returns type.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.user.recharge.RechargePlanBean;

public class ExclusiveWelfare {
    public long id;
    public String type;
    public int money;
    public int value;
    public String title;
    public int showTimes;
    public CouponsBean couponsBean;
    public RechargePlanBean.PackagesBean rechargePackageVo;

    public String getWelfareType() {
        return type;
    }
}
