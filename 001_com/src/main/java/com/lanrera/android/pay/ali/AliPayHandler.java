/*
 * Runs an Alipay payment synchronously through the Alipay SDK's PayTask, using the order string
 * from AliPayParams. The result map becomes either a true return or a PayException. Callers can
 * look up the handler by the type string that getType returns.
 */
package com.lanrera.android.pay.ali;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;

import java.util.Map;

/**
 * 功能说明： 支付宝支付Handler<br>
 */
@Keep
public class AliPayHandler implements PayHandler<AliPayParams> {
    private static final String TAG = "AliPayHandler";

    public static final String PAY_TYPE = "AliPayHandler";

    @Override
    public boolean pay(Activity activity, AliPayParams aliPayParams) throws PayException {
        Logger2.debug(TAG, "handlePay() called with: activity = [" + activity + "], aliPayParams = [" + aliPayParams + "]");

        // payV2 blocks the calling thread until the SDK returns its result map. The true flag is
        // passed straight through to the SDK.
        Map<String, String> result = new PayTask(activity).payV2(aliPayParams.getOrderInfo(), true);
        if (result == null) {
            throw new PayException("result == null");
        }

        String resultStatus = result.get("resultStatus");

        if (TextUtils.equals(resultStatus, "9000")) {
            //支付成功
            return true;
        }
        if (TextUtils.equals(resultStatus, "6001")) {
            //支付取消
            throw new PayException("cancel");
        }

        String memo = result.get("memo");

        // Any other status ends here, including a missing one, which shows as resultStatus = null.
        // The memo text goes into the message with it.
        throw new PayException("resultStatus = " + resultStatus + ", memo = " + memo);
    }

    @Override
    public String getType() {
        return PAY_TYPE;
    }
}
