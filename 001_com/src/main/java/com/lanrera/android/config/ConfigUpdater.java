package com.lanrera.android.config;

import java.util.HashMap;

/**
 * 配置更新器，更新完成后会回调更新结果
 */
public interface ConfigUpdater {

    /**
     * SharedPreferences的持久化名
     */
    String getPreferencesName();

    /**
     * 获取配置
     */
    HashMap<String, String> fetchConfig();

    /**
     * 配置更新完成回调，成功或者失败都有可能~
     */
    void onUpdated(boolean success);
}
