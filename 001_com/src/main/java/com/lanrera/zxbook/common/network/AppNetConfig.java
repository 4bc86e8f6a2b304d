/*
 * Supplies the network library with app-level settings by delegating to other app singletons: the
 * host from Config, user id, access token and token refresh from UserManager, push id and type
 * from PushRegistry, device ids, and event logging to StatsUtils. It also lazily builds one
 * file-backed HTTP log sink under the app's external files directory and registers it with
 * FeedbackManager, so feedback reports can carry the okhttp logs.
 */
package com.lanrera.zxbook.common.network;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Interceptor;

import com.lanrera.android.log.FileLogSink;
import com.lanrera.android.log.LogSink;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.utils.device.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppNetConfig implements NetworkConfig {
    /**
     * Starts empty; getExtraHeaders returns this same list, so interceptors a caller adds to it
     * persist across calls.
     */
    private List<Interceptor> interceptors = new ArrayList<>();
    /**
     * volatile so the double-checked locking in getLogger publishes a fully set up sink to other
     * threads.
     */
    private volatile FileLogSink httpLogger;
    private Application application;

    public AppNetConfig(Application application) {
        this.application = application;
    }

    @Override
    public String getBaseUrl() {
        return Config.CBOOK_HOST.getValue();
    }

    @Override
    public long getUid() {
        return UserManager.getInstance().getCurrentUserId();
    }

    @Override
    public String getPushId() {
        return PushRegistry.getInstance().getPushId();
    }


    @Override
    public String getPushType() {
        return PushRegistry.getInstance().getPushType();
    }

    @Nullable
    @Override
    public String getUniqueId() {
        return DeviceInfo.getUniqueId();
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return UserManager.getInstance().getAccessToken();
    }

    @Override
    public boolean refreshToken() {
        return UserManager.getInstance().refreshToken();
    }

    @Override
    public void logEvent(String event, String msg, Map<String, String> logMap) {
        StatsUtils.onEvent(event, msg, logMap);
    }

    @NonNull
    @Override
    public List<Interceptor> getExtraHeaders() {
        return interceptors;
    }

    @Override
    public LogSink getLogger() {
        if (httpLogger == null) {
            synchronized (this) {
                if (httpLogger == null) {
                    FileLogSink logSink = new FileLogSink(application);
                    File rootDir = application.getExternalFilesDir(null);
                    // With no external files directory available, null is returned and nothing is
                    // cached, so the next call tries again.
                    if (rootDir == null) {
                        return null;
                    }
                    logSink.setLogDir(new File(rootDir, "logs-okhttp"));
                    // Assigned only after the log directory is set, so readers outside the lock
                    // never see a sink without its directory.
                    httpLogger = logSink;
                    /**
                     * 用户反馈时携带okhttp日志
                     */
                    FeedbackManager.getInstance().addLogProvider(httpLogger);
                }

            }
        }
        return httpLogger;
    }

    @Nullable
    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId(application);
    }

    @Override
    public String getVersionName() {
        return "6.0.615";
    }

    @Override
    public int getVersionCode() {
        return 6000615;
    }
}
