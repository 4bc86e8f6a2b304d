// Stand-in for MobTech's MobApplication: remembers the application for MobSDK.getContext().
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.context = this;
    }
}
