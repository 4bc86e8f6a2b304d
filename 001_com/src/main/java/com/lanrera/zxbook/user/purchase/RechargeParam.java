/*
 * Serializable bundle describing one recharge choice: pay type, payment type string, plan and
 * package ids, pay amount, credits, gift credits and an optional window id. Every field except
 * mPayType is package-private and is read outside the package through getters; this class never
 * changes them after construction.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.common.pay.PayType;

import java.io.Serializable;

@ServiceBean
public class RechargeParam implements Serializable {
    /**
     * Serializing this object also serializes this field, so the PayType instance must itself be
     * serializable or serialization fails.
     */
    public PayType mPayType;
    String paymentType;
    long rechargePlanId;
    long packageId;
    int payAmount;
    int credits;
    int creditsGift;
    int windowId;

    public RechargeParam(PayType payType, String paymentType, long rechargePlanId, long packageId, int payAmount,
                            int credits, int creditsGift) {
        this.mPayType = payType;
        this.paymentType = paymentType;
        this.rechargePlanId = rechargePlanId;
        this.packageId = packageId;
        this.payAmount = payAmount;
        this.credits = credits;
        this.creditsGift = creditsGift;
    }

    /**
     * Same as the seven-argument constructor plus windowId; with the shorter constructor, windowId
     * stays 0.
     */
    public RechargeParam(PayType payType, String paymentType, long rechargePlanId, long packageId, int payAmount,
                            int credits, int creditsGift, int windowId) {
        this(payType, paymentType, rechargePlanId, packageId, payAmount, credits, creditsGift);
        this.windowId = windowId;
    }

    public PayType getPayType() {
        return mPayType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public long getRechargePlanId() {
        return rechargePlanId;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getCredits() {
        return credits;
    }

    public int getCreditsGift() {
        return creditsGift;
    }

    public int getWindowId() {
        return this.windowId;
    }
}
