/*
 * Holds the server time from /system/start; it is zero when absent.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ServiceBean;

/** Answer of /system/start. */
@ServiceBean
public class StartConfigBean {
    public long serverTime;
}
