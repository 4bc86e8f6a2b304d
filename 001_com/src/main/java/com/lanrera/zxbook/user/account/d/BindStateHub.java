/*
 * Process-wide registry that passes an integer bind-state code to every registered listener, in
 * registration order. isEnabled only reports the build flag; adding and notifying do not check it.
 */
package com.lanrera.zxbook.user.account.d;

import com.lanrera.zxbook.common.BuildFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来通知账号绑定状态变化的hub，仅在需要这个功能的渠道才启用。
 */
public class BindStateHub {
    private static final BindStateHub instance = new BindStateHub();
    List<Listener> listeners = new ArrayList<>();

    public static BindStateHub getInstance() {
        return instance;
    }

    private BindStateHub() {
    }

    /**
     * 判断是否启用
     */
    public static boolean isEnabled() {
        return BuildFlags.bindStateHubEnabled;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The list is iterated directly, so a listener must not add or remove listeners from
     * onChanged. A listener added twice is called twice.
     */
    public void notifyChanged(int code) {
        for (Listener listener : listeners) {
            listener.onChanged(code);
        }
    }

    public interface Listener {
        void onChanged(int code);
    }
}
