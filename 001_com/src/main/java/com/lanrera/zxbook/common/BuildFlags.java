/*
 * Holds build-wide boolean switches read as static constants. Each type or channel flag compares a
 * fixed name with this build's value, so here isRelease and isZhaoxiChannel are the only
 * comparisons that hold, and the three feature switches at the end are plain literals.
 */
package com.lanrera.zxbook.common;

import android.text.TextUtils;

public class BuildFlags {
    // 构建类型（release）与渠道（zhaoxi）在编译时写入
    public static final boolean isRelease = TextUtils.equals("release", "release");
    /**
     * Both debug and local-release compare false against "release", so isDebug and isLocalRelease
     * are false.
     */
    public static final boolean isDebug = TextUtils.equals("debug", "release");
    public static final boolean isLocalRelease = TextUtils.equals("localRelease", "release");

    /**
     * Derived flags are plain negations: with the values above isNotRelease is false and
     * isNotDebug is true.
     */
    public static final boolean isNotRelease = !isRelease;
    public static final boolean isNotDebug = !isDebug;

    public static final boolean isFirmwareChannel = TextUtils.equals("firmware", "zhaoxi");
    /**
     * Meizu also counts as true on the firmware channel, so code checking it covers both; here
     * both are false.
     */
    public static final boolean isMeizuChannel = TextUtils.equals("meizu", "zhaoxi") || isFirmwareChannel;
    public static final boolean isZhaoxiChannel = TextUtils.equals("zhaoxi", "zhaoxi");
    public static final boolean isHuaweiChannel = TextUtils.equals("huawei", "zhaoxi");
    public static final boolean isSdkChannel = TextUtils.equals("sdk", "zhaoxi");
    public static final boolean isVivoChannel = TextUtils.equals("vivo", "zhaoxi");
    public static final boolean isVendorChannel = TextUtils.equals("vendor", "zhaoxi");
    public static final boolean isPartnerChannel = TextUtils.equals("partner", "zhaoxi");
    public static final boolean isAbsChannel = TextUtils.equals("abs", "zhaoxi");
    public static final boolean isStoreChannel = TextUtils.equals("store", "zhaoxi");
    public static final boolean isPresetChannel = TextUtils.equals("preset", "zhaoxi");
    // Features switched per build: coins as the only payment, the red-point bind hub, the free-ad button
    public static final boolean coinOnlyPayment = false;
    public static final boolean bindStateHubEnabled = true;
    public static final boolean isFreeAdButtonDisabled = false;
}
