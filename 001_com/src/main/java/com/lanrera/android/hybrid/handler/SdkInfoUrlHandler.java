/*
 * Reports SDK version information in two ways. For another package it asks SdkVersionData, using
 * the activity. For this SDK itself it returns constants written in the code.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;

public class SdkInfoUrlHandler extends AbstractHandler {

    /**
     * 获取指定包名的 sdk 版本代码
     *
     * @param packageName 指定包名
     * @return sdk 版本代码
     */
    @HandlerMethod
    public int getPackageSdkVersionCode(@ParamName(value = "packageName") String packageName) {
        // Whatever SdkVersionData returns is passed through unchanged, including its result for a
        // package it cannot find.
        return SdkVersionData.getPackageSdkVersionCode(activity, packageName);
    }

    /**
     * 获取指定包名的 sdk 版本名称
     *
     * @param packageName 指定包名
     * @return sdk 版本名称
     */
    @HandlerMethod
    public String getPackageSdkVersionName(@ParamName(value = "packageName") String packageName) {
        return SdkVersionData.getPackageSdkVersionName(activity, packageName);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SdkInfoUrlHandler";
    }

    /**
     * 获取当前 sdk 版本号
     */
    @HandlerMethod
    public int getSdkVersionCode() {
        // A fixed literal, not read from any build or manifest value. It is kept separately from
        // the name returned by getSdkVersionName, so changing one does not change the other.
        return 1000017;
    }

    /**
     * 获取当前 sdk 版本名称
     */
    @HandlerMethod
    public String getSdkVersionName() {
        return "1.0.17";
    }
}
