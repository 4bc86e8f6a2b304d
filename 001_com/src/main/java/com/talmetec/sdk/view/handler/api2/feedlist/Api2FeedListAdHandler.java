/*
 * Loads feed-list ads through the api2 ApiRequest and passes the results back to the SDK as
 * events. handleAd builds a request from the client request's context, code id and ad count. Its
 * listener wraps each returned BindableAd as native ad data and dispatches "loaded" or "error"
 * events through EventScheduler. The listener also gates exposure and clicks through InstallGuard,
 * and reports server error codes unless the handler has been recycled. Wrapped ads accumulate in
 * nativeAds so recycle can release them, unless the request's auto-recycle flag is set.
 */
package com.talmetec.sdk.view.handler.api2.feedlist;

import android.content.Context;
import android.util.Log;

import com.talmetec.api2.ad.AdLoadListener2;
import com.talmetec.api2.ad.BindableAd;
import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.request.ApiRequest;
import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdListeneable;
import com.talmetec.sdk.client.NativeAdData;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.event.AdHandlerEvent;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventScheduler;
import com.talmetec.sdk.exception.AdSdkException;
import com.talmetec.sdk.service.ServiceRegistry;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.Sdk3rdConfig;
import com.talmetec.sdk.service.report.entity.ReportData;
import com.talmetec.sdk.view.handler.common.AdHandlerCommon;
import com.talmetec.sdk.view.strategy.InstallGuard;

import java.util.ArrayList;
import java.util.List;

public class Api2FeedListAdHandler extends AdHandlerCommon {
    /**
     * Holds every ad handed out by this handler across loads. It is emptied only in recycle.
     */
    private List<NativeAdData> nativeAds = new ArrayList<>();

    @Override
    protected AdHandlerEvent createEventHandler() {
        // The event handler comes from the shared handler service under the feed-list key.
        return ServiceRegistry.handlerService.get().obtainEventHandler(ServiceRegistry.feedListKey);
    }

    @Override
    protected void handleAd(final AdResponse adResponse,
                            final AdListeneable adListener,
                            Sdk3rdConfig configBeans) throws AdSdkException {

        // Exceptions thrown while building or starting the request are wrapped as AdSdkException
        // code 34 at the end of this method.
        try {
            Logger.i("JHAIFELTAHIL", "handleAd enter , " + adResponse.getClientRequest());
            Logger.i("JHAIFELTAHIL", "handleAd enter , configBeans " + configBeans);

            Context context = adResponse.getClientRequest().getContext();
            String codeId = adResponse.getClientRequest().getCodeId();
            //用于控制广告拉取条数
            int count = adResponse.getClientRequest().getAdRequestCount();

            ApiRequest request = new ApiRequest.ApiRequestBuilder(context).
                    setCodeId(codeId).setAdCount(count).build();
            request.loadInformationFlow(new AdLoadListener2() {

                @Override
                public boolean isExposeAllowed() {
                    // The api2 layer asks before an exposure, and the answer comes from an
                    // InstallGuard built over this handler's response.
                    InstallGuard installGuard = new InstallGuard(adResponse);
                    return installGuard.allowExpose();
                }

                @Override
                public boolean isClickAllowed() {
                    InstallGuard installGuard = new InstallGuard(adResponse);
                    return installGuard.allowClick();
                }

                @Override
                public void onAdsLoaded(List<BindableAd> listEntity) {
                    List<NativeAdData> nativeAdDataList = new ArrayList<>();
                    // A null or empty result is treated as no fill: an error event with code
                    // 110000 is sent and no "loaded" event follows.
                    if (listEntity == null || listEntity.size() == 0) {
                        //没有数据返回，返回错误码
                        EventScheduler.dispatch(
                                Event.obtain("error",
                                        adResponse,
                                        new AdError(110000, "数据为空")));//没有填充
                        return;
                    }

                    //成功拉取广告
                    int resultListSize = listEntity.size();
                    Logger.i("JHAIFELTAHIL", "onADLoaded enter , ads size = " + resultListSize);
                    for (int i = 0; i < resultListSize; i++) {
                        BindableAd bindableAd = listEntity.get(i);
                        // Bit 16 of the handler's com.sdk.key.ESP parameter picks the ESP wrapper.
                        // Because the flag comes from one request, every ad in a load gets the
                        // same wrapper type.
                        if (adRequest.hasParameterBitValue("com.sdk.key.ESP", 16)) {
                            //espV2
                            nativeAdDataList.add(new EspApi2NativeAdData(bindableAd, adResponse));
                        } else {
                            nativeAdDataList.add(new Api2NativeAdData(bindableAd, adResponse));
                        }
                    }
                    //用于回收资源
                    nativeAds.addAll(nativeAdDataList);
                    // The "loaded" event carries the response with the returned list size
                    // recorded, for example 3 when three ads came back, plus the wrapped ads.
                    EventScheduler.dispatch(Event.obtain("loaded",
                            adResponse.setResponseFeedlistCount(resultListSize),
                            nativeAdDataList)); //广告填充，将获取的广告返回
                }

                @Override
                public void onError(AdError2 error) {
                    Logger.i("JHAIFELTAHIL", "onNoAD enter , " + new AdError2(error.getCode(), error.toString()));
                    // The api2 error is converted to the client error type, keeping its code and
                    // message.
                    AdError adError = new AdError(error.getCode(), error.getMessage());
                    EventScheduler.dispatch(
                            Event.obtain("error",
                                    adResponse,
                                    adError));
                }

                //上报服务器异常状态
                @Override
                public void onReport(AdError2 error) {
                    // After recycle, server error codes are no longer reported.
                    if (isRecycled()) {
                        //已回收，不再上报
                        return;
                    }

                    //异常状态上报
                    ReportData.obtain("default", adResponse)
                            .append("typeCode", error.getCode())
                            .startReport();
                }
            });
        } catch (Exception e) {
            throw new AdSdkException(34, e);
        }
    }

    @Override
    public boolean recycle() {
        Log.i("Recycler", "GDTNative20ADFeedListAdHandlerImpl12 recycle");
        super.recycle();
        boolean autoRecycle = false;
        if (adRequest != null) {
            // Bit 2048 of com.sdk.key.ESP means auto recycle. In that case the wrapped ads are not
            // recycled here and are only dropped from the list.
            autoRecycle = adRequest.hasParameterBitValue("com.sdk.key.ESP", 2048);
        }
        Logger.forceNativePrint("JHAIFELTAHIL", "JHAIFELTAHIL recycle, autoRecycle = " + autoRecycle);

        super.recycle();

        // Without auto recycle, each wrapped ad is recycled before the list is cleared, so the
        // handler holds no ads afterwards.
        if (!autoRecycle) {
            if (nativeAds != null && nativeAds.size() > 0) {
                for (int i = 0; i < nativeAds.size(); i++) {
                    nativeAds.get(i).recycle();
                }
                nativeAds.clear();
            }
        } else {
            //自动回收时只清空列表
            if (nativeAds != null && nativeAds.size() > 0) {
                nativeAds.clear();
            }
        }
        // Recycle always reports success.
        return true;
    }


}
