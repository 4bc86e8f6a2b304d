package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

/** One of the app's own splash images, shown between startTime and endTime. */
@ServiceBean
public class FirstScreenAd {
    public long startTime;
    public long endTime;
    public int staySeconds;
    public String imageUrl;
    public String imageRedirectUrl;
    public String buttonRedirectUrl;
}
