/*
 * Requests ads from the configured API endpoint and turns the reply into callbacks on the caller's
 * AdCallback. loadData posts a JSON body describing the request, the device and the network. On a
 * successful reply the parsed AdData is tagged with its request and routed by ad type: splash ads
 * first fetch their image and wait on the request's retry policy, feed ads become bindable native
 * ads, and reward video goes to its own handler. The feed and reward video paths run on the main
 * thread. Most failure paths go through sendError, which notifies the callback and also posts an
 * "error" tracking event.
 */
package com.talmetec.api2.click;

import android.text.TextUtils;
import android.util.Log;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.model.DeviceInfo;
import com.talmetec.api2.model.NetworkInfo2;
import com.talmetec.api2.ad.AdLoadListener2;
import com.talmetec.api2.ad.BindableAd;
import com.talmetec.api2.ad.NativeAdImpl;
import com.talmetec.api2.common.AdCallback;
import com.talmetec.api2.common.ApiException;
import com.talmetec.api2.common.AdType2;
import com.talmetec.api2.request.ApiConfig;
import com.talmetec.api2.request.ApiRequest;
import com.talmetec.api2.request.MainThread2;
import com.talmetec.api2.rewardvideo.RewardVideoCallback;
import com.talmetec.api2.rewardvideo.RewardVideoHandler;
import com.talmetec.api2.tracking.EventBuilder;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.ImageHandlerThread;
import com.android.volley.toolbox.ImageLoader;
import com.talmetec.sdk.common.http.toolbox.JsonObjectPostRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.view.handler.AdRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader  {

    public static void loadData(final ApiRequest request, final AdCallback callback) {
        Logger.i("AIDTREQIMPL", "loadData enter , Request = "+request);
        JSONObject jsonObject = new JSONObject();
        // A JSONException or ApiException while filling the body is only printed, so the request
        // still goes out with whatever fields were set before the failure.
        try {
            jsonObject.put("requestId", request.getRequestId());
            jsonObject.put("device", new DeviceInfo().toJson(request.getContext()));
            jsonObject.put("network", new NetworkInfo2().toJson(request.getContext()));
            jsonObject.put("channelId", request.getCodeId());
            // The feed handler passes its ad request count here.
            jsonObject.put("adCount", request.getAdCount());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        }

        Logger.i("AIDTREQIMPL", "getApiUrl() = " + ApiConfig.getInstance().getUrl());
        Logger.printJson(jsonObject.toString(), "getApiUrl() = Json ");
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(ApiConfig.getInstance().getUrl(),
                jsonObject, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The re-decoded UTF-8 text only feeds the log line below; AdData.parse still
                // receives the raw response string.
                String utf8 = "";
                try {
                     utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.printJson(response, "onResponse:"+utf8);
                Logger.i("ReportData", "startReport loaded --- " + request.getCodeId());
                try {
                    // Anything thrown while parsing or checking success ends in the outer catch as
                    // error 10004; the dispatch branches catch their own failures and report 50003
                    // instead.
                    final AdData adData = AdData.parse(response);
                    if (adData.isSuccess()){
                        // The request is attached here because loadImage reads its retry policy
                        // and EventBuilder takes the request id and code id from
                        // adData.getRequest().
                        adData.setRequest(request);
                        if(AdType2.SPLASH == request.getAdType() ){
                            // 开屏广告需先加载图片
                            try {
                                loadImage(adData,  callback );
                            } catch (Throwable t){
                                t.printStackTrace();
                                sendError(callback, new AdError2(50003, "SDK内部处理异常!") );
                            }
                        } else if(AdType2.INFORMATION_FLOW == request.getAdType() ){
                            // The callback is cast to AdLoadListener2 inside the posted runnable,
                            // so a wrong callback type is reported as 50003 rather than thrown.
                            MainThread2.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dispatchAds(adData, (AdLoadListener2) callback );
                                    }catch (Throwable t) {
                                        t.printStackTrace();
                                        sendError(callback, new AdError2(50003, "SDK内部处理异常!") );
                                    }
                                }
                            });

                        } else if(AdType2.REWARD_VIDEO == request.getAdType() ){
                            MainThread2.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RewardVideoHandler handler = new RewardVideoHandler();
                                        handler.handle(adData, (RewardVideoCallback) callback );
                                    } catch (Throwable t){
                                        t.printStackTrace();
                                        sendError(callback, new AdError2(50003, "SDK内部处理异常!") );
                                    }
                                }
                            });
                        }
                    } else {
                        // 错误信息由返回码和消息拼接而成
                        String summary = adData.code+":"+( TextUtils.isEmpty(adData.msg) ? "无广告填充!" : adData.msg );
                        // Example: code 2001 with msg "none" gives the summary "2001:none", and an
                        // empty msg swaps in the default no-fill text; every such reply uses the
                        // single code 50000.
                        AdError2 error = new AdError2(50000, summary );
                        sendError(callback, error);
                    }
                } catch (Throwable e ) {
                    e.printStackTrace();
                    sendError(callback, new AdError2(10004, "请求数据解析错误") );
                }
                Log.i("AIDTREQIMPL", "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("AIDTREQIMPL", "onErrorResponse: " + error);
                // Any Volley failure maps to 10000; the VolleyError details reach only the log.
                sendError(callback, new AdError2(10000, "连接服务器异常") );
            }
        });
        HttpHelper.send(jsonObjectPostRequest, true);
    }

    /**
     * Only the first ad's material is used. An empty ads list throws here, which the caller's
     * catch reports as 50003. Delivery takes three hops: the Volley image response, then the
     * loader thread, which blocks on the retry policy, then the main thread, which runs
     * SplashAdHandler.
     */
    private static void loadImage(final AdData adData,  final AdCallback callback ) {
        final AdData.Ad.AdMaterial adMaterial = adData.ads.get(0).getMaterial();
        if (adMaterial != null) {
            final String imageUrl = adMaterial.getImageUrl();
            Logger.i("AIDTREQIMPL", "imageUrl = " + imageUrl);
            // A separate handler thread per splash load keeps the blocking wait below off the main
            // thread.
            final ImageHandlerThread loaderHandler  =  ImageHandlerThread.create();
            ImageLoader imageLoader = new ImageLoader(
                    HttpHelper.getHttpRequestQueue(), MainThread2.getImageCache());
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Logger.i("AIDTREQIMPL", "response = "+response );
                    // Volley's ImageLoader can first call onResponse with isImmediate true and a
                    // null bitmap when the image is not cached, then again with the bitmap; this
                    // check ignores the empty call.
                    if (response.getBitmap() != null){
                        // 图片加载成功
                        final AdRetryPolicy retryPolicy = adData.getRequest().getRetryPolicy();
                        loaderHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                        try {
                            // 等待事件后再进入开屏界面
                            Logger.i("AIDTREQIMPL", "waitForEvent EVENT_AD_ERROR");
                            retryPolicy.waitForEvent(3);
                            Logger.i("AIDTREQIMPL", "response = " + response);
                            MainThread2.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The bitmap must be stored on adData first, since
                                        // SplashAdHandler receives only adData and the callback.
                                        adData.bitmap = response.getBitmap();
                                        SplashAdHandler handler = new SplashAdHandler();
                                        handler.handle(adData, (SplashRequest) callback);
                                    } catch (Throwable t){
                                        t.printStackTrace();
                                        sendError(callback, new AdError2(50003, "SDK内部处理异常!   -->"+t.toString() ) );
                                    }
                                }
                            });
                         } catch (InterruptedException e ) {
                            e.printStackTrace();
                            Logger.i("AIDTREQIMPL", "waitForEvent InterruptedException = "+e.getMessage());
                        } finally {
                            // Quitting in finally ends the loader thread whether the wait returned
                            // or was interrupted; any main-thread work has already been posted by
                            // then.
                            loaderHandler.quit();
                        }
                            }
                        });
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.i("AIDTREQIMPL", "VolleyError = "+error.getMessage());
                    sendError(callback, AdError2.IMAGE_LOAD_FAILED );
                    // Frees the loader thread, which has nothing to run after a failed image load.
                    loaderHandler.quit();
                }
            });
        } else {
            sendError(callback,
                    new AdError2( 50003, "数据异常,未找到配置数据!") );
        }
    }

    /**
     * The error event is built without ad data, so it gets a fresh random request id and an empty
     * source.
     */
    public static void sendError(AdCallback callback, AdError2 error2) {
        callback.onError(error2);
        EventBuilder.createWithType(error2, "error").send();
    }

    /**
     * Builds one NativeAdImpl per returned ad, all sharing the same adData, each with its own
     * material; three ads give a list of three in server order. The no-ads error goes straight to
     * the listener, so no tracking event is posted.
     */
    public static void dispatchAds(AdData adData, AdLoadListener2 listener){
        if (adData.hasAds()) {
            List<BindableAd> ads =  new ArrayList<>();
            for (int i = 0; i < adData.ads.size(); i++) {
                AdData.Ad.AdMaterial adMaterial = adData.ads.get(i).getMaterial();
                BindableAd ad = new NativeAdImpl(adData, adMaterial);
                ads.add(ad);
            }
            listener.onAdsLoaded(ads);
        } else {
            listener.onError(new AdError2(50000, "无数据填充!"));
        }
    }
}
