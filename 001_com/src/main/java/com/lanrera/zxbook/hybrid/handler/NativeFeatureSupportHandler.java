package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.utils.FeatureSupport;

public class NativeFeatureSupportHandler extends BaseUrlHandler {
    /**
     * Callable from web pages; returns what FeatureSupport answers for the given type and key.
     */
    @HandlerMethod
    public boolean nativeSupport(@Parameter("type")String type, @Parameter("key")String key){
        return FeatureSupport.isSupported(type,key);
    }

    @Override
    public String getHandlerKey() {
        return NativeFeatureSupportHandler.class.getName();
    }
}
