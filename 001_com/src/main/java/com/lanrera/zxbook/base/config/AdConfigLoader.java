/*
 * Fetches the ad settings map from the ad host through ConfigService and turns an unsuccessful
 * result into an exception that carries the server message. The inherited fetchConfig runs the
 * permission checks before any of this.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;

import java.util.HashMap;

public class AdConfigLoader extends PermissionGuardedLoader {

    @Override
    protected HashMap<String, String> loadConfig() throws Exception {
        ConfigService service = ApiClient.getInstance().getService(ConfigService.class);

        HttpResultBean<HashMap<String, String>> resultBean = service.loadAdConfig();
        if (!resultBean.isSuccess()) {
            throw new Exception(resultBean.getMessage());
        }
        return resultBean.getValue();
    }

    /**
     * Nothing follows an ad settings update.
     */
    @Override
    public void onUpdated(boolean networkUpdate) {

    }

    @Override
    public String getPreferencesName() {
        return "ad_config";
    }
}
