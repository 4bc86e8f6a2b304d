/*
 * Converts dp to pixels by screen density, adding 0.5 before the cast to round. For example, 10 dp
 * at density 1.5 gives 15.
 */
package com.talmetec.sdk.common.helper;

import android.content.Context;

public class DensityUtils {
    public static int dip2px(Context context, double dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
