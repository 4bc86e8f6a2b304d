/*
 * Singleton with entry points for app start and for activity create and destroy callbacks of the
 * third-party login module; every method body is empty, so calls have no effect.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Activity;
import android.app.Application;

/**
 * 第三方登录模块初始化
 */
public class AuthInitializer {
    private static final AuthInitializer instance = new AuthInitializer();

    private AuthInitializer() {
    }

    public static AuthInitializer getInstance() {
        return instance;
    }

    public void init(Application application) {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
