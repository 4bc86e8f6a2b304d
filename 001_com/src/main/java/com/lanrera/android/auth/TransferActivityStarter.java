/*
 * Keeps the launching context only weakly and lets subclasses start an intermediate activity with
 * it. performStart is the entry point that checks the context before delegating.
 */
package com.lanrera.android.auth;

import android.content.Context;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;

/**
 * 跳转Activity的代理接口
 */
@Keep
public abstract class TransferActivityStarter {
    private WeakReference<Context> mContext;

    public TransferActivityStarter(Context context) {
        //不能持有外部context的强引用，解决context泄露问题
        mContext = new WeakReference<>(context);
    }

    /**
     * 判断context是否存在
     * @throws IllegalStateException context引用为null时，抛出异常
     */
    public final void performStart() throws IllegalStateException {
        Context context = mContext.get();
        // If the context has already been collected, an IllegalStateException is thrown instead of
        // calling start. This way start never receives null.
        if (context == null) {
            throw new IllegalStateException("context == null");
        }
        start(context);
    }

    /**
     * 启动一个中转Activity，由外部代理实现
     *
     * @param context 外部缓存的context
     */
    protected abstract void start(Context context);
}
