package com.lanrera.lib.dangdang;

import android.content.Context;
import android.util.Base64;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.dangdang.reader.dread.jni.WrapClass;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.Md5Util;
import com.lanrera.lib.dangdang.config.DangUrlProvider;

import java.io.File;

/**
 * Parameters of Dangdang's distribution API (saler account, device key, request checksum) and the
 * local places of a downloaded book and its certificate.
 */
public class CssAssets {
    private static final BaseJniWarp JNI = new BaseJniWarp();
    private static final DrmWarp DRM = new DrmWarp();

    /** The engine's key store: the engine (a stand-in here) takes no key and answers -1. */
    public static class DrmWarp {
        public int initBookKey(String bookPath, byte[] key, String mediaId, boolean full) {
            return -1;
        }
    }

    public static BaseJniWarp getJniWarp() {
        return JNI;
    }

    public static DrmWarp getDrmWarp() {
        return DRM;
    }

    /** Makes the engine apply the layout config (fonts, css, margins) handed to it. */
    public static void init(Context context) {
        WrapClass.getInstance(context).initConfig();
    }

    /** Writes the default stylesheet to getCssPath once; false when it cannot be written. */
    public static boolean copyCss() {
        File css = new File(getCssPath(AppHelper.getContext()));
        return css.exists() || FileUtil.writeBytes(css.getPath(), "p{text-indent:2em;margin:0;}".getBytes());
    }

    /** The certificate text is the Base64 of the book key. */
    public static byte[] convertBookKey(String cert) {
        return Base64.decode(cert, Base64.DEFAULT);
    }

    /** Page count, text and paragraphs of a chapter as the engine lays it out. */
    public static int getPageCount(BaseJniWarp.EPageIndex index, boolean full) {
        return JNI.getPageCount(index);
    }

    public static String getRangeText(BaseJniWarp.EPageIndex index, int start, int end) {
        return JNI.getRangeText(index, start, end);
    }

    public static void getParagraphText(BaseJniWarp.EPageIndex index, int charIndex, boolean forward, ParagraphTextHandler handler) {
        JNI.getParagraphText(index, charIndex, forward, handler);
    }

    public static String getSalerId(DangUrlProvider provider) {
        return provider.getDangUrl().isTest() ? "YOUR_TEST_SALER_ID" : "YOUR_SALER_ID";
    }

    public static String getDeviceKey(DangUrlProvider provider) {
        return provider.getDangUrl().isTest() ? "YOUR_TEST_DEVICE_KEY" : "YOUR_DEVICE_KEY";
    }

    /** The stylesheet the reader engine lays EPUB pages out with, beside the downloaded books. */
    public static String getCssPath(Context context) {
        return new File(context.getFilesDir(), "dangdang/default.css").getPath();
    }

    public static String getBookFilePath(Context context, String mediaId, boolean full) {
        return new File(context.getFilesDir(), "dangdang/" + mediaId + (full ? "_full" : "_try") + ".epub").getPath();
    }

    public static String getKeyFilePath(Context context, String mediaId, boolean full) {
        return new File(context.getFilesDir(), "dangdang/" + mediaId + (full ? "_full" : "_try") + ".cert").getPath();
    }

    public static String getCheckSum(String uid, String deviceId, String deviceKey, String isFull, String mediaId, String salerId) {
        return Md5Util.md5Text(uid + deviceId + deviceKey + isFull + mediaId + salerId);
    }

    /** The form body of the certificate request. */
    public static String buildCertRequest(Context context, String imei, String mediaId, boolean full, String salerId, String deviceKey, String uid) {
        return "mediaId=" + mediaId + "&deviceId=" + imei + "&isFull=" + full + "&salerId=" + salerId + "&salerUserId=" + uid
                + "&checkSum=" + getCheckSum(uid, imei, deviceKey, String.valueOf(full), mediaId, salerId);
    }
}
