/*
 * Starts the reward video activity from a /reward_video link and marks the launch with the fixed
 * origin "H5".
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.common.router.UriHandler;

/**
 * 观看广告视频
 */
public class RewardVideoHandler implements UriHandler {

    @Override
    public void handle(Context context, Uri uri) {
        String source = uri.getQueryParameter("source");
        String tip = uri.getQueryParameter("tip");
        // An absent value means false. Under Android's Uri rules, "false" or "0" in any case also
        // give false, and any other value gives true.
        boolean fetchAwardInfo = uri.getBooleanQueryParameter("fetchAwardInfo", false);
        // A missing source is passed as an empty string, while tip may be passed as null.
        RewardVideoActivity.start(context, source == null ? "" : source, "H5", tip, fetchAwardInfo);
    }

    @Override
    public String getPath() {
        return "/reward_video";
    }
}
