/*
 * Registers AliPayHandler with PayManager and pays an order from a started activity. pay must
 * throw PayException with resultStatus = 4000 in its message, which leaves the order unpaid.
 */
package com.lanrera.android.pay;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.lanrera.android.pay.alipay.AliPayHandler;
import com.lanrera.android.pay.alipay.AliPayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayManagerTest {

    @Test
    public void alipayOrderStaysUnpaid() {
        PayManager.getInstance().register(new AliPayHandler());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            PayManager.getInstance().pay(activity, "AliPayHandler", new AliPayParams("order=1"));
            // Runs only if pay returned normally, which would mean the order was reported as paid.
            fail("paid");
        } catch (PayException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("resultStatus = 4000"));
        }
    }
}
