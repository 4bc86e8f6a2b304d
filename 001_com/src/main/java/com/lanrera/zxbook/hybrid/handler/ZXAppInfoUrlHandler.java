/*
 * Overrides the app-info handler so that the version name and version code given to the web page
 * are fixed literals, not values read at runtime.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;

/**
 * 获取app相关信息
 */
public class ZXAppInfoUrlHandler extends AppInfoUrlHandler {

    @Override
    @HandlerMethod
    public String getVersion() {
        return "6.0.615";
    }

    @Override
    @HandlerMethod
    public int getVersionCode() {
        return 6000615;
    }

}
