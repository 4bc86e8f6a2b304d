package com.lanrera.zxbook.utils;

/** The current time by the server's clock, for server-given deadlines. */
public class TimeUtils {
    public static long currentTime() {
        return ServerTimeUtil.getServerTime();
    }
}
