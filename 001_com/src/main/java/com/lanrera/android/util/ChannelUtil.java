/*
 * Works out the distribution channel the app reports and keeps it in static caches backed by the
 * app_channel preferences. getChannel resolves synchronously from the saved channel, then the
 * channel read by WalleChannelReader, then defaultChannel. readSystemChannel reports through a
 * callback instead, and may read a channel file from the system partition on an IO thread, saving
 * it only when it is in supportedChannels. getFirstChannel pins the first channel seen in its own
 * key, and the is... checks compare getChannel against fixed names using AppHelper's context.
 */
package com.lanrera.android.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelUtil {

    /**
     * Whitelist for the system channel file, filled only through addSupportedChannel. Until
     * initChannel runs it is empty, so every file value is rejected.
     */
    private static List<String> supportedChannels = new ArrayList<>();
    private static String currentChannel;
    /**
     * Set lazily by getChannel and also written by the background reader under the class lock,
     * which is why getChannel is synchronized.
     */
    private static String cachedChannel;
    private static String defaultChannel;

    public static void setDefaultChannel(String channel) {
        defaultChannel = channel;
    }

    /**
     * Registers the accepted system channel before reading, so a file value matching it can be
     * accepted.
     */
    public static void initChannel(Context context, final ChannelCallback callback) {
        addSupportedChannel("samsungnz");
        readSystemChannel(context, callback);
    }

    @SuppressLint("CheckResult")
    public static void readSystemChannel(final Context context, @NonNull final ChannelCallback callback) {
        // A previously saved channel skips the file read, and the callback then runs on the
        // calling thread rather than the main thread.
        String channel = loadAppChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            callback.onChannel(channel);
            return;
        }

        // The file read runs on an IO thread and the result is delivered on the main thread. The
        // returned Disposable is dropped, hence the lint suppression.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return readChannelFile();
            }

            public String readChannelFile() throws Exception {
                String rootDir = Environment.getRootDirectory().getPath();
                File file = new File(rootDir, "/etc/zx_channel.txt");
                // A missing file becomes an error, so the callback receives null instead of an
                // empty string.
                if (!file.exists()) {
                    throw new Exception("zx_channel.txt not exit");
                }

                String systemChannel = FileUtil.readText(file.getPath());
                Logger2.debug("ChannelUtil", "reader" + " systemChannel : " + systemChannel);

                if (supportedChannels.contains(systemChannel)) {
                    // The cache and the preference are filled, so later getChannel and
                    // readSystemChannel calls reuse this value. The first channel is left as it is.
                    synchronized (ChannelUtil.class) {
                        cachedChannel = systemChannel;
                        saveAppChannel(context, systemChannel);
                    }
                    return systemChannel;
                }
                // A value not in supportedChannels is neither cached nor saved, and it reaches the
                // callback as an empty string.
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                callback.onChannel(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.debug("ChannelUtil", "readSystemChannel" + " exception : " + throwable);
                callback.onChannel(null);
            }
        });
    }

    //是否三星预置
    public static boolean isSamsung() {
        // Compares against the same name initChannel whitelists, so a matching system channel
        // file, once read and saved, makes this true.
        return TextUtils.equals("samsungnz", getChannel(AppHelper.getContext()));
    }

    /**
     * 获取当前渠道
     */
    public static synchronized String getChannel(Context context) {
        // Lookup order is the saved app channel, then the APK channel block, then defaultChannel. If all
        // are null, the lookup runs again on the next call.
        if (cachedChannel == null) {
            String channel = loadAppChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                cachedChannel = channel;
            } else {
                String apkChannel = com.meituan.android.walle.WalleChannelReader.getChannel(context);
                cachedChannel = apkChannel == null ? defaultChannel : apkChannel;
            }
        }

        return cachedChannel;
    }

    /**
     * The first_app_channel key lives in the same app_channel file but is separate from
     * app_channel. Only getFirstChannel writes it.
     */
    private static String getFirstAppChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_channel", Context.MODE_PRIVATE);
        return sp.getString("first_app_channel", null);
    }

    private static void saveFirstAppChannel(Context context, String channel) {
        SharedPreferences sp = context.getSharedPreferences("app_channel", Context.MODE_PRIVATE);
        sp.edit().putString("first_app_channel", channel).apply();
    }

    private static void saveAppChannel(Context context, String channel) {
        SharedPreferences sp = context.getSharedPreferences("app_channel", Context.MODE_PRIVATE);
        sp.edit().putString("app_channel", channel).apply();
    }

    private static String loadAppChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_channel", Context.MODE_PRIVATE);
        return sp.getString("app_channel", null);
    }

    /**
     * 获取第一次安装时的渠道
     */
    public static synchronized String getFirstChannel(Context context) {
        // Example: on a fresh install with no first_app_channel, the current getChannel result is
        // saved and kept, and later calls return it even after app_channel changes. A null
        // getChannel result leaves currentChannel null, so the lookup repeats on the next call.
        if (currentChannel == null) {
            String channel = getFirstAppChannel(context);
            if (TextUtils.isEmpty(channel)) {
                channel = getChannel(context);
                saveFirstAppChannel(context, channel);
            }
            currentChannel = channel;
        }
        return currentChannel;
    }

    public static boolean isHuawei() {
        String channel = getChannel(AppHelper.getContext());
        return TextUtils.equals("huawei", channel);
    }

    public static boolean isMeizu() {
        String channel = getChannel(AppHelper.getContext());
        return TextUtils.equals("meizu", channel) || TextUtils.equals("meizu1", channel);
    }

    public static boolean isMeizuZg() {
        String channel = getChannel(AppHelper.getContext());
        return TextUtils.equals("meizuzg", channel);
    }

    public static boolean isYyb() {
        String channel = getChannel(AppHelper.getContext());
        return TextUtils.equals("yyb", channel);
    }

    public static boolean isYybTg() {
        String channel = getChannel(AppHelper.getContext());
        return TextUtils.equals("yybtg", channel);
    }

    private static void addSupportedChannel(String channel) {
        supportedChannels.add(channel);
    }

    /**
     * Receives one of three values: the saved or file channel, an empty string when the file value
     * is not supported, or null when reading fails.
     */
    public interface ChannelCallback {
        void onChannel(String channel);
    }

}
