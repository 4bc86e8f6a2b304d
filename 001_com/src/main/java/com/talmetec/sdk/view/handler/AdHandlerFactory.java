/*
 * Chooses the AdHandler for an ad response. DEFAULT looks up a factory for the response's data
 * source in AdHandlerFactoryRegistry and asks it for an SDK or API handler. The base methods
 * return EXCEPTION_HANDLER or null, and DEFAULT turns any null into EXCEPTION_HANDLER, so
 * createAdHandler on DEFAULT or the base class never returns null.
 */
package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.service.ad.entity.AdResponse;
import com.talmetec.sdk.service.ad.entity.ResponseData;

public abstract class AdHandlerFactory {

    /**
     * 全局公共的：
     * 空处理句柄工厂，某些广告类型无处理句柄工厂
     */
    public static final AdHandlerFactory EMPTY = new AdHandlerFactory() {
        // EMPTY overrides only toString, so it keeps the base results: EXCEPTION_HANDLER from
        // createAdHandler and null from both create hooks.
        @Override
        public String toString() {
            return "AdHandlerFactory_Empty";
        }
    };

    /**
     * 全局公共的：
     * 默认处理句柄工厂，按数据源选择对应的广告句柄工厂
     */
    static final AdHandlerFactory DEFAULT = new AdHandlerFactory() {
        @Override
        public AdHandler createAdHandler(AdResponse adResponse) {
            AdRequest adRequest = adResponse.getClientRequest();
            ResponseData responseData = adResponse.getResponseData();
            AdHandlerFactory ahf = AdHandlerFactoryRegistry.getFactory((responseData.getDataSource()));
            AdHandler result = AdHandler.EXCEPTION_HANDLER;

            if (responseData.isSdkSource()) {
                result = ahf.createSdkHandler(adRequest, responseData);
            } else if (responseData.isApiSource() && responseData.isSyncApi()) {
                result = ahf.createApiHandler(adRequest, responseData);
            }
            result = null == result ? AdHandler.EXCEPTION_HANDLER : result;

            Logger.i(
                    "ADHRFCT",
                    "AdHandler class = " + result.getClass().getName() + " , result = " + result + " , ahf = " + ahf);
            return result;
        }
    };

    static {
        // Static initialisers run in textual order, so EMPTY and DEFAULT already exist when the
        // registry stores EMPTY.
        AdHandlerFactoryRegistry.registerFactories();
    }

    /**
     * 创建广告句柄
     */
    public AdHandler createAdHandler(AdResponse adResponse) {
        return AdHandler.EXCEPTION_HANDLER;
    }

    /**
     * 获取 DEFAULT AdHandlerFactory
     *
     * @return AdHandlerFactory
     */
    public static AdHandlerFactory getDefault() {
        return DEFAULT;
    }

    /**
     * 为 SDK 来源的广告数据创建广告句柄
     */
    protected AdHandler createSdkHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }

    /**
     * 为 API 来源的广告数据创建广告句柄
     */
    protected AdHandler createApiHandler(AdRequest adRequest, ResponseData responseData) {
        return null;
    }
}
