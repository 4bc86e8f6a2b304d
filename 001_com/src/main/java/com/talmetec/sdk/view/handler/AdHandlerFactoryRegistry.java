/*
 * Maps data-source codes to the handler factories used by AdHandlerFactory.DEFAULT. The first
 * registerFactories call fills the map, and later calls leave it alone. A lookup of an
 * unregistered code falls back to AdHandlerFactory.EMPTY.
 */
package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.service.ad.entity.ResponseData;
import com.talmetec.sdk.view.handler.api2.Api2HandlerFactory;
import com.talmetec.sdk.view.handler.custom.CustomAdHandlerFactory;
import com.talmetec.sdk.view.handler.feed.FeedAdHandlerFactory;
import com.talmetec.sdk.view.handler.gdt.GdtAdHandlerFactory;
import com.talmetec.sdk.view.handler.sdk.SdkAdHandlerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告句柄工厂注册表
 */
final class AdHandlerFactoryRegistry {

    static Map<Integer, AdHandlerFactory> factories = new ConcurrentHashMap<>();
    static AtomicBoolean registered = new AtomicBoolean();

    public static void registerFactories() {
        Logger.i("AHRFCYC", "register enter , cr = " + registered.get());
        // compareAndSet lets only the first caller fill the map; later or concurrent calls skip
        // it.
        if (registered.compareAndSet(false, true)) {
            Logger.i("AHRFCYC", "push to container");
            // 按数据源注册广告句柄工厂
            factories.put(ResponseData.SOURCE_SYNC_API, new Api2HandlerFactory());
            factories.put(100, new GdtAdHandlerFactory());
            factories.put(101, new FeedAdHandlerFactory());
            factories.put(1, new SdkAdHandlerFactory());
            factories.put(103, AdHandlerFactory.EMPTY);
            factories.put(Integer.MAX_VALUE, new CustomAdHandlerFactory());
        }
    }

    public static AdHandlerFactory getFactory(int dataSource) {
        AdHandlerFactory result = factories.get(dataSource);
        // Falling back to EMPTY keeps the result non-null. EMPTY's create hooks return null, which
        // DEFAULT turns into EXCEPTION_HANDLER.
        return result == null ? AdHandlerFactory.EMPTY : result;
    }
}
