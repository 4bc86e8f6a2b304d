/*
 * Loads the full system settings after first syncing server time and, in SDK-channel builds, the
 * client's city. Start-time errors fall back to the device clock, client-info result errors are
 * only logged, and a failed settings result throws. On a network update it may schedule a homepage
 * jump, and it clears the batch discount cache.
 */
package com.lanrera.zxbook.base.config;

import android.app.Activity;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.GlobalStringHolder;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.util.HashMap;

public class SysConfigLoader extends PermissionGuardedLoader {

    @Override
    protected HashMap<String, String> loadConfig() throws Exception {
        ConfigService service = ApiClient.getInstance().getService(ConfigService.class);
        // Server time is set before the settings request, so it is in place even when that request
        // fails.
        updateStartTime(service);
        updateClientInfo(service);
        HttpResultBean<HashMap<String, String>> resultBean = service.loadSysConfig();
        if(!resultBean.isSuccess()){
            throw new Exception(resultBean.getMessage());
        }
        return resultBean.getValue();
    }

    @Override
    public void onUpdated(boolean networkUpdate) {
        // Cache-only updates skip these follow-ups, and a null or non-main top activity skips the
        // jump.
        if (networkUpdate) {
            Activity activity = ActivityTracker.getInstance().getTopResumedActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).scheduleHomepageJump();
            }
            // Cleared after every network update, whatever activity is on top.
            PurchaseManager.getInstance().clearBatchDiscountCache();
        }
    }

    private void updateStartTime(ConfigService service){
        try {
            HttpResultBean<StartConfigBean> startConfig = service.getStartConfig();
            if(!startConfig.isSuccess()){
                throw new Exception(startConfig.getMessage());
            }
            // A null body throws here too and ends up in the fallback.
            ServerTimeUtil.setServerTime(startConfig.getValue().serverTime);
        } catch (Exception e) {
            Logger2.error("CommonConfigUpdater","updateTime error",e);
            // The device clock stands in whenever the server time can't be read.
            ServerTimeUtil.setServerTime(System.currentTimeMillis());
        }
    }
    
    private void updateClientInfo(ConfigService service){
        if(!BuildFlags.isSdkChannel){
            return;
        }
        // The request runs outside the try, so an exception it throws leaves loadConfig; only the
        // result checks below are caught.
        HttpResultBean<ClientInfoBean> clientInfoBean = service.getClientInfo();
        try {
            if(!clientInfoBean.isSuccess()){
                throw new Exception(clientInfoBean.getMessage());
            }
            ClientInfoBean clientInfo = clientInfoBean.getValue();
            // A missing location is logged, and the held city is left unchanged.
            if(clientInfo.getLocation() != null){
                GlobalStringHolder.setValue(clientInfo.getLocation().getCity());
            }else {
                Logger2.error("CommonConfigUpdater","updateClientInfo location null");
            }
        } catch (Exception e) {
            Logger2.error("CommonConfigUpdater","updateClientInfo error : " + e);
        }
    }

    @Override
    public String getPreferencesName() {
        // Differs from the ad loader's "ad_config".
        return "config";
    }


}
