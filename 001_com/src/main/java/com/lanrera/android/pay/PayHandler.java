/*
 * One payment channel, which PayManager looks up by the string that getType returns.
 */
package com.lanrera.android.pay;

import android.app.Activity;

public interface PayHandler<P extends PayParams> {
    boolean pay(final Activity activity, P payParams) throws PayException;

    String getType();
}
