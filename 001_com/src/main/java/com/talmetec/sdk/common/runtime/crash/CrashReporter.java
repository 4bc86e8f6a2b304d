/*
 * Runs once on the thread started by CrashCollector. It reads the stored crash, adds app and
 * device details, and posts it as JSON to the crash report URL from the server environment
 * configuration. Only then does it register the collector as the default handler. The request is
 * queued through HttpHelper with a Volley DefaultRetryPolicy. The response body is AES-decrypted
 * only so it can be logged, and errors are only logged too. Nothing in this class removes the
 * stored crash after sending.
 */
package com.talmetec.sdk.common.runtime.crash;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.helper.AES;
import com.talmetec.sdk.common.helper.AppHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.JsonObjectPostRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.network.NetworkHelper;
import com.talmetec.sdk.config.AdConfig2;
import com.talmetec.sdk.debug.DebugLogger;
import com.talmetec.sdk.service.params.BaseRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements Runnable {
    private CrashCollector collector;

    public CrashReporter(CrashCollector collector) {
        this.collector = collector;
    }

    /**
     * reportCrash only queues the request, so registration never waits for the server reply. Its
     * exceptions are caught, so registration happens whether or not reporting succeeded.
     */
    public void run() {
        CrashInfo crashInfo = collector.getCrashInfo();
        if (!crashInfo.isEmpty()) {
            try {
                reportCrash(crashInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.i("crash_reporter", "startReportCrash enter , " + crashInfo);
        }
        collector.registerCollector();


    }


    private void reportCrash(final CrashInfo crashInfo) throws JSONException {
        Log.i("crash_reporter", "startReportCrash enter , " + crashInfo);
        final String url = AdConfig2.getInstance().getServerEnvConfig().getCrashReportUrl();

        // Starts from the common request fields. The crash fields and then the device fields are
        // added on top, and JSONObject.put replaces any earlier value under the same key.
        JSONObject params = BaseRequestParams.create();

        putCrashInfo(crashInfo, params);
        putDeviceInfo(params);

        Logger.printJson(ClassNames.toJson(params.toString()), "CrashReporter requestUlr = " + url + " , params \u2193");
        DebugLogger.log(params, "Request -> " + url);


        // The success callback receives the raw body as a String, which is treated as encrypted
        // text.
        JsonObjectPostRequest request = new JsonObjectPostRequest(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                try {
                    if (TextUtils.isEmpty(result)) {
                        Logger.i("crash_reporter", "*startReportCrash response empty*");
                        return;
                    }

                    // Decryption or logging failures fall into the catch below, which logs the
                    // undecrypted response together with the URL.
                    String decrypt_content = AES.decrypt(result);
                    DebugLogger.log(decrypt_content, "Response -> " + url);
                    Logger.printJson(ClassNames.toJson(decrypt_content), "startReportCrash from server(" + url + ") \u2193");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.i("crash_reporter", "startReportCrash handle exception " + ex.getMessage() + " ,requestUrl = " + url + ", response = " + result);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Logger.i("crash_reporter", "startReportCrash onErrorResponse = " + volleyError.getMessage());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy());
        HttpHelper.send(request);
    }

    private void putCrashInfo(CrashInfo crashInfo, JSONObject params) {
        String crashLog = crashInfo.log;
        String time = crashInfo.time;

        try {
            // crash_log is sent still Base64-encoded, and crash_time is the stored millisecond
            // string.
            params.put("crash_log", crashLog);
            params.put("crash_time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void putDeviceInfo(JSONObject params) {

        try {
            params.put("pkg_name", AdClientContext.getClientContext().getPackageName());
            params.put("app_version", AppHelper.getVersionName(AdClientContext.getClientContext()));
            params.put("phone_brand", android.os.Build.BRAND);
            params.put("phone_model", android.os.Build.MODEL);
            // This is the time the report is built, separate from crash_time.
            params.put("time", System.currentTimeMillis());


            String os_version = android.os.Build.VERSION.RELEASE;
            // Pads short release strings to three parts, for example "9" becomes "9.0.0" and "8.1"
            // becomes "8.1.0". Strings of other lengths pass through unchanged.
            if (os_version.length() == 1) {
                os_version = os_version + ".0.0";
            }
            if (os_version.length() == 3) {
                os_version = os_version + ".0";
            }
            params.put("os_version", os_version);
            params.put("network_type", NetworkHelper.getNetworkTypeName(NetworkHelper.getNetworkType(AdClientContext.getClientContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
