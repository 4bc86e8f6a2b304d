/*
 * Resolves the app's distribution channel and answers channel checks against it. The channel comes
 * from, in order, the in-memory cache, the "app_channel" SharedPreferences entry, g.a(context),
 * and finally the default set by setDefaultChannel. The first channel ever seen is kept
 * separately. init registers the special channels and then calls readSystemChannel. When
 * preferences hold nothing, that method reads a channel file under the system root directory and
 * keeps it only if it is in the special list, storing it so later lookups see it. Once preferences
 * hold samsungnz, updateFromServer no longer replaces it.
 */
package com.lanrera.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.c.a.a.g;
import com.lanrera.android.logger.Logger;

import io.reactivex.f_2;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 获取apk的渠道号，{@link #setDefaultChannel(String)}，请最先初始化
 */
@Keep
public class ChannelUtil {
    /**
     * Joined onto the system root directory, so with a root of /system the file read is
     * /system/etc/zx_channel.txt.
     */
    private static final String SYSTEM_CHANNEL_FILE = "/etc/zx_channel.txt";
    /**
     * Both the current and the first channel live in this one preferences file, under
     * KEY_APP_CHANNEL and KEY_FIRST_CHANNEL.
     */
    private static final String PREFERENCES_NAME = "app_channel";
    private static final String KEY_APP_CHANNEL = "app_channel";
    private static final String KEY_FIRST_CHANNEL = "first_app_channel";
    private static final String TAG = "ChannelUtil";
    private static final String CHANNEL_MEIZU = "meizu";
    private static final String CHANNEL_MEIZU_CTA = "meizu1";
    private static final String CHANNEL_HUAWEI = "huawei";
    private static final String CHANNEL_YYB = "yyb";
    private static final String CHANNEL_ZHONGXING = "zhongxing";
    private static final String CHANNEL_JINLI = "jinli";
    private static final String CHANNEL_SAMSUNGNZ = "samsungnz";
    private static final String CHANNEL_MEIZU_ZG = "meizuzg";
    private static final String CHANNEL_YYBTG = "yybtg";
    /**
     * Channels that may be taken from the system file. The list is filled by init, so before init
     * any file content is rejected and readSystemChannel reports "". Calling init again appends a
     * duplicate, which contains() does not mind.
     */
    private static List<String> mSpecialList = new ArrayList<>();
    /**
     * Last resort of getAppChannel when preferences are empty and g.a returns null. It only
     * matters if it is set before getAppChannel first caches a non-null value.
     */
    private static String sDefaultChannel;
    /**
     * Cache for getAppChannel. It stays null, and is recomputed on the next call, when every
     * source yields null.
     */
    private static String sChannel;
    /**
     * Cache for getFirstAppChannel, also set directly when a special channel is read from the
     * system file.
     */
    private static String sFirstChannel;

    @Keep
    public interface InitListener {
        /**
         * ChannelUtil readSystemChannel 会进行一次 IO
         * <p>
         * 获取 SystemChannel 失败也会回调该方法
         * <p>
         * channel name 为空表示获取失败
         *
         * @param channelName "" 或 null 表示获取 SystemChannel 失败
         */
        void onInitFinish(String channelName);
    }

    /**
     * Only affects lookups that have not yet cached a channel in sChannel.
     */
    public static void setDefaultChannel(String channel) {
        sDefaultChannel = channel;
    }

    public static void init(Context context, InitListener listener) {
        //添加特殊渠道
        addSpecialChannel(CHANNEL_SAMSUNGNZ);
        //读取系统级渠道
        readSystemChannel(context, listener);
    }

    /**
     * 更新渠道，如果是 CHANNEL_SAMSUNGNZ 返回，则不会更新
     */
    public static void updateFromServer(Context context, String channel) {
        // The samsungnz guard checks the stored preference, not sChannel, so a samsungnz value
        // that came only from g.a or the default can still be overwritten.
        if (!TextUtils.equals(CHANNEL_SAMSUNGNZ, getChannelFromSP(context))) {
            saveChannelToSP(context, channel);
            sChannel = channel;
        }
    }

    /**
     * 读取系统级渠道，会有一次 IO 操作
     */
    @SuppressLint("CheckResult")
    public static void readSystemChannel(final Context context, @NonNull final InitListener listener) {
        // A non-empty stored channel is reported at once on the calling thread with no file IO;
        // null or "" falls through to the file read.
        String channel = getChannelFromSP(context);
        if (!TextUtils.isEmpty(channel)) {
            listener.onInitFinish(channel);
        } else {
            f_2.a(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // The result decides the callback: a special channel is returned as itself,
                    // any other file content as "", and a missing file throws, which ends in
                    // onInitFinish(null).
                    return readSystemChannelFile();
                }

                private String readSystemChannelFile() throws Exception {
                    String rootPath = Environment.getRootDirectory().getPath();
                    File file = new File(rootPath, SYSTEM_CHANNEL_FILE);
                    if (file.exists()) {
                        String channel = FileUtil.readFileContent(file.getPath());
                        Logger.d(TAG, "reader systemChannel : " + channel);
                        // Matching is exact string equality, e.g. content "samsungnz" is accepted
                        // while "huawei" yields "".
                        if (mSpecialList.contains(channel)) {
                            // This is the same class monitor that the static synchronized
                            // getAppChannel and getFirstAppChannel hold, so those getters never
                            // observe the two caches mid-update.
                            synchronized (ChannelUtil.class) {
                                // Set in memory but not written to KEY_FIRST_CHANNEL here. A later
                                // process still stores it through getFirstAppChannel, because the
                                // app channel preference now holds it.
                                sFirstChannel = channel;
                                sChannel = channel;
                                saveChannelToSP(context, channel);
                            }
                            return channel;
                        }
                        return "";
                    }
                    throw new Exception("zx_channel.txt not exit");
                }
            }).b(io.reactivex.g.a_2.b()).a(io.reactivex.a.b.a_2.a()).b(new Consumer<String>() {
                @Override
                public void accept(String channel) throws Exception {
                    listener.onInitFinish(channel);
                }
            }).a(new Consumer<Throwable>() {
                // Covers the missing-file exception and any read failure, so failures still reach
                // the listener, with null rather than "".
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.d(TAG, "readSystemChannel exception : " + throwable);
                    listener.onInitFinish(null);
                }
            }).h();
        }
    }

    public static boolean isSamsungnz() {
        return TextUtils.equals(CHANNEL_SAMSUNGNZ, getAppChannel(AppUtils.getContext()));
    }

    @Keep
    synchronized public static String getAppChannel(Context context) {
        // Lookup order is cached value, non-empty preference, g.a(context), then sDefaultChannel.
        // Values from g.a or the default are cached in memory only and not written to preferences.
        if (sChannel == null) {
            String channel = getChannelFromSP(context);
            if (!TextUtils.isEmpty(channel)) {
                sChannel = channel;
            } else {
                //否则读取渠道，为 null 时使用默认渠道
                channel = g.a(context);
                sChannel = channel == null ? sDefaultChannel : channel;
            }
        }
        return sChannel;
    }

    private static String getFirstChannelFromSP(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_FIRST_CHANNEL, null);
    }

    private static void saveFirstChannelToSP(Context context, String channel) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_FIRST_CHANNEL, channel).apply();
    }

    private static void saveChannelToSP(Context context, String channel) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_APP_CHANNEL, channel).apply();
    }

    private static String getChannelFromSP(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_APP_CHANNEL, null);
    }

    /**
     * 获取首次打开app时候的渠道号。如果SharedPreferences中记录的值为空，则当前渠道号作为首次渠道号进行存储
     *
     * @return 首次启动app时候判断的渠道号
     */
    @Keep
    synchronized public static String getFirstAppChannel(Context context) {
        // When neither memory nor preferences hold a first channel, the current app channel
        // becomes the first and is persisted. For example, a first launch on "yyb" keeps returning
        // "yyb" even after a server update changes the app channel. If getAppChannel returns null,
        // null is stored and sFirstChannel stays null, so the next call tries again.
        if (sFirstChannel == null) {
            String channel = getFirstChannelFromSP(context);
            if (TextUtils.isEmpty(channel)) {
                //如果是空，记下当前渠道号
                channel = getAppChannel(context);
                saveFirstChannelToSP(context, channel);
            }
            sFirstChannel = channel;
        }
        return sFirstChannel;
    }

    /**
     * Each isX check goes through getAppChannel with AppUtils.getContext(), so whichever check
     * runs first may trigger the full lookup and cache its result.
     */
    public static boolean isHuawei() {
        return TextUtils.equals(CHANNEL_HUAWEI, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizu() {
        String channel = getAppChannel(AppUtils.getContext());
        // Both "meizu" and "meizu1" count as this channel.
        return TextUtils.equals(CHANNEL_MEIZU, channel) || TextUtils.equals(CHANNEL_MEIZU_CTA, channel);
    }

    public static boolean isMeizuZg() {
        return TextUtils.equals(CHANNEL_MEIZU_ZG, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isZhongXing() {
        return TextUtils.equals(CHANNEL_ZHONGXING, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isYingYongBao() {
        return TextUtils.equals(CHANNEL_YYB, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isYingYongBaoTeGong() {
        return TextUtils.equals(CHANNEL_YYBTG, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isJinLi() {
        return TextUtils.equals(CHANNEL_JINLI, getAppChannel(AppUtils.getContext()));
    }

    public static boolean belongChannel(String channel) {
        return TextUtils.equals(channel, getAppChannel(AppUtils.getContext()));
    }

    /**
     * A null list gives false; a null app channel matches only if the list itself contains null.
     */
    public static boolean amongChannels(List<String> channels) {
        String mChannel = getAppChannel(AppUtils.getContext());
        return channels != null && channels.contains(mChannel);
    }

    /**
     * Entries are not deduplicated.
     */
    private static void addSpecialChannel(String channel) {
        mSpecialList.add(channel);
    }
}
