/*
 * Decides whether the reader may prompt the user to jump to a separate reader app, builds the
 * deep-link URIs for that jump, and records show counts and statistics events. Most SDK gates
 * combine the build-channel flag, a server-time window from Config with exclusive bounds, and the
 * shared city blacklist in isCityAllowed. Show counters live in PreferenceUtil under fixed keys
 * and only advance when the matching record or trigger method runs after a prompt is shown. The
 * chapter prompt also keeps a daily show count stored as "saveTime-showTimes". Building a jump URI
 * also reports a click event.
 */
package com.lanrera.zxbook.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.GlobalStringHolder;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 从阅读器跳转其他阅读器相关逻辑
 */
public class ReaderJumpHelper {
    private static final String TAG = "ReaderJumpHelper";

    /**
     * 跳转条件是否满足（SDK接入用户）
     * 1. 满足唤醒配置的时间段
     * 2. 城市不在黑名单中
     */
    public static boolean isNeedJump() {
        // Outside the SDK channel this gate returns false without reading the server clock or
        // Config.
        if (BuildFlags.isSdkChannel) {
            long currentTime = ServerTimeUtil.getServerTime();
            Logger2.debug(TAG, String.format(Locale.CHINA, "currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_WAKE_APP_TIME_RANG_END.getLongValue()));
            // Both bounds are exclusive, so a time exactly equal to begin or end fails.
            // isCityAllowed runs last and is only consulted once the time is inside the window.
            if (currentTime > Config.CLIENT_WAKE_APP_TIME_RANG_BEGIN.getLongValue()
                    && currentTime < Config.CLIENT_WAKE_APP_TIME_RANG_END.getLongValue()
                    && isCityAllowed()) {
                Logger2.debug(TAG, "isNeedJump currentTime : " + currentTime + " city : " + GlobalStringHolder.getValue());
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在有效时间范围内需要显示首页弹窗（SDK接入用户）
     * 1. 满足唤醒配置的时间段
     * 2. 城市不在黑名单中
     */
    public static boolean isNeedHomepageJump() {
        if (BuildFlags.isSdkChannel) {
            long currentTime = ServerTimeUtil.getServerTime();
            Logger2.debug(TAG, String.format(Locale.CHINA, "currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END.getLongValue()));
            // Same shape as isNeedJump but reads the homepage window keys; the city blacklist is
            // shared by every prompt.
            if (currentTime > Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN.getLongValue()
                    && currentTime < Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END.getLongValue()
                    && isCityAllowed()) {
                Logger2.debug(TAG, "isNeedJump currentTime : " + currentTime + " city : " + GlobalStringHolder.getValue());
                return true;
            }
        }
        return false;
    }

    /**
     * 显示首页弹窗的等待时间
     */
    public static int getHomepageWaitTimes() {
        // Returned straight from Config with no unit conversion, so the caller decides how to
        // interpret it.
        return Config.CLIENT_HOMEPAGE_WAKE_APP_WAIT_TIMES.getIntValue();
    }


    /**
     * Returns true only when the current city is known, the blacklist is non-empty, and the city
     * matches none of its comma-separated entries. An empty city or an empty blacklist both give
     * false, so an unset blacklist blocks every prompt that uses this check. Matching is exact
     * with no trimming: for the blacklist "A, B" the city "B" is allowed, because the second entry
     * is " B".
     */
    private static boolean isCityAllowed() {
        String city = GlobalStringHolder.getValue();
        String blackListValue = Config.CLIENT_WAKE_APP_CITY_BLACKLIST.getValue();
        Logger2.debug(TAG, "isCityOk city : " + city + " blackListValue : " + blackListValue);
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(blackListValue)) {
            return false;
        }
        String[] blackList = blackListValue.split(",");
        for (String blackCity : blackList) {
            if (city.equals(blackCity)) {
                return false;
            }
        }
        Logger2.debug(TAG, "isCityOk return true");
        return true;
    }

    /**
     * 计费点弹窗调起是否满足条件（SDK）
     */
    public static boolean isNeedShowBillJump() {
        if (BuildFlags.isSdkChannel) {
            long currentTime = ServerTimeUtil.getServerTime();
            Logger2.debug(TAG, String.format(Locale.CHINA, "isNeedShowBillJump currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue()));
            // Uses the bill-specific window keys with the same exclusive bounds as the other
            // gates.
            if (currentTime > Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue()
                    && currentTime < Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue()
                    && isCityAllowed()) {
                Logger2.debug(TAG, "isNeedShowBillJump currentTime : " + currentTime + " city : " + GlobalStringHolder.getValue() + " return true");
                return true;
            }
        }
        return false;
    }

    /**
     * 计费点弹窗是否还未达到最大弹窗次数（SDK）
     */
    public static boolean canShowBillJump() {
        // No channel check here. The counter is raised by recordBillJumpShown and nothing in this
        // class resets it, so once it reaches the configured maximum the result stays false.
        int hasShowTimes = PreferenceUtil.getInt("clientBillWakeAppShowTimes", 0);
        return hasShowTimes < Config.CLIENT_BILL_WAKE_APP_SHOW_TIMES.getIntValue();
    }

    /**
     * 记录阅读章节数（SDK）
     */
    public static void increaseReadChapters() {
        if (BuildFlags.isSdkChannel) {
            // Counts chapters read since the last chapter prompt; onChapterJumpTriggered and
            // resetReadChapters set it back to 0.
            int chapters = PreferenceUtil.getInt("clientReadWakeAppChapters", 0);
            PreferenceUtil.putInt("clientReadWakeAppChapters", ++chapters);
        }
    }

    /**
     * 章节跳转弹窗展示回调（SDK）
     */
    public static void onChapterJumpTriggered() {
        // First bump the daily show count, then clear the chapter counter so the next prompt needs
        // a fresh run of chapters, then report a show event of type "sdk".
        incrementReadChapterShowTimes();
        PreferenceUtil.putInt("clientReadWakeAppChapters", 0);
        reportJumpShow("sdk");
    }

    /**
     * 获取阅读章节满足弹窗展示累计次数（SDK），超过一天则清零
     */
    private static int getReadChapterShowTimes() {
        // Stored format is "saveTime-showTimes", with saveTime taken from
        // ServerTimeUtil.getServerTime(). A missing value is treated as "0-0": saved at time zero
        // with no shows.
        String info = PreferenceUtil.getString("clientReadWakeAppShowTimes");
        if (info == null) {
            info = "0-0";
        }
        String[] infos = info.split("-");
        long saveTime = Long.valueOf(infos[0]);
        int showTimes = Integer.valueOf(infos[1]);
        long currentTime = ServerTimeUtil.getServerTime();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. When more than that has passed since saveTime, the
        // window restarts at the current time with a count of 0 and the reset is written back.
        // Example: "1000-3" read at 86,401,001 gives a difference of 86,400,001, so 0 is returned
        // and "86401001-0" is stored.
        if (currentTime - saveTime > 24 * 60 * 60 * 1000) {
            saveReadChapterShowTimes(currentTime, 0);
            showTimes = 0;
        }
        return showTimes;
    }

    private static void saveReadChapterShowTimes(long saveTime, int showTimes) {
        Logger2.debug(TAG, "saveReadChapterShowTimes saveTime : " + saveTime + " showTimes : " + showTimes);
        PreferenceUtil.putString("clientReadWakeAppShowTimes", saveTime + "-" + showTimes);
    }

    /**
     * Keeps the stored saveTime and only adds one to the count, so the 24-hour window stays
     * anchored at the last reset, not at the latest show. Example: "5000-2" becomes "5000-3".
     */
    private static void incrementReadChapterShowTimes() {
        String info = PreferenceUtil.getString("clientReadWakeAppShowTimes");
        if (info == null) {
            info = "0-0";
        }
        String[] infos = info.split("-");
        long saveTime = Long.valueOf(infos[0]);
        int showTimes = Integer.valueOf(infos[1]);
        saveReadChapterShowTimes(saveTime, showTimes + 1);
    }

    /**
     * 重置SDK阅读章节数
     */
    public static void resetReadChapters() {
        if (BuildFlags.isSdkChannel) {
            PreferenceUtil.putInt("clientReadWakeAppChapters", 0);
        }
    }

    /**
     * 章节跳转弹窗调起是否满足条件（SDK）
     */
    public static boolean isNeedShowChapterJump() {
        if (BuildFlags.isSdkChannel) {
            long currentTime = ServerTimeUtil.getServerTime();
            int hasRead = PreferenceUtil.getInt("clientReadWakeAppChapters", 0);
            int mustRead = Config.CLIENT_READ_WAKE_APP_CHAPTERS.getIntValue();
            int canShow = Config.CLIENT_READ_WAKE_APP_SHOW_TIMES.getIntValue();
            // getReadChapterShowTimes may write a reset back to preferences, so this gate is not
            // read-only.
            int hasShow = getReadChapterShowTimes();
            Logger2.debug(TAG, String.format(Locale.CHINA, "isNeedShowChapterJump currentTime : %d, beginTime : %d, endTime : %d," +
                            " hasRead = %d, mustRead = %d, canShow = %d, hasShow = %d",
                    currentTime,
                    Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue(),
                    Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue(),
                    hasRead, mustRead, canShow, hasShow));
            // Checks run in order: daily cap, chapter threshold, time window, then city.
            if (hasShow >= canShow) {
                return false;
            }
            // The chapter threshold is strict: with mustRead 5 the prompt needs hasRead of at
            // least 6.
            if (hasRead <= mustRead) {
                return false;
            }
            // Uses the read-specific window keys, again with exclusive bounds.
            if (currentTime <= Config.CLIENT_READ_WAKE_APP_TIME_RANG_BEGIN.getLongValue()
                    || currentTime >= Config.CLIENT_READ_WAKE_APP_TIME_RANG_END.getLongValue()) {
                return false;
            }

            boolean cityCheck = isCityAllowed();
            if (cityCheck) {
                Logger2.debug(TAG, "isNeedShowChapterJump currentTime : " + currentTime + " city : " + GlobalStringHolder.getValue() + " return true");
                return true;
            }
        }

        return false;
    }

    /**
     * 是否需要展示无广免费阅读弹窗（非SDK）
     */
    public static boolean isNeedShowFreeReadDialog() {
        // Applies only to non-SDK builds, the opposite channel from the time-window gates. It
        // passes while the stored count is below the Config cap; no time window or city check is
        // involved.
        if (!BuildFlags.isSdkChannel) {
            int hasShow = PreferenceUtil.getInt("clientBillWakeAppDialogShowTimes", 0);
            int canShow = Config.CLIENT_BILL_WAKE_APP_DIALOG_SHOW_TIMES.getIntValue();
            Logger2.debug(TAG, "isNeedShowFreeReadDialog hasShow : " + hasShow + " canShow : " + canShow);
            return hasShow < canShow;
        }
        return false;
    }

    /**
     * 页面唤醒跳转链接
     */
    public static Uri buildJumpUri(long bookId, long chapterId, int paraIndex, int elementIndex, int charIndex, int source) {
        // Links to the "/reader" path of a fixed external package, carrying the source and the
        // reading position (book, chapter, paragraph, element and character index); type "sdk"
        // tells it apart from the bill link.
        Uri uri = UriRouter
                .newUriBuilder("/reader", "com.meizu.media.ebook")
                .appendQueryParameter("source", String.valueOf(source))
                .appendQueryParameter("type", "sdk")
                .appendQueryParameter("bookId", String.valueOf(bookId))
                .appendQueryParameter("chapterId", String.valueOf(chapterId))
                .appendQueryParameter("paraIdx", String.valueOf(paraIndex))
                .appendQueryParameter("elementIndex", String.valueOf(elementIndex))
                .appendQueryParameter("charIndex", String.valueOf(charIndex))
                .build();
        Logger2.debug(TAG, "getJumpUri : " + uri);
        // Building the URI counts as a click, so each call logs one click_sdk_jump event whether
        // or not the URI is then opened.
        reportJumpClick(source, "sdk");
        return uri;
    }

    /**
     * 计费弹窗唤醒跳转链接
     */
    public static Uri buildBillJumpUri(long bookId, long chapterId, int paraIndex, int elementIndex, int charIndex, int source) {
        // Same as buildJumpUri except that the type "sdk_bill_free_read" is used both in the link
        // and in the click report.
        Uri uri = UriRouter
                .newUriBuilder("/reader", "com.meizu.media.ebook")
                .appendQueryParameter("source", String.valueOf(source))
                .appendQueryParameter("type", "sdk_bill_free_read")
                .appendQueryParameter("bookId", String.valueOf(bookId))
                .appendQueryParameter("chapterId", String.valueOf(chapterId))
                .appendQueryParameter("paraIdx", String.valueOf(paraIndex))
                .appendQueryParameter("elementIndex", String.valueOf(elementIndex))
                .appendQueryParameter("charIndex", String.valueOf(charIndex))
                .build();
        Logger2.debug(TAG, "getJumpUriFromBill : " + uri);
        reportJumpClick(source, "sdk_bill_free_read");
        return uri;
    }

    /**
     * 首页弹窗唤醒跳转链接
     */
    public static Uri getHomepageJumpUri() {
        // The target path comes from Config rather than being fixed; the click is reported with
        // type "sdk_home_page_jump" and no source.
        String homepageTargetUri = Config.CLIENT_HOMEPAGE_WAKE_APP_TARGET_URI.getValue();
        Uri uri = UriRouter
                .newUriBuilder(homepageTargetUri, "com.meizu.media.ebook")
                .build();
        Logger2.debug(TAG, "getJumpUriFromHomePage : " + uri);
        Map<String, String> map = new HashMap<>();
        map.put("type", "sdk_home_page_jump");
        StatsUtils.onEvent("click_sdk_jump", "", map);
        return uri;
    }

    /**
     * 上报跳转点击（SDK）
     */
    private static void reportJumpClick(int source, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(source));
        map.put("type", type);
        StatsUtils.onEvent("click_sdk_jump", "", map);
    }

    /**
     * 记录计费点跳转展示（SDK）
     */
    public static void recordBillJumpShown() {
        // This is the counter that canShowBillJump compares against
        // CLIENT_BILL_WAKE_APP_SHOW_TIMES.
        int hasShow = PreferenceUtil.getInt("clientBillWakeAppShowTimes", 0);
        PreferenceUtil.putInt("clientBillWakeAppShowTimes", ++hasShow);
        reportJumpShow("sdk_bill_free_read");
    }

    /**
     * 上报跳转展示（SDK）
     */
    private static void reportJumpShow(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        StatsUtils.onEvent("sdk_show_jump", "", map);
    }

    /**
     * 记录免费阅读弹窗展示
     */
    public static void recordBillDialogShown() {
        // This is the counter that isNeedShowFreeReadDialog compares against its Config cap.
        int hasShow = PreferenceUtil.getInt("clientBillWakeAppDialogShowTimes", 0);
        PreferenceUtil.putInt("clientBillWakeAppDialogShowTimes", ++hasShow);
        reportFreeReadWelfareShow();
    }

    /**
     * 无广免费阅读弹窗展示上报
     */
    private static void reportFreeReadWelfareShow() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "appShowFreeReadWelfare");
        StatsUtils.onEvent("app_show_free_read_welfare", "", map);
    }

    /**
     * 无广告免费阅读弹窗按钮点击上报
     */
    public static void reportFreeReadWelfareClick() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "appClickFreeReadWelfare");
        StatsUtils.onEvent("app_click_free_read_welfare", "", map);
    }

    /**
     * 应用未安装时跳转到应用市场
     *
     * @return 是否跳转到了应用市场
     */
    public static boolean openAppOrMarket(Context context) {
        // Returns true when the external reader package is not installed, after opening its store
        // page and reporting the event. False means the package is installed and nothing was done,
        // so the caller must launch the jump itself.
        if (!PackageUtil.isPackageInstalled(context, "com.meizu.media.ebook")) {
            goToMarket(context, "com.meizu.media.ebook");
            reportGoToMarket();
            return true;
        }
        return false;
    }

    /**
     * 跳转应用市场上报（SDK）
     */
    private static void reportGoToMarket() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "sdkGoToMarket");
        StatsUtils.onEvent("sdk_click_go_to_market", "", map);
    }

    /**
     * 打开应用市场中该应用的详情页
     */
    private static void goToMarket(Context context, String packageName) {
        try {
            Logger2.error(TAG, "goToMarket");
            Uri uri = Uri.parse("market://details?id=" + packageName);
            // NEW_TASK lets this start from a Context that is not an Activity. setPackage pins the
            // intent to one store app; if no activity can handle it, ActivityNotFoundException is
            // caught and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.meizu.mstore");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error(TAG, "goToMarket error : " + e);
            ToastUtil.showShortToast("无法跳转应用商店");
        }
    }
}
