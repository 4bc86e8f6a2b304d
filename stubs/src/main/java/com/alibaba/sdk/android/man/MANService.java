// Stand-in for Alibaba Mobile Analytics (MAN) service; events are kept in memory only.
package com.alibaba.sdk.android.man;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();
    private final MANPageHitHelper pageHitHelper = new MANPageHitHelper();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }

    public MANPageHitHelper getMANPageHitHelper() {
        return pageHitHelper;
    }

    public static class MANAnalytics {
        private final MANTracker tracker = new MANTracker();

        public void setChannel(String channel) {
        }

        /**
         * Does nothing in this stub, unlike MAN, which starts the analytics SDK with this app key
         * and secret.
         */
        public void init(Application application, Context context, String appKey, String appSecret) {
        }

        public void turnOffAutoPageTrack() {
        }

        public void updateUserAccount(String name, String id) {
        }

        public MANTracker getDefaultTracker() {
            return tracker;
        }
    }

    public static class MANTracker {
        public final List<Map<String, String>> sent = new ArrayList<>();

        public void send(Map<String, String> event) {
            sent.add(event);
        }
    }

    public static class MANPageHitHelper {
        public void pageAppear(Activity activity) {
        }

        public void pageDisAppear(Activity activity) {
        }
    }
}
