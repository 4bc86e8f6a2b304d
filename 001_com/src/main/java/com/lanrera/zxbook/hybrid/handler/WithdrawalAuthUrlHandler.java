/*
 * Runs the WeChat side of withdrawal binding for the web page. wxAuth checks that WeChat is
 * installed, runs the blocking authorization on an IO thread, and answers on the main thread with
 * a JSON object holding the grant type, client id and returned code, or with null on any failure.
 * After the page reports a successful bind, bindWxSuccess rebuilds the login from the current
 * user's token on an IO thread and first settles any saved guest account. Both calls keep their
 * subscriptions in one CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;

import java.util.concurrent.Callable;

public class WithdrawalAuthUrlHandler extends AbstractHandler {

    /**
     * Shared by wxAuth and bindWxSuccess. Disposing it in onDestroy stops pending authorizations
     * from calling back into a destroyed page.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void wxAuth(@ResponseParam final HandlerMethodInfo.ResponseCallback responseCallback) {
        // The check runs on the calling thread before any work starts. A missing app shows a toast
        // and answers null, the same value the page gets for a failed authorization.
        if (!AuthManager.getInstance().isWeChatInstalled(activity)) {
            ToastUtil.showShortToast("没有安装微信");
            responseCallback.respond(null);
            return;
        }
        // fromCallable defers authorize until subscription, and subscribeOn(io) keeps that
        // blocking call off the main thread. The observeOn below brings the result back to the
        // main thread before the callback runs.
        disposables.add(Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return AuthManager.getInstance().authorize(AuthType.WX);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            // The code from authorize is wrapped with the WX grant type so the
                            // page can exchange it, rather than the handler doing the exchange
                            // itself.
                            @Override
                            public void accept(String s) throws Exception {
                                Logger2.debug("WithdrawalAuthUrlHandle", "token received");
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("grant_type", AuthType.WX.getGrantType());
                                jsonObject.addProperty("client_id", "YOUR_CLIENT_ID");
                                jsonObject.addProperty("code", s);
                                responseCallback.respond(jsonObject);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Every authorization error is logged and answered with null, so
                                // the page cannot tell it apart from the not-installed case.
                                Logger2.error("WithdrawalAuthUrlHandle", "accept: " + throwable);
                                responseCallback.respond(null);
                            }
                        })
        );

    }

    @HandlerMethod
    public void bindWxSuccess() {
        // Runs entirely on an IO thread. The order matters: the guest record is checked and
        // cleared and any guest-bind award is claimed before completeLogin refreshes the session
        // with the current token.
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //绑定微信
                        User user = UserManager.getInstance().getCurrentUser();
                        // The entity is built with an empty string and gets its access token from
                        // the current user, so the re-login reuses the existing session token
                        // instead of a new auth code.
                        AuthEntity authEntity = new AuthEntity("");
                        authEntity.accessToken = user.accessToken;
                        if (GuestManager.getInstance().hasSavedGuest(user.id)) {
                            GuestManager.getInstance().clearGuest(user.id);
                            // The award is requested only when the configured WX credit amount is
                            // above zero, and only for a user who had a saved guest.
                            if (GuestManager.getInstance().getAwardCredits(AuthType.WX) > 0) {
                                UserManager.getInstance().awardGuestBind(AuthType.WX);
                            }
                        }
                        UserManager.getInstance().completeLogin(authEntity, false);
                        return true;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures, including a missing current user, are only logged at
                                // debug level and are not reported to the page.
                                Logger2.debug("WithdrawalAuthUrlHandle", "accept: " + throwable);
                            }
                        })
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return HANDLER_KEY;
    }

    static final String HANDLER_KEY = "com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler";
}
