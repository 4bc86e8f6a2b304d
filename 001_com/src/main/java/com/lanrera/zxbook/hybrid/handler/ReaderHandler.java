/*
 * Exposes today's reading statistics for the current user to the web page: total reading time,
 * reading time for free books, and the value of getReadTimeToday. Each handler method runs its
 * ReaderStatsManager query on an io thread through Observable.fromCallable and answers the value
 * on the main thread. If the query throws, the answer is 0. All three methods share one
 * CompositeDisposable, which onDestroy clears.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.concurrent.Callable;

public class ReaderHandler extends AbstractHandler {

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void getTotalReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getTotalReadTime() called with: callback = [" + callback + "]");
        // fromCallable defers the lookup until subscription, so the user id is read on the io
        // thread at that moment, not when the method is called.
        disposables.add(Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadTotalReadTime();
            }

            // A separate method inside the anonymous Callable; call simply delegates to it.
            public Long loadTotalReadTime() throws Exception{
                // The current user id is looked up on every request, so after a switch of account
                // the next request reports the new user's figures.
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                return ReaderStatsManager.getInstance().getTotalReadTimeToday(currentUserId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getTotalReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getTotalReadTime", throwable);
                        // A failure answers 0, which the page cannot tell apart from a real zero
                        // result.
                        callback.respond(0);
                    }
                }));
    }

    @HandlerMethod
    public void getFreeBookTotalReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getFreeBookTotalReadTime() called with: callback = [" + callback + "]");
        // Same flow as getTotalReadTime; only the ReaderStatsManager query differs.
        disposables.add(Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadFreeReadTime();
            }

            public Long loadFreeReadTime() throws Exception{
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                return ReaderStatsManager.getInstance().getFreeTotalReadTimeToday(currentUserId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getFreeBookTotalReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getFreeBookTotalReadTime", throwable);
                        // As in getTotalReadTime, any failure in the query answers 0, so the page
                        // still gets a reply.
                        callback.respond(0);
                    }
                }));
    }

    @HandlerMethod
    public void getLastReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getLastReadTime() called with: callback = [" + callback + "]");
        // Same pattern again, here for getReadTimeToday. Each request adds its own disposable, so
        // repeated calls run independently and each one gets its own reply.
        disposables.add(Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadLastReadTime();
            }

            public Long loadLastReadTime() throws Exception{
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                // The answer is whatever getReadTimeToday returns for the current user.
                return ReaderStatsManager.getInstance().getReadTimeToday(currentUserId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getLastReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getLastReadTime", throwable);
                        // Error path for the third query, which also answers 0 so the page always
                        // receives a number.
                        callback.respond(0);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending queries from all three methods at once, so no reply is
        // delivered after the handler is destroyed.
        disposables.clear();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ReaderHandler";
    }
}
