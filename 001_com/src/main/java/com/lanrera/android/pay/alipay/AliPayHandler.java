/*
 * Pays through the Alipay SDK: the order string from AliPayParams goes to PayTask.payV2, which
 * returns the outcome synchronously as a map, and the map's resultStatus entry decides between
 * returning true and throwing.
 */
package com.lanrera.android.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;

import java.util.Map;

public class AliPayHandler implements PayHandler<AliPayParams> {


    @Override
    public boolean pay(final Activity activity, final AliPayParams aliPayParams) throws PayException {
        Logger2.debug("AliPayHandler", "handlePay() called with: activity = [" + activity + "]" +
                ", aliPayParams = [" + aliPayParams + "]");
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(aliPayParams.getOrderInfo(), true);
        if (result == null) {
            throw new PayException("result == null");
        }
        String ret = result.get("resultStatus");
        // Only status 9000 returns true; 6001 and every other status throw, so this method never
        // returns false. Statuses other than these two put both the status and the memo into the
        // message.
        if (TextUtils.equals(ret, "9000")) {
            return true;
        } else if (TextUtils.equals(ret, "6001")) {
            // 用户取消
            throw new PayException("cancel");
        } else {
            String memo = result.get("memo");
            throw new PayException("resultStatus = " + ret + ", memo = " + memo);
        }
    }

    @Override
    public String getType() {
        // Must match the payType passed to PayManager.pay.
        return "AliPayHandler";
    }
}
