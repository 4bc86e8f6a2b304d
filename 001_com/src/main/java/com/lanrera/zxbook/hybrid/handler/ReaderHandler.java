package com.lanrera.zxbook.hybrid.handler;

import a.a.d.e;
import a.a.f_2;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.concurrent.Callable;

public class ReaderHandler extends AbstractHandler {

    private a.a.b.a_2 disposables = new a.a.b.a_2();

    @HandlerMethod
    public void getTotalReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getTotalReadTime() called with: callback = [" + callback + "]");
        disposables.a(f_2.a(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadTotalReadTime();
            }

            public Long loadTotalReadTime() throws Exception{
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                final long result = ReaderStatsManager.getInstance().getTotalReadTimeToday(currentUserId);
                return result;
            }
        }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<Long>() {
                    @Override
                    public void a(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getTotalReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getTotalReadTime", throwable);
                        callback.respond(0);
                    }
                }));
    }

    @HandlerMethod
    public void getFreeBookTotalReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getFreeBookTotalReadTime() called with: callback = [" + callback + "]");
        disposables.a(f_2.a(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadFreeReadTime();
            }

            public Long loadFreeReadTime() throws Exception{
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                final long result =  ReaderStatsManager.getInstance().getFreeTotalReadTimeToday(currentUserId);
                return result;
            }
        }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<Long>() {
                    @Override
                    public void a(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getFreeBookTotalReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getFreeBookTotalReadTime", throwable);
                        callback.respond(0);
                    }
                }));
    }

    @HandlerMethod
    public void getLastReadTime(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        Logger2.debug("ReaderHandler","getLastReadTime() called with: callback = [" + callback + "]");
        disposables.a(f_2.a(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return loadLastReadTime();
            }

            public Long loadLastReadTime() throws Exception{
                final long currentUserId = UserManager.getInstance().getCurrentUserId();
                final long result =  ReaderStatsManager.getInstance().getReadTimeToday(currentUserId);
                return result;
            }
        }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<Long>() {
                    @Override
                    public void a(Long l) throws Exception {
                        Logger2.debug("ReaderHandler","getLastReadTime: time = " + l);
                        callback.respond(l);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.error("ReaderHandler","getLastReadTime", throwable);
                        callback.respond(0);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.ReaderHandler";
    }
}
