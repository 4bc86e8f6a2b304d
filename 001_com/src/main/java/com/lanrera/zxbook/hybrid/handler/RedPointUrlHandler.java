/*
 * Lets the web page store and read named boolean red-point flags. set writes a flag and get reads
 * one back with the caller's default, both through the shared RedPointManager instance.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.zxbook.RedPointManager;

public class RedPointUrlHandler extends AbstractHandler {

    static final String HANDLER_KEY = "com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler";

    @HandlerMethod
    public void set(@ParamName(value = "key") String key, @ParamName(value = "value") boolean value) {
        RedPointManager.getInstance().setFlag(key, value);
    }

    /**
     * Returns the flag as the method's own result rather than through a response callback, so the
     * page gets the value from the call itself.
     */
    @HandlerMethod
    public boolean get(@ParamName(value = "key") String key, @ParamName(value = "defValue") boolean defaultValue) {
        return RedPointManager.getInstance().getFlag(key, defaultValue);
    }

    @Override
    public String getHandlerKey() {
        return HANDLER_KEY;
    }
}
