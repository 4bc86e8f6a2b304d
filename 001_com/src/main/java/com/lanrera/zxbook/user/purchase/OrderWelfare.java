/*
 * Purchase-time welfare: a plan holding special packages and coupons, plus a purchase status code.
 */
package com.lanrera.zxbook.user.purchase;

import java.util.List;

public class OrderWelfare {
    public PlanVo purchaseUserPlanVo;
    public int userPurchaseStatus;

    public static class PlanVo {
        public List<ExclusiveWelfare> specialPackages;
        public List<CouponsBean> coupons;
    }
}
