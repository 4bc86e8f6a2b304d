/*
 * Lets hybrid pages ask whether a native feature is supported: nativeSupport passes the call's
 * type and key to FeatureSupport and returns its answer, under a handler key equal to this class's
 * full name.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.zxbook.utils.FeatureSupport;

public class NativeFeatureSupportHandler extends AbstractHandler {
    @HandlerMethod
    public boolean nativeSupport(@ParamName("type")String type, @ParamName("key")String key){
        return FeatureSupport.isSupported(type,key);
    }

    @Override
    public String getHandlerKey() {
        return NativeFeatureSupportHandler.class.getName();
    }
}
