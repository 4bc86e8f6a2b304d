package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.AdCode;

/** The ad vendor name reported in the ad stats for a network. */
public enum AdChannel {
    PANGLE, GDT, WY, MEIZU, JN, VIVO, BIRD, ZHAOXI;

    public static AdChannel from(AdCode adCode) {
        switch (adCode) {
            case CSJ: return PANGLE;
            case GDT: return GDT;
            case WY: return WY;
            case MZ: return MEIZU;
            case JN: return JN;
            case VIVO: return VIVO;
            case BIRD: return BIRD;
            default: return ZHAOXI;
        }
    }
}
