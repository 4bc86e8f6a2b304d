/*
 * Sends click tracking pings. Each report URL template has its click placeholders replaced with
 * values from a ClickInfo, then each resulting URL is requested once with a GET whose outcome is
 * only logged. reportUrls does both steps and returns the filled-in URLs.
 */
package com.talmetec.api2.tracking;

import android.text.TextUtils;

import com.talmetec.api2.model.ClickInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.android.volley.toolbox.StringRequest;
import com.talmetec.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击上报
 */
public class ClickReporter {
    /**
     * 点击上报
     * 说明：替换上报地址中的宏后逐个发送，返回替换后的地址
     */
    public static List<String> reportUrls(String clickType, final List<String> reportUrls, ClickInfo clickInfo) {
        Logger.i("REPTAIENT", "report enter("+clickType+")");
        List<String> urls = new ArrayList<>();
        // A null or empty list returns a new empty list and sends nothing.
        if (null == reportUrls || reportUrls.size() == 0) {
            return urls;
        }
        int size = reportUrls.size();
        Logger.i("REPTAIENT", "report enter("+clickType+"), size = "+size);
        for (int i = 0; i < size; i++) {
            String url = reportUrls.get(i);
            Logger.i("REPTAIENT", "report("+clickType+") oldUrl = "+url);
            url = replaceMacros(url, clickInfo);
            // Null or empty templates come back from replaceMacros as null and are dropped, so the
            // returned list can be shorter than the input.
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
                Logger.i("REPTAIENT", "report("+clickType+") newUrl = "+url);
            }
        }
        sendReports(clickType, urls);
        return urls;
    }

    public static void sendReports(final String clickType, final List<String> reportUrls) {
        Logger.i("REPTAIENT", "super report enter("+clickType+")");
        if (null == reportUrls || reportUrls.size() == 0) {
            return;
        }
        final int size = reportUrls.size();
        // Each URL gets its own request; a failure on one does not stop the others, and no result
        // reaches the caller.
        for (int i = 0; i < size; i++) {
            final String url = reportUrls.get(i);
            if (!TextUtils.isEmpty(url)) {
                StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.i("REPTAIENT", "onResponse enter("+clickType+") , reportUrl = "+url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.i("REPTAIENT", "onErrorResponse enter("+clickType+") , error.errorCode = "+error.getMessage());
                    }
                });
                HttpHelper.send(request);
            }
        }
    }

    /**
     * Example: a template containing w=__WIDTH__&dx=__DOWN_X__ with width 320 and downX 57 becomes
     * w=320&dx=57. Placeholders not listed here stay as they are. clickInfo must be non-null.
     */
    public static String replaceMacros(String url, ClickInfo clickInfo){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String newUrl = url;
        newUrl = replaceIfContains(newUrl,"__WIDTH__",String.valueOf(clickInfo.width));
        newUrl = replaceIfContains(newUrl,"__HEIGHT__",String.valueOf(clickInfo.height));
        newUrl = replaceIfContains(newUrl,"__DOWN_X__",String.valueOf(clickInfo.downX));
        newUrl = replaceIfContains(newUrl,"__DOWN_Y__",String.valueOf(clickInfo.downY));
        newUrl = replaceIfContains(newUrl,"__UP_X__",String.valueOf(clickInfo.upX));
        newUrl = replaceIfContains(newUrl,"__UP_Y__",String.valueOf(clickInfo.upY));
        newUrl = replaceIfContains(newUrl,"__CLICK_ID__",String.valueOf(clickInfo.clickId));
        newUrl = replaceIfContains(newUrl,"__EVENT_TIME_START__",String.valueOf(clickInfo.eventTimeStart));
        newUrl = replaceIfContains(newUrl,"__EVENT_TIME_END__",String.valueOf(clickInfo.eventTimeEnd));
        return newUrl;
    }

    public final static String replaceIfContains(String url, String sourceRegex, String targetPlain) {
        // String.replace matches literally, not as a regular expression, and replaces every
        // occurrence; the contains check only skips work, since replace would return the same text
        // anyway.
        if (url.contains(sourceRegex)) {
            return url.replace(sourceRegex, targetPlain);
        }
        return url;
    }
}
