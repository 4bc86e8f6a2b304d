/*
 * Sends statistics events to the MAN analytics service and keeps its user account in step with the
 * signed-in user. The constructor registers for user changes, sets the channel, initialises the
 * SDK with automatic page tracking off and starts reading the current user id. Each event becomes
 * a custom hit through onEvent. The exception is an "application_start" event sent before any
 * account report: it waits for sendEventWithUser to read the user id and report the account first.
 * Page starts and stops become "pageStart" and "pageEnd" events, with the static currentPage and
 * pageStack fields tracking the open page and the pages it pushed aside.
 */
package com.lanrera.zxbook.base.stat.ali;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.base.stat.StatListener;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AliStatistics implements StatListener, UserChangeListener {
    private static final String TAG = "AliStats";
    /**
     * Starts at 0; onUserChanged and the background reads store the latest id here, with -1
     * meaning no user.
     */
    private long userId;
    /**
     * Set once updateUserAccount has run; from then on application_start events are sent directly.
     */
    private boolean accountReported = false;

    public AliStatistics(Application application) {
        UserManager.getInstance().removeUserChangeListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        MANService service = MANServiceProvider.getService();
        String channel = ChannelUtil.getChannel(application);
        service.getMANAnalytics().setChannel(channel);
        Logger2.debug(TAG, "appChannel: " + channel);
        String appKey = "YOUR_APP_KEY";
        String appSecret = "YOUR_APP_SECRET";
        Logger2.debug(TAG, " appKey = " + appKey);
        service.getMANAnalytics().init(application, application, appKey, appSecret);
        // With automatic page tracking off, pages reach the service only through the page
        // callbacks below.
        service.getMANAnalytics().turnOffAutoPageTrack();

        // accountReported is still false in a new instance, so the user id load always starts
        // here.
        if (!accountReported) {
            loadUserId();
        }
    }

    @Override
    public void onEvent(String eventName, String page, Map<String, String> arguments) {
        // Null or empty event names are dropped with only a debug log.
        if (TextUtils.isEmpty(eventName)) {
            Logger2.debug(TAG, "onEvent: event null");
            return;
        }
        // Every event goes out at once except "application_start" while no account has been
        // reported; that one takes the asynchronous path so its hit follows the account update.
        // The page events below, with null arguments, also pass through here.
        if (accountReported || !"application_start".equals(eventName)) {
            // 自定义事件埋点
            MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(eventName);
            // 设置页面名称
            builder.setEventPage(page);
            // 设置自定义属性
            builder.setProperties(arguments);
            // 使用 tracker 对象发送自定义事件
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
        } else {
            sendEventWithUser(eventName, page, arguments);
        }
    }

    @Override
    public void onCustomEvent(String eventName, String page, Map<String, String> arguments) {
        onEvent(eventName, page, arguments);
    }

    @Override
    public void onEventWithDuration(String eventName, String page, Map<String, String> arguments, int durationInMiliseconds) {
        // A null map is replaced so the duration can be attached, while a caller's map is changed
        // in place; for example 1500 ms adds "du" = "1500" before sending.
        if (arguments == null) {
            arguments = new HashMap<>();
        }
        arguments.put("du", String.valueOf(durationInMiliseconds));
        onEvent(eventName, page, arguments);
    }

    @Override
    public void onPageStart(String page) {
        if (page == null) {
            Logger2.error(TAG, "onPageStart: page is null");
            return;
        }
        // Example: starting "A" then "B" sends pageStart A, then pageEnd A, pushes A, sends
        // pageStart B and makes B current. Stopping A later only removes it from pageStack;
        // stopping B sends pageEnd B.
        if (currentPage == null) {
            currentPage = page;
            reportPageStart(page);
        } else {
            Logger2.info(TAG, "onPageStart: auto stop page:" + currentPage);
            reportPageEnd(currentPage);
            pageStack.add(currentPage);
            reportPageStart(page);
            currentPage = page;
        }
    }

    private static String currentPage;

    @Override
    public void onPageStop(String page) {
        if (page == null) {
            Logger2.error(TAG, "onPageStop: page is null");
            return;
        }

        // A page pushed aside already had its pageEnd sent, so removing it sends nothing more;
        // remove drops only the first matching entry.
        if (pageStack.remove(page)) {
            Logger2.info(TAG, "onPageStop: page has stoped! " + page);
        } else {
            if (page.equals(currentPage)) {
                currentPage = null;
                reportPageEnd(page);
            } else {
                // A page that is neither current nor pushed aside is only logged.
                Logger2.error(TAG, "onPageStop: page only stop!");
            }
        }
    }

    private void reportPageStart(String page) {
        onEvent("pageStart", page, null);
    }

    private void reportPageEnd(String page) {
        onEvent("pageEnd", page, null);
    }

    private static LinkedList<String> pageStack = new LinkedList<>();

    @Override
    public void onPageAppear(Context context) {
        // Contexts that are not Activities are ignored, since the page helper takes an Activity.
        if (context instanceof Activity) {
            MANServiceProvider.getService().getMANPageHitHelper().pageAppear((Activity) context);
        }
    }

    @Override
    public void onPageDisappear(Context context) {
        if (context instanceof Activity) {
            MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear((Activity) context);
        }
    }

    @Override
    public void onUserChanged(@Nullable User user) {
        // No user maps to -1, so signing out also counts as a change and is reported.
        long uid = toUserId(user);
        if (userId != uid) {
            userId = uid;
            updateUserAccount();
        }
    }

    private long toUserId(User user) {
        if (user == null) return -1;
        return user.id;
    }

    private void sendEventWithUser(final String eventName, final String page, final Map<String, String> arguments) {
        // Single.just only starts the chain: the user id is read on the io scheduler and handled
        // on the main thread. On error the event is only logged, never sent.
        Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Long>() {
            @Override
            public Long apply(Boolean aBoolean) throws Exception {
                return UserManager.getInstance().getCurrentUserId();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe( new Consumer<Long>() {
            @Override
            public void accept(Long uid) throws Exception {
                // The boxed uid is unboxed for the comparison; the account is updated only when
                // the id changed, and the hit is sent either way.
                if (AliStatistics.this.userId != uid) {
                    AliStatistics.this.userId = uid;
                    updateUserAccount();
                }
                MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(eventName);
                builder.setEventPage(page);
                builder.setProperties(arguments);
                MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.debug(TAG, "accept: " + throwable);
            }
        });
    }

    private void loadUserId() {
        Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Long>() {
            @Override
            public Long apply(Boolean aBoolean) throws Exception {
                return UserManager.getInstance().getCurrentUserId();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe( new Consumer<Long>() {
            @Override
            public void accept(Long uid) throws Exception {
                if (AliStatistics.this.userId != uid) {
                    AliStatistics.this.userId = uid;
                    updateUserAccount();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.debug(TAG, "accept: " + throwable);
            }
        });
    }

    private void updateUserAccount() {
        MANService service = MANServiceProvider.getService();
        String udid = getUdid();
        Logger2.debug(TAG, "updateUserAccount: uid = " + userId + " udid = " + udid);
        // Set before the call so later application_start events skip the asynchronous path.
        accountReported = true;
        service.getMANAnalytics().updateUserAccount(udid, String.valueOf(userId));
    }

    /**
     * Prefers the guest device id and falls back to the device identifier from the app context
     * when it is null or empty.
     */
    private String getUdid() {
        String guestDeviceId = DeviceUtils.getGuestDeviceId();
        if (!TextUtils.isEmpty(guestDeviceId)) {
            return guestDeviceId;
        }
        return DeviceUtils.getIdentifier(AppHelper.getContext());
    }
}
