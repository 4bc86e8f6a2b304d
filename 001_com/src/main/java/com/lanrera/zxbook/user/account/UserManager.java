/*
 * Keeps the app's signed-in user and runs login, logout, token refresh, VIP status and profile
 * caching around it. The current user lives in a SecureUserStore, and several reads and writes are
 * synchronized on this singleton so that worker threads see one stored user. The login paths
 * authorize through AuthManager, turn the result into an AuthEntity, record the grant type and
 * then call completeLogin. completeLogin loads the profile, replaces the stored user, starts
 * record syncing, refreshes the cached UserInfo and posts the change to listeners on the main
 * thread. autoLogin chooses between a channel login and guest login, and handleAutoLoginError
 * decides whether a network reconnect should retry it.
 */
package com.lanrera.zxbook.user.account;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;

import com.lanrera.android.auth.AuthException;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.network.NetworkMonitor.NetworkListener;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.LoginHandler.LoginResult;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.CryptoUtil;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.utils.device.FlymeUtils;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Prefix for per-user VIP end-time preferences; the user id is appended, so user 42 uses the
     * key "VIP_END_42".
     */
    private static final String VIP_END_TIME_KEY = "VIP_END_";
    private static final String USER_GRANT_KEY = "user_grant_type";
    /**
     * Flag in the "auto_login" preferences, set after an AuthException in autoLogin. Once it is
     * true, autoLogin on those channels goes straight to guest login; nothing in this class clears
     * it.
     */
    private static final String AUTO_LOGIN_ERROR_KEY = "flyme_auto_login_error";

    /**
     * Created eagerly when the class loads, so the store, API service, main-thread Handler and
     * LoginHandler exist before any caller reaches getInstance.
     */
    private static final UserManager sharedInstance = new UserManager();

    public static UserManager getInstance() {
        return sharedInstance;
    }

    private Set<UserChangeListener> userChangeListeners = new HashSet<>();

    /**
     * Registered only by handleAutoLoginError after a failure that is not a LoginException. On
     * reconnect it runs auto-login again, and retryAutoLogin unregisters it once a run ends signed in.
     */
    private NetworkListener networkChangeListener = new NetworkListener() {
        @Override
        public void onNetworkChanged() {
            if (NetworkMonitor.getInstance().isConnected()) {
                retryAutoLogin();
            }
        }
    };

    /**
     * Keyed by user id. Successful fetches replace entries from the main thread; access to the
     * array is guarded by the UserInfo class lock.
     */
    private LongSparseArray<UserInfo> userInfoCache = new LongSparseArray<>();

    private UserStore userStore;
    private UserService userService;
    //登录授权方式名称
    private volatile String loginType;

    private Handler mainHandler;
    private LoginHandler loginHelper;

    private UserManager() {
        userStore = new SecureUserStore();
        userService = ApiClient.getInstance().getService(UserService.class);
        // Bound to the main looper, so notifyUserChanged can be called from any worker thread and
        // still deliver on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        loginHelper = new LoginHandler();
    }

    public String getLoginType() {
        return loginType;
    }

    public LoginHandler getLoginHandler() {
        return loginHelper;
    }

    /**
     * Blocks the calling thread until LoginHandler's LOGIN flow returns. loginAndGetUserId and
     * loginForAction call it inside a map that runs on the io thread.
     */
    public LoginResult login(Context context) throws Exception {
        return loginHelper.awaitLogin(context, LoginMode.LOGIN);
    }

    /**
     * Exchanges a third-party token for an AuthEntity through validateToken, returning getValue
     * without an isSuccess check; loginByType replaces a null entity with an empty one. It is
     * synchronized on the same monitor as loginByType, which calls it reentrantly.
     */
    public synchronized AuthEntity requestAuthEntity(AuthType authType, String authToken) {
        return ApiClient.getInstance()
                .getService(AuthService.class)
                .validateToken(Config.FUSER_HOST.getValue(),
                        authType.getGrantType(),
                        "YOUR_CLIENT_ID",
                        authToken)
                .getValue();
    }

    /**
     * Reloads the profile with this user's access token and copies back only grantTypes. On any
     * failure it logs and keeps the old grantTypes; either way the given object is saved as the
     * current user and returned.
     */
    @WorkerThread
    public User refreshGrantTypes(User userInfo) {
        try {
            User regetUser = userService.loadUserInfo(Config.FUSER_HOST.getValue(), userInfo.accessToken).getValue();
            userInfo.grantTypes = regetUser.grantTypes;
        } catch (Exception e) {
            Logger2.error(TAG, "updateGrantTypes: ", e);
        }
        getInstance().saveUser(userInfo);
        return userInfo;
    }

    @WorkerThread
    public User completeLogin(@NonNull AuthEntity entity, boolean checkMigration) throws LoginException {
        // Blocking profile load with the new token; an exception here escapes before anything
        // stored has changed.
        User userInfo = userService.loadUserInfo(Config.FUSER_HOST.getValue(), entity.accessToken).getValue();
        userInfo.accessToken = entity.accessToken;
        // The fallback to the current user's refresh token must run before logout below deletes
        // the stored user, since getCurrentUser would then return null.
        if (entity.refreshToken != null) {
            userInfo.refreshToken = entity.refreshToken;
        } else if (getCurrentUser() != null) {
            userInfo.refreshToken = getCurrentUser().refreshToken;
        }
        // The migration check throws before logout, so a refused migration leaves the previous
        // user signed in.
        if (checkMigration && !MigrationManager.getInstance().canMigrate(userInfo.id, userInfo.accessToken)) {
            throw new LoginException("migration failure");
        }
        //退出当前登录用户
        logout();
        //更新当前登录用户信息
        getInstance().saveUser(userInfo);
        //同步阅读记录
        ReadingRecordManager.getInstance().syncRecord(userInfo.id);
        //同步书签
        BookmarkManager.getInstance().syncRecords(userInfo.id);
        //同步阅读笔记
        BookNoteManager.getInstance().syncRecords(userInfo.id);
        //将书架记录标记为当前用户所有
        BookShelfManager.getInstance().assignRecordsToUserAsync(userInfo.id);
        // force=true skips the needUpdate check, so the UserInfo for the new id is always
        // requested; the request runs asynchronously.
        fetchUserInfo(userInfo.id, true);
        // If a user was stored, logout has already posted null, so listeners on the main thread
        // see null first and then the new user.
        notifyUserChanged(userInfo);
        return userInfo;
    }

    /**
     * Replaces the stored user without logout, so listeners receive only the new user and not a
     * preceding null.
     */
    public void setCurrentUser(User user) {
        getInstance().saveUser(user);
        notifyUserChanged(user);
    }

    /**
     * The user is captured and delivered later on the main thread; null means signed out.
     */
    private void notifyUserChanged(final User user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.logDebug("onUserChanged: " + user);
                for (UserChangeListener listener : userChangeListeners) {
                    listener.onUserChanged(user);
                }
            }
        });
    }

    @MainThread
    public void addUserChangeListener(@NonNull UserChangeListener listener) {
        userChangeListeners.add(listener);
    }

    @MainThread
    public void removeUserChangeListener(@NonNull UserChangeListener listener) {
        userChangeListeners.remove(listener);
    }

    /**
     * Notifies listeners only when a stored user existed. It shares a monitor with getCurrentUser,
     * saveUser and refreshToken.
     */
    @WorkerThread
    public synchronized void logout() {
        User user = userStore.load();
        if (user != null) {
            userStore.delete(user);
            notifyUserChanged(null);
        } else {
            Logger2.logWarn("user is null");
        }
    }

    @Nullable
    @WorkerThread
    public synchronized User getCurrentUser() {
        return userStore.load();
    }

    /**
     * Reached through getInstance() in refreshGrantTypes, completeLogin and setCurrentUser, which
     * is this same singleton.
     */
    @Nullable
    @WorkerThread
    private synchronized void saveUser(User user) {
        userStore.save(user);
    }

    /**
     * Synchronized, so concurrent refreshes run one at a time. Only accessToken is replaced and
     * saved; the stored refresh token stays the same. It returns false when there is no user or
     * AuthManager returns null.
     */
    @WorkerThread
    public synchronized boolean refreshToken() {
        User user = getCurrentUser();
        if (user == null) {
            Logger2.debug(TAG, "user=null");
            return false;
        } else {
            Logger2.debug(TAG, "refreshToken");
            AuthEntity authEntity = AuthManager.getInstance().refreshAuthToken(user.refreshToken);
            if (authEntity != null) {
                user.accessToken = authEntity.accessToken;
                userStore.save(user);
                return true;
            }
            return false;
        }
    }

    /**
     * Not synchronized; -1 marks "no user", the same sentinel isLoggedIn and checkVipStatus test
     * for.
     */
    @WorkerThread
    public long getCurrentUserId() {
        User user = userStore.load();
        return user != null ? user.id : -1;
    }

    /**
     * Returns an empty string, not null, when no user is stored.
     */
    @WorkerThread
    public String getAccessToken() {
        User user = userStore.load();
        return user != null ? user.accessToken : "";
    }

    @WorkerThread
    public boolean isLoggedIn() {
        User user = getCurrentUser();
        // A stored user whose id is -1 also counts as signed out.
        return user != null && (user.id != -1);
    }

    public Observable<Boolean> isLoggedInAsync() {
        // Emits a single value, computed on the io scheduler because the store read is marked
        // @WorkerThread.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return UserManager.getInstance().isLoggedIn();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * If no user is signed in, login blocks on the io thread and the id is read afterwards; it is
     * -1 when login returns without a user being stored. Exceptions from login reach the
     * subscriber's error path.
     */
    public Observable<Long> loginAndGetUserId(final Context context) {
        return isLoggedInAsync().map(new Function<Boolean, Long>() {
            @Override
            public Long apply(Boolean loggedIn) throws Exception {
                if (!loggedIn) {
                    login(context);
                }
                return getInstance().getCurrentUserId();
            }
        }).compose(new LoadingTransformer(new LoadingTransformer.DialogProvider() {
            @Override
            public LoadingTransformer.LoadingCallback getDialog() {
                return new LoadingDialog(context, AppHelper.getContext().getResources().getString(R.string.loading_to_login));
            }
        }));
    }

    /**
     * The emitted value means "signed in just now". If already logged in, the runnable runs on the
     * io thread and false is emitted. Otherwise login runs, the runnable is not run, and the
     * emitted value is whether a user is now signed in.
     */
    public Observable<Boolean> loginForAction(final Activity activity, final Runnable runnable) {
        return isLoggedInAsync().map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean loggedIn) throws Exception {
                if (!loggedIn) {
                    login(activity);
                    return getInstance().isLoggedIn();
                } else {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return false;
            }
        }).compose(new LoadingTransformer(new LoadingTransformer.DialogProvider() {
            @Override
            public LoadingTransformer.LoadingCallback getDialog() {
                return new LoadingDialog(activity, AppHelper.getContext().getResources().getString(R.string.loading_to_login));
            }
        }));
    }

    @WorkerThread
    public synchronized User loginWith(@NonNull AuthType type) throws Exception {
        long userId = getInstance().getCurrentUserId();
        boolean isGuest = GuestManager.getInstance().hasSavedGuest(userId);
        String resultStr = AuthManager.getInstance().authorize(type);
        AuthEntity entity;
        if (type == AuthType.PHONE) {
            entity = JsonUtil.fromJson(resultStr, AuthEntity.class);
        } else {
            // Non-PHONE types use switchLogin, which receives the guest flag and the current
            // access token; a response that is not a success aborts with a LoginException carrying
            // the server message.
            HttpResultBean<AuthEntity> resp = ApiClient.getInstance().getService(AuthService.class)
                    .switchLogin(Config.FUSER_HOST.getValue(), type.getGrantType(), "YOUR_CLIENT_ID", resultStr, isGuest, getInstance().getAccessToken());
            if (!resp.isSuccess()) {
                throw new LoginException(resp.getMessage());
            }
            entity = resp.getValue();
        }
        // Guest bind example: saved guest 1001 authorizes with WX. If the server answers userId
        // 1001, the guest record is cleared and the award may fire; if it answers 2002, the guest
        // record is kept. A null entity becomes an empty AuthEntity and still goes on to
        // completeLogin.
        if (null == entity) {
            entity = new AuthEntity("");
        } else if (entity.userId == userId && isGuest) {
            //绑定成功之后清除本地值，防止重复调用绑定接口
            GuestManager.getInstance().clearGuest(userId);
            //如果存在奖励积分，则触发一次绑定奖励积分
            if (GuestManager.getInstance().getAwardCredits(type) > 0) {
                // The award call's result is ignored, so it cannot block the login.
                awardGuestBind(type);
            }
        }

        //记录登陆的授权方式
        saveGrantType(type);

        //判断是否迁移
        boolean checkMigration = type.equals(AuthType.MZ);
        // Only AuthType.MZ logins are checked for migration.
        return completeLogin(entity, checkMigration);
    }

    /**
     * 游客绑定成功发送用户类型接口
     *
     * @param type 绑定的渠道
     */
    @WorkerThread
    public Boolean awardGuestBind(AuthType type) {
        // Every exception is logged and mapped to false, so the award call never throws into
        // loginWith.
        try {
            ApiClient client = ApiClient.getInstance();
            HttpResultBean<Boolean> boolHttpResultBean = client.getService(AuthService.class).guestBindAward(type.getBindUserType());
            if (!boolHttpResultBean.isSuccess()) {
                return false;
            }
            return boolHttpResultBean.getValue();
        } catch (Exception e) {
            Logger2.debug(TAG, "guestAward: " + e);
            return false;
        }
    }

    /**
     * Unlike loginWith, this path does no guest binding and uses validateToken through
     * requestAuthEntity; autoLogin uses it with AuthType.MZ.
     */
    @WorkerThread
    public synchronized User loginByType(@NonNull AuthType authType) throws Exception {
        loginType = authType.name();
        String resultStr = AuthManager.getInstance().authorize(authType);
        AuthEntity entity;
        if (authType == AuthType.PHONE) {
            entity = JsonUtil.fromJson(resultStr, AuthEntity.class);
        } else {
            entity = requestAuthEntity(authType, resultStr);
        }

        if (null == entity) {
            entity = new AuthEntity("");
        }

        //记录登陆的授权方式
        saveGrantType(authType);
        //判断是否迁移
        boolean checkMigration = authType.equals(AuthType.MZ);
        Logger2.debug(TAG, "authEntity = " + entity);
        return completeLogin(entity, checkMigration);
    }

    @WorkerThread
    public String getFlymeUid() {
        // Per-user cache keyed by the current id as a decimal string, so with no user the key is
        // "-1".
        SharedPreferences sharedPreferences = AppHelper.getContext().getSharedPreferences("id_map", Context.MODE_PRIVATE);
        String key = Long.toString(getCurrentUserId());
        String flymeUid = sharedPreferences.getString(key, null);
        // On a miss, the server value is URL-safe Base64 decoded, decrypted with CryptoUtil using
        // a fixed key, and turned into a String with the platform default charset. Only a
        // non-empty result is cached. If the fetch fails and nothing is cached, the method returns
        // null.
        if (TextUtils.isEmpty(flymeUid)) {
            HttpResultBean<FlymeInfo> mappingResult = null;
            try {
                mappingResult = ApiClient.getInstance().getService(UserService.class).getFlymeInfo();
                Logger2.info(TAG, "getFlymeUid: " + mappingResult.getValue().flymeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mappingResult != null && mappingResult.getValue() != null) {
                byte[] bytes = Base64.decode(mappingResult.getValue().flymeId, Base64.URL_SAFE);
                String keyString = "YOUR_KEY_BASE64";
                byte[] cryptoKey = Base64.decode(keyString, Base64.DEFAULT);
                byte[] decrypt = CryptoUtil.decrypt(bytes, cryptoKey);
                flymeUid = new String(decrypt);
            }
            if (!TextUtils.isEmpty(flymeUid)) {
                sharedPreferences.edit().putString(key, flymeUid).apply();
            }
            Logger2.info(TAG, "getFlymeUid: server: " + flymeUid);
        } else {
            Logger2.info(TAG, "getFlymeUid:  cache: " + flymeUid);
        }
        return flymeUid;
    }

    @Nullable
    public VipBeanResult receiveFreeVip() {
        HttpResultBean<VipBeanResult> resp;
        try {
            resp = ApiClient.getInstance().getService(VipService.class).receiveFreeStatus(FlymeUtils.getDeviceModel());
        } catch (Exception e) {
            return null;
        }
        if (resp != null && resp.getValue() != null) {
            if (resp.getValue().result) {
                if (resp.getValue().data != null) {
                    VipBean data = resp.getValue().data;
                    PreferenceUtil.putLong(VIP_END_TIME_KEY + data.userId, data.endTime);
                } else {
                    User currentUser = getCurrentUser();
                    if (currentUser != null) {
                        PreferenceUtil.remove(VIP_END_TIME_KEY + currentUser.id);
                    }
                }
            }
            return resp.getValue();
        } else {
            return null;
        }
    }

    /**
     * Example with forceFetch false: a cached end time of 5000 and a server time of 4000 returns
     * true, while a server time of 6000 returns false, with no request in either case. A cached
     * value of 0 or less falls through to the fetch.
     */
    public boolean checkVipStatus(boolean forceFetch, long userId) {
        if (userId == -1) {
            return false;
        }
        String vipKey = VIP_END_TIME_KEY + userId;
        if (!forceFetch) {
            long endTime = PreferenceUtil.getLong(vipKey);
            if (endTime > 0) {
                //VIP还没过期
                return endTime > ServerTimeUtil.getServerTime();
            }
        }
        HttpResultBean<VipBean> status;
        try {
            // getFreeStatus identifies the user through the requires_user header; userId here only
            // selects the cache key.
            status = ApiClient.getInstance().getService(VipService.class).getFreeStatus();
        } catch (Exception e) {
            Logger2.info(TAG, "getFreeStatus: ", e);
            return false;
        }
        // Any non-null value stores its endTime and returns true without comparing it to server
        // time. A null value clears the key, and an exception returns false with the cache left as
        // it was.
        if (status != null && status.getValue() != null) {
            PreferenceUtil.putLong(vipKey, status.getValue().endTime);
            return true;
        } else {
            PreferenceUtil.remove(vipKey);
            return false;
        }
    }

    /**
     * Runs LoginHandler's SWITCH_ACCOUNT flow on the io scheduler, so the blocking awaitLogin
     * never runs on the subscriber's thread.
     */
    public Observable<LoginResult> switchAccountLogin(final Activity activity) {
        return Observable
                .fromCallable(new Callable<LoginResult>() {
                    @Override
                    public LoginResult call() throws Exception {
                        return loginHelper.awaitLogin(activity, LoginMode.SWITCH_ACCOUNT);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer(new LoadingTransformer.DialogProvider() {
                    @Override
                    public LoadingTransformer.LoadingCallback getDialog() {
                        return new LoadingDialog(activity, AppHelper.getContext().getResources().getString(R.string.loading_to_login));
                    }
                }));
    }

    @NonNull
    public List<AuthType> getLoginTypes() {
        // PHONE is always first. Example: on a Huawei-channel build the list is PHONE, HW; on a
        // build that is neither Huawei, Meizu nor SDK, it is PHONE, then MZ or WX depending on
        // ChannelUtil.isMeizuZg.
        List<AuthType> types = new ArrayList<>();
        types.add(AuthType.PHONE);
        if (BuildFlags.isHuaweiChannel) {
            types.add(AuthType.HW);
        } else if (BuildFlags.isMeizuChannel || BuildFlags.isSdkChannel) {
            types.add(AuthType.WX);
            types.add(AuthType.MZ);
        } else {
            if (ChannelUtil.isMeizuZg()) {
                types.add(AuthType.MZ);
            } else {
                types.add(AuthType.WX);
            }
        }
        return types;
    }

    @NonNull
    public List<AuthType> getSwitchLoginTypes() {
        // Differs from getLoginTypes in two places. On Huawei channels, HW is left out when the
        // saved grant type already matches it. In the final branch, isMeizuZg offers both WX and
        // MZ instead of MZ alone.
        List<AuthType> types = new ArrayList<>();
        types.add(AuthType.PHONE);
        if (BuildFlags.isHuaweiChannel) {
            if (!TextUtils.equals(AuthType.HW.getGrantType(), getSavedGrantType())) {
                types.add(AuthType.HW);
            }
        } else if (BuildFlags.isMeizuChannel || BuildFlags.isSdkChannel) {
            types.add(AuthType.WX);
            types.add(AuthType.MZ);
        } else {
            if (ChannelUtil.isMeizuZg()) {
                types.add(AuthType.WX);
                types.add(AuthType.MZ);
            } else {
                types.add(AuthType.WX);
            }
        }
        return types;
    }

    /**
     * 保存登陆的授权方式
     */
    private void saveGrantType(AuthType authType) {
        // One shared key, not per user. The login methods call this before completeLogin, so the
        // type is recorded even if migration or the profile load then fails; null stores an empty
        // string.
        PreferenceUtil.putString(USER_GRANT_KEY, authType == null ? "" : authType.getGrantType());
    }

    /**
     * 获取保存的grantType
     *
     * @return grantType
     */
    private String getSavedGrantType() {
        return PreferenceUtil.getString(USER_GRANT_KEY);
    }

    @WorkerThread
    public void autoLogin() {
        try {
            // Any stored user with a valid id ends the method early, so a retry after a successful
            // login does nothing.
            if (isLoggedIn()) {
                //已登录不需要再次自动登陆
                return;
            }

            if (BuildFlags.isMeizuChannel || BuildFlags.isSdkChannel) {
                SharedPreferences sp = AppHelper.getContext().getSharedPreferences("auto_login", Context.MODE_PRIVATE);
                // Falls back to guest login when the device lists no matching account or a
                // previous AuthException set the flag.
                if (!hasMeizuAccount() || sp.getBoolean(AUTO_LOGIN_ERROR_KEY, false)) {
                    GuestManager.getInstance().guestLogin();
                } else {
                    try {
                        User user = loginByType(AuthType.MZ);
                        if (user != null && user.id != -1) {
                            StatsUtils.reportFlymeLogin();
                        }
                    } catch (AuthException e) {
                        sp.edit().putBoolean(AUTO_LOGIN_ERROR_KEY, true).apply();
                        StatsUtils.reportFlymeAuthError(e);
                        //发生授权异常，转为游客自动登陆
                        GuestManager.getInstance().guestLogin();
                    }
                }
            } else {
                GuestManager.getInstance().guestLogin();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "autoLogin exception : " + e.toString());
            StatsUtils.reportAutoLoginError(e);
            // Passes the exception on so its type decides whether a reconnect retries.
            handleAutoLoginError(e);
        }
    }

    private void handleAutoLoginError(Throwable e) {
        // Subscribing on the main thread keeps listener registration with NetworkMonitor on the
        // main thread. A LoginException stops further retries; any other failure waits for
        // connectivity.
        Observable.just(e)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.debug(TAG, "handleAutoLoginException: ", e);
                        if (e instanceof LoginException) {
                            NetworkMonitor.getInstance().removeListener(networkChangeListener);
                            Logger2.debug(TAG, "removeNetworkChangeListener");
                        } else {
                            //注册网络变化监听器，登陆失败是因为网络异常，收到网络可用通知重新登陆
                            NetworkMonitor.getInstance().addListener(networkChangeListener);
                            Logger2.debug(TAG, "addNetworkChangeListener");
                        }
                    }
                }).subscribe();

    }

    /**
     * autoLogin catches its own exceptions, so onError is rare. onNext unregisters the reconnect
     * listener after an attempt that ends signed in.
     */
    private void retryAutoLogin() {
        Observable.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                Logger2.debug(TAG, "retryAutoLogin");
                autoLogin();
                // autoLogin returns nothing and swallows its own errors, so the outcome is read
                // back from the store.
                return isLoggedIn();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        removeNetworkListener(aBoolean);
                    }

                    private void removeNetworkListener(Boolean aBoolean) {
                        if (!aBoolean) {
                            return;
                        }
                        NetworkMonitor.getInstance().removeListener(networkChangeListener);
                        Logger2.debug(TAG, "removeNetworkChangeListener");
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleAutoLoginError(e);
                    }
                });
    }


    /**
     * 检查本机是否有魅族账号
     *
     * @return 是否有魅族账号
     */
    private boolean hasMeizuAccount() {
        // Only whether an account of this type exists matters; the first entry is picked but not
        // used further.
        AccountManager manager = AccountManager.get(AppHelper.getContext());
        Account account = null;
        Account[] accounts = manager.getAccountsByType("com.meizu.account");
        if (accounts.length > 0) {
            Logger2.debug(TAG, "accounts.length = " + accounts.length);
            account = accounts[0];
        }
        return account != null;
    }

    @NonNull
    public UserInfo getUserInfo(long userId) {
        // Never returns null: an unknown id gets an empty UserInfo stored as a placeholder. A
        // later successful fetch replaces that object rather than updating it, so holders of the
        // old instance do not see the new data.
        synchronized (UserInfo.class) {
            UserInfo userInfo = userInfoCache.get(userId);
            if (userInfo == null) {
                userInfo = new UserInfo();
                userInfoCache.put(userId, userInfo);
            }
            return userInfo;
        }
    }

    public void refreshUserInfo(long userId) {
        // Unlike completeLogin's call, this respects needUpdate and may make no request at all.
        fetchUserInfo(userId, false);
    }

    private void fetchUserInfo(final long userId, boolean force) {
        final UserInfo userInfo = getUserInfo(userId);
        if (!userInfo.needUpdate() && !force) {
            return;
        }
        // The cached entry is stamped before the request is sent.
        userInfo.setUpdateTime(ServerTimeUtil.getServerTime());
        Observable.fromCallable(new Callable<UserInfo>() {
            @Override
            public UserInfo call() throws Exception {
                // getUserInfo takes no id; the requires_user header selects the signed-in user,
                // yet the result is stored under the userId passed in.
                HttpResultBean<UserInfo> httpResultBean = userService.getUserInfo();
                if (!httpResultBean.isSuccess()) {
                    throw new Exception(httpResultBean.getMessage());
                }
                return httpResultBean.getValue();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        onUserInfoLoaded(userInfo);
                    }

                    private void onUserInfoLoaded(UserInfo newInfo) {
                        Logger2.debug(TAG, "updateUserInfo success: userInfo = " + newInfo);
                        newInfo.setUpdateTime(ServerTimeUtil.getServerTime());
                        synchronized (UserInfo.class) {
                            userInfoCache.put(userId, newInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error(TAG, "updateUserInfo error", e);
                        // Marks whatever entry is cached for the id, creating a placeholder if the
                        // entry is gone.
                        getUserInfo(userId).setError(true);
                    }
                });
    }

    @Nullable
    public WithdrawalInfo getWithdrawalInfo() {
        // Returns null for a failed response or any exception, which is only printed.
        try {
            HttpResultBean<WithdrawalInfo> resp = ApiClient.getInstance()
                    .getService(UserService.class).getWithDrawalInfo();
            if (resp != null && resp.isSuccess()) {
                return resp.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Constant true, so checks against it never turn anything off.
     */
    public boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Inner class filled from the /user/balance/get response; both amount fields are
     * package-private.
     */
    @ServiceBean
    public class WithdrawalInfo {
        int amount;
        int withdrawal_amount;
    }
}
