package com.lanrera.zxbook.base.push;

import android.content.Context;
import android.support.annotation.WorkerThread;

/**
 * 代表一个推送服务提供方，如魅族推送等
 */
public interface PushProvider {
    /**
     * 注册推送，设置回调时调用
     */
    @WorkerThread
    void register(Context context);

    /**
     * 获取此provider的提供方
     */
    PushPlatform getPlatform();
}
