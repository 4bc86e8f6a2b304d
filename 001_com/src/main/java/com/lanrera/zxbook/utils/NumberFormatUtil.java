/*
 * Turns numbers into short display strings and computes rounded percentages.
 */
package com.lanrera.zxbook.utils;

import java.math.BigDecimal;

public class NumberFormatUtil {

    /**
     * 数字超过五位数时以万或亿为单位格式化
     */
    public static String formatCount(double number) {
        // Counts up to 9999 keep the unit " ", so 500 becomes "500 " with a trailing space.
        String unit = " ";
        if (number > 99999999) {
            number /= 100000000;
            unit = " 亿";
        } else if (number > 9999) {
            number /= 10000;
            unit = " 万";
        }

        BigDecimal bigDecimal = new BigDecimal(number).setScale(1, BigDecimal.ROUND_HALF_UP);
        double scale = bigDecimal.doubleValue();
        // A zero fractional part drops the decimal: 123456 becomes 12.3456, rounds to 12.3 and
        // gives "12.3 万", while 100000 gives 10.0 and so "10 万".
        if (scale % 1 > 0) {
            return scale + unit;
        } else {
            return (int) scale + unit;
        }
    }

    public static int percentOf(int percent, int value) {
        int result = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 0, BigDecimal.ROUND_HALF_UP).intValue();
        // Any positive percent yields at least 1: percentOf(10, 4) rounds 0.4 down to 0 and is
        // then raised to 1, while percentOf(50, 5) rounds 2.5 up to 3.
        return percent > 0 ? Math.max(1, result) : result;
    }
}
