package com.lanrera.zxbook.utils;

import java.util.Locale;

/** Yuan amounts as shown to the user: two decimals, e.g. 12.50. */
public class PriceFormatter {
    public static String format(float yuan) {
        return String.format(Locale.CHINA, "%.2f", yuan);
    }
}
