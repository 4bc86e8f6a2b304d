/*
 * Keeps the user's daily sign-in status: refresh fetches it on an IO thread, then on the main
 * thread stores the link url, the refresh time and the info as JSON in preferences and passes the
 * info to every listener. The manager registers itself with the user manager when built, so a
 * login or user switch triggers refresh and a null user notifies listeners with null.
 * shouldRefresh compares the stored refresh time with today so callers can fetch at most once a
 * day. A separate set of visibility listeners only relays a flag and keeps no state.
 */
package com.lanrera.zxbook.user.signin;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.util.HashSet;
import java.util.Set;

public class SigninManager implements UserChangeListener {
    private String tag = SigninManager.class.getSimpleName();

    /**
     * Built when the class loads, so its constructor registers with the user manager on first
     * access.
     */
    private static final SigninManager instance = new SigninManager();
    /**
     * A HashSet, so a listener added twice is called once; it is not synchronized, which is why
     * its methods are marked for the main thread.
     */
    private Set<SigninListener> listeners = new HashSet<>();
    /**
     * Preference keys; renaming one loses the value already stored under the old key.
     */
    private String refreshTimeKey = "signin_refresh_last_time";
    private String urlKey = "signin_url";
    private String signInInfoKey = "sign_in_info";

    private SigninManager() {
        UserManager.getInstance().addUserChangeListener(this);
    }

    public static SigninManager getInstance() {
        return instance;
    }

    public void refresh() {
        Logger2.debug(tag, "refresh");
        // The true value only starts the chain and is ignored; the one-element array lets a null
        // result pass through map, since RxJava 2 rejects null emissions.
        Single.just(true)
                .map(new Function<Boolean, SigninInfo[]>() {
                    @Override
                    public SigninInfo[] apply(Boolean isLogin) throws Exception {
                        return new SigninInfo[]{fetchSigninStatus()};
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<SigninInfo[]>() {
                    @Override
                    public void accept(SigninInfo[] result) throws Exception {
                        SigninInfo signinInfo = result[0];
                        // A failed fetch leaves the stored url, time and info untouched and
                        // notifies no one.
                        if (signinInfo == null) {
                            return;
                        }
                        if (signinInfo.linkInfo != null) {
                            saveUrl(signinInfo.linkInfo.url, signinInfo.linkInfo.enableRefresh);
                        }
                        // Saving the time before notifying means a listener that calls
                        // shouldRefresh already sees false for today.
                        saveRefreshTime();
                        saveSignInInfo(signinInfo);
                        notifyListeners(signinInfo);
                    }
                })
                .subscribe(new LoggingSingleObserver());
    }

    /**
     * Null is ignored, so a stored value is never wiped by this method.
     */
    public void saveSignInInfo(SigninInfo info) {
        if (info == null) {
            return;
        }
        String signinString = JsonUtil.toJson(info);
        Logger2.debug(tag, "saveSignInInfo : " + signinString);
        PreferenceUtil.putString(signInInfoKey, signinString);
    }

    @Nullable
    public SigninInfo getSignInInfo() {
        // Returns null when nothing has been stored yet or the stored string is empty.
        String signinString = PreferenceUtil.getString(signInInfoKey);
        Logger2.debug(tag, "getSignInInfo : " + signinString);
        SigninInfo info = null;
        if (!TextUtils.isEmpty(signinString)) {
            info = JsonUtil.fromJson(signinString, SigninInfo.class);
            Logger2.debug(tag, "getSignInInfo toString : " + info.toString());
        }
        return info;
    }

    @WorkerThread
    private SigninInfo fetchSigninStatus() {
        // The service method returns its result directly, so this call blocks and must stay off
        // the main thread.
        SigninApiService service = ApiClient.getInstance().getService(SigninApiService.class);
        HttpResultBean<SigninInfo> result = service.getSigninStatus();
        // Any unsuccessful result becomes null, which refresh treats as nothing to save.
        if (result.isSuccess()) {
            return result.getValue();
        }
        return null;
    }

    @MainThread
    private void notifyListeners(SigninInfo info) {
        // Iterates the live set, so a listener must not add or remove listeners from inside its
        // callback.
        for (SigninListener listener : listeners) {
            listener.onSigninInfoChanged(info);
        }
    }

    @MainThread
    public void addListener(@NonNull SigninListener listener) {
        listeners.add(listener);
    }

    @MainThread
    public void removeListener(@NonNull SigninListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onUserChanged(User user) {
        // On logout listeners get null at once without a network call; the stored info stays in
        // preferences.
        if (user == null) {
            notifyListeners(null);
        } else {
            refresh();
        }
    }

    public void saveRefreshTime() {
        PreferenceUtil.putLong(refreshTimeKey, ServerTimeUtil.getServerTime());
    }

    public void saveUrl(String url, boolean enableRefresh) {
        PreferenceUtil.putString(urlKey, url);
    }

    public String getUrl() {
        return PreferenceUtil.getString(urlKey);
    }

    /**
     * Example: last refresh stored yesterday at 23:00, now today at 08:00, so isSameDay is false
     * and this returns true.
     */
    public boolean shouldRefresh() {
        long lastRefresh = PreferenceUtil.getLong(refreshTimeKey);
        long currentTime = TimeUtil.getCurrentTime();
        // A stored value of -1 means no refresh is recorded yet; otherwise refresh once a day.
        if (lastRefresh == -1) {
            return true;
        }
        return !TimeUtil.isSameDay(currentTime, lastRefresh);
    }

    private Set<VisibilityListener> visibilityListeners = new HashSet<>();

    @MainThread
    public void addVisibilityListener(VisibilityListener visibilityListener) {
        visibilityListeners.add(visibilityListener);
    }

    @MainThread
    public void removeVisibilityListener(VisibilityListener visibilityListener) {
        visibilityListeners.remove(visibilityListener);
    }

    /**
     * Nothing is remembered, so a listener added after this call does not learn the last value.
     */
    @MainThread
    public void notifyVisibility(boolean visible) {
        for (VisibilityListener visibilityListener : visibilityListeners) {
            visibilityListener.visible(visible);
        }
    }

    public interface VisibilityListener{
        void visible(boolean visible);
    }
}
