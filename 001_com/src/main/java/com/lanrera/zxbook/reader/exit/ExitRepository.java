/*
 * Static network helpers for the exit popups. Each makes a blocking call through the ReaderExitApi
 * service, except markSpecialUser, which runs on the io scheduler. The two window fetchers never
 * return null: they substitute an empty DialogBean when the server sends no value, and they stamp
 * hasRecharged true for the book window and false for the new-user gift window. checkRedeemUser
 * also reports its answer as a statistics event.
 */
package com.lanrera.zxbook.reader.exit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.LoggingObserver;

import java.util.Collections;
import java.util.concurrent.Callable;

public class ExitRepository {

    /**
     * 获取图书退出弹窗数据
     */
    public static DialogBean getBookExitWindow(long bookId) {
        HttpResultBean<DialogBean> result = ApiClient.getInstance().getService(ReaderExitApi.class).hasBookExitWindow(bookId);
        DialogBean data = result.getValue();
        // With no value from the server, a fresh empty DialogBean is returned, so the flag set
        // on the next line is written onto that new instance only.
        data = data == null ? new DialogBean() : data;
        data.hasRecharged = true;
        return data;
    }

    /**
     * 获取新用户赠送弹窗
     */
    public static DialogBean getNewUserGiftWindow() {
        HttpResultBean<DialogBean> result = ApiClient.getInstance().getService(ReaderExitApi.class).getNewUserGiftWindow();
        DialogBean data = result.getValue();
        data = data == null ? new DialogBean() : data;
        data.hasRecharged = false;
        return data;
    }

    /**
     * 检查是否为兑换用户并上报统计
     */
    public static Boolean checkRedeemUser() {
        final HttpResultBean<Boolean> result = ApiClient.getInstance().getService(ReaderExitApi.class).check();
        // A missing response or a missing value counts as not a redeem user, so this yields false
        // rather than null.
        boolean redeem = result != null && result.getValue() != null && result.getValue();
        StatsUtils.onEvent("redeem_user_check", "reader", Collections.singletonMap("redeem", String.valueOf(redeem)));
        return redeem;
    }

    /**
     * 异步将当前用户标记为特殊用户
     */
    public static void markSpecialUser() {
        // Fire-and-forget: the caller gets no result, and the outcome goes only to
        // LoggingObserver.
        Observable.fromCallable((Callable<Boolean>) () -> {
            final HttpResultBean<Boolean> result = ApiClient.getInstance().getService(ReaderExitApi.class).mark();
            return result == null ? null : result.getValue();
        }).subscribeOn(Schedulers.io()).subscribe(new LoggingObserver());
    }

    /**
     * Must run off the main thread because the request blocks. Any exception from the call yields
     * 0, not the cached total. Otherwise the result is the cached credit total plus the gift: a
     * cached 100 and a 50-credit gift give 150. With no gift value the result is just the cached
     * total. The sum is computed locally and is not written back to the cache here.
     */
    @Nullable
    @WorkerThread
    public static int receiveNewUserGiftCredits() {
        HttpResultBean<NewUserGiftBean> result;
        try {
            result = ApiClient.getInstance().getService(ReaderExitApi.class).receiveNewUserGift();
        } catch (Exception e) {
            result = null;
            Logger2.error("ReaderExitService", "receiveNewUserGift: " + e.getMessage());
        }

        if (result == null) {
            return 0;
        }
        NewUserGiftBean newUserGiftBean = result.getValue();
        long userId = UserManager.getInstance().getCurrentUserId();
        CreditsBean oldCredits = PurchaseManager.getInstance().getCachedCredits(userId);
        int totalCredits = oldCredits == null ? 0 : oldCredits.totalAmount;
        if (newUserGiftBean != null) {
            totalCredits += newUserGiftBean.creditsGift;
        }
        return totalCredits;
    }
}
