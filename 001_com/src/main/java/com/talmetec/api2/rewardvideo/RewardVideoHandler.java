package com.talmetec.api2.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.AdError2;
import com.talmetec.api2.model.ClickInfo;
import com.talmetec.api2.click.AdLoader;
import com.talmetec.api2.click.SkipCountDownTimer;
import com.talmetec.api2.common.ApiException;
import com.talmetec.api2.common.AdManager;
import com.talmetec.sdk.common.log.Logger;

public class RewardVideoHandler{

    static final String TAG = "a";

    private  RewardVideoCallback callback;
    private AdData adData;
    private AdData.Ad.AdMaterial material;
    private Activity activity;


    private ClickInfo urlDefine = new ClickInfo();

    private SkipCountDownTimer fallbackCallback = null;

    /**
     * Launches RewardActivity for the first ad in adData. If the material or its URL is missing,
     * it reports error 50000 through callback and starts nothing.
     */
    public void handle(AdData adData, RewardVideoCallback callback) throws ApiException{
        // 1 保存核心变量
        Logger.i(TAG, "handle   enter");
        this.adData = adData;
        this.callback = callback;
        this.activity = adData.getAdRequest().getActivity();
        // adData.ads must hold at least one entry, and only index 0 is used.
        AdData.Ad.AdMaterial m = adData.ads.get(0).getMaterial();
        if (m != null) {
            material = m;
        }
        if (m == null || TextUtils.isEmpty(m.getUrl())) {
            AdLoader.sendError(callback, new AdError2(50000, "广告数据异常"));
            return;
        }

        // 3 启动页面
        Intent intent = new Intent(activity, RewardActivity.class);
        intent.putExtra("requestId",adData.getAdRequest().getRequestId());
        // The intent carries only the request id, so the ad data and callback are stored in
        // AdManager before startActivity for the new screen to find.
        AdManager.getInstance().setAdData(adData);
        AdManager.getInstance().setRewardVideoCallback(adData.getAdRequest().getRequestId(),callback);
        activity.startActivity(intent);
    }

}
