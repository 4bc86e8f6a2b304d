/*
 * Reports each kind of user behavior to the server until one report succeeds. recordBehavior
 * checks a preference flag named after the behavior, calls the service on an IO thread when the
 * flag is unset, and sets the flag only when the server's value says true. The singleton is built
 * at class load, reading the app context from AppHelper and creating the service once.
 */
package com.lanrera.zxbook.user.tag;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.utils.LoggingObserver;

public class UserTagManager {
    private static final UserTagManager instance = new UserTagManager();

    /**
     * Preference file "user_behavior": keys are behavior strings, a true value marks a behavior
     * already reported.
     */
    private SharedPreferences preferences;
    private UserTagService service;

    public static UserTagManager getInstance() {
        return instance;
    }

    private UserTagManager() {
        preferences = AppHelper.getContext().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        service = ApiClient.getInstance().getService(UserTagService.class);
    }

    public void recordBehavior(String type) {
        Logger2.debug("UserTagManager", "recordUserBehavior() called with: behavior = [" + type + "]");

        // The work sits in doOnNext so it runs on the IO scheduler; nothing is delivered back to
        // the caller.
        Observable.just(type)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String behavior) throws Exception {
                        // Already reported, so no network call is made.
                        if (preferences.getBoolean(behavior, false)) {
                            return;
                        }
                        HttpResultBean<RecordResult> result = service.recordUserBehavior(behavior);
                        // No result or no value means nothing is stored, and the behavior is tried
                        // again on the next recordBehavior call.
                        if (result == null || result.getValue() == null) {
                            return;
                        }
                        // A false result leaves the flag unset, so the same behavior is sent again
                        // on a later call.
                        if (result.getValue().result) {
                            preferences.edit().putBoolean(behavior, true).apply();
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new LoggingObserver());
    }
}
