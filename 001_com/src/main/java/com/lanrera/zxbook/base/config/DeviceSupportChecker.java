/*
 * Checks the app's channel against server-configured comma lists to decide whether the video and
 * welfare-coin features are offered.
 */
package com.lanrera.zxbook.base.config;

import android.text.TextUtils;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;

public class DeviceSupportChecker {
    public static boolean isVideoSupported() {
        String channelNoVideo = Config.NO_SUPPORT_VIDEO.getValue();
        // "a,b" splits into a and b, and the method returns false only on an exact match with the
        // channel. An empty setting yields one empty element, which matches no non-empty channel.
        String[] arrNoVideo = channelNoVideo.split(",");
        String channel = ChannelUtil.getChannel(AppHelper.getContext());
        for (String s : arrNoVideo) {
            if (TextUtils.equals(s, channel)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWelfareCoinSupported() {
        String channelNoVideo = Config.NO_SUPPORT_WELFARE_COIN.getValue();
        // Same exact-match rule, applied to the welfare-coin list.
        String[] arrNoVideo = channelNoVideo.split(",");
        String channel = ChannelUtil.getChannel(AppHelper.getContext());
        for (String s : arrNoVideo) {
            if (TextUtils.equals(s, channel)) {
                return false;
            }
        }
        return true;
    }
}
