package com.talmetec.sdk.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The key of today's counter: counts kept under it start again each day.
 */
public class CountKeyHelper {
    public static String currentKey() {
        return "count_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
