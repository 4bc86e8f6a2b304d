/*
 * Adds push providers to PushRegistry at startup. The GT provider is always added. When
 * MzSystemUtils.isBrandMeizu is true, MzPushProvider is added as well, and because provider is
 * reassigned it becomes the platform set below; otherwise GT is set.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.lanrera.zxbook.base.push.PushProvider;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.base.push.impl.MzPushProvider;

/**
 * 推送初始化utils
 **/
public class PushInitializer {

    public static void init(Context context) {
        PushProvider provider = new GtPushHandler();
        PushRegistry.getInstance().addProvider(provider);
        if (MzSystemUtils.isBrandMeizu(context)) {//mz
            provider = new MzPushProvider();
            PushRegistry.getInstance().addProvider(provider);
        }
        // 设置当前使用的推送平台
        PushRegistry.getInstance().setPlatform(context, provider.getPlatform());

    }
}
