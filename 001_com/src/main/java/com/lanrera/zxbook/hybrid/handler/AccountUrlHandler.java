/*
 * Answers account queries from the web page: login state, access token, login, guest status and
 * account binding. Each handler method builds an RxJava chain that runs UserManager or
 * GuestManager calls on the io scheduler, switches back to the main thread and replies through the
 * supplied ResponseCallback. When a chain fails, the reply is false or an empty string. Every
 * subscription goes into one CompositeDisposable, and onDestroy clears it so pending replies are
 * dropped once the handler is torn down.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;

public class AccountUrlHandler extends AbstractHandler {
    /**
     * Collects the subscriptions of all in-flight requests so that onDestroy can cancel them
     * together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void isLogin(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        // Single.just(true) only triggers the chain; its value is ignored and replaced by the
        // login check. That check runs on an io thread because subscribeOn moves the work there.
        disposables.add(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        callback.respond(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError("isLogin exception : " + throwable);
                        callback.respond(false);
                    }
                }));

    }

    @HandlerMethod
    public void requestToken(@ParamName(value = "force") final boolean force, @ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        // The force flag travels through the chain as the Single's value, so the map step can read
        // it on the io thread.
        disposables.add(Single.just(force)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // With force, the token is refreshed first, and a failed refresh answers
                        // an empty string without reading the user. Without force, the stored
                        // token is returned as is.
                        if (aBoolean) {
                            boolean isRefreshSuccess = UserManager.getInstance().refreshToken();
                            if (!isRefreshSuccess) {
                                return "";
                            }

                            User user = UserManager.getInstance().getCurrentUser();
                            // RxJava 2 rejects null values. When there is no current user, this
                            // null turns into an error, and the error consumer replies with an
                            // empty string.
                            return user == null ? null : user.accessToken;
                        }

                        User user = UserManager.getInstance().getCurrentUser();
                        return user == null ? null : user.accessToken;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        callback.respond(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.respond("");
                        Logger2.logError("getAccessToken exception : " + throwable);
                    }
                }));
    }

    @HandlerMethod
    public void login(@ParamName(value = "type") String type, @ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        // There is no subscribeOn or observeOn here, so the reply arrives on whatever thread the
        // stream from loginAndGetUserId emits on. The call reads the WebView's context, so the
        // handler must be attached to a WebView. The type argument is not used.
        disposables.add(UserManager.getInstance().loginAndGetUserId(getWebView().getContext())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // A user id of -1 answers false; any other id answers true.
                        callback.respond(aLong != -1L);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError("login error", throwable);
                        callback.respond(false);
                    }
                }));
    }

    @HandlerMethod
    public void isGuestAccount(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.add(Single.just(true)
               .subscribeOn(Schedulers.io())
               .map(new Function<Boolean, Boolean>() {
                   @Override
                   public Boolean apply(Boolean aBoolean) throws Exception {
                       // If there is no current user, user.id throws, and the error consumer
                       // answers false.
                       final User user = UserManager.getInstance().getCurrentUser();
                       return GuestManager.getInstance().hasSavedGuest(user.id);
                   }
               })
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Consumer<Boolean>() {
                   @Override
                   public void accept(Boolean aBoolean) throws Exception {
                       callback.respond(aBoolean);
                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       Logger2.logError("isGuestAccount exception : " + throwable);
                       callback.respond(false);
                   }
               }));
    }

    @HandlerMethod
    public void hasBindAccount(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.add(Single.just(true)
               .subscribeOn(Schedulers.io())
               .map(new Function<Boolean, Boolean>() {
                   @Override
                   public Boolean apply(Boolean aBoolean) throws Exception {
                       final User user = UserManager.getInstance().getCurrentUser();
                       // Here the user, possibly null, is passed on to GuestManager, which decides
                       // the answer.
                       return GuestManager.getInstance().hasBindAccount(user);
                   }
               })
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Consumer<Boolean>() {
                   @Override
                   public void accept(Boolean aBoolean) throws Exception {
                       callback.respond(aBoolean);
                   }
               }, new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       Logger2.logError("hasBindAccount exception : " + throwable);
                       callback.respond(false);
                   }
               }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes every pending subscription, so no callback.respond runs after
        // teardown. The container stays usable for later additions.
        disposables.clear();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AccountUrlHandler";
    }
}
