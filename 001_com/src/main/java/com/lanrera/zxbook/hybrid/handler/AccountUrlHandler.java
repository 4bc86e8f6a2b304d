package com.lanrera.zxbook.hybrid.handler;

import a.a.d.e;
import a.a.d.f;
import a.a.m;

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
    private a.a.b.a_2 disposables = new a.a.b.a_2();

    @HandlerMethod
    public void isLogin(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.a(m.a(true)
                .b(a.a.h.a_2.b())
                .a(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .a(a.a.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) throws Exception {
                        callback.respond(aBoolean);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.logError("isLogin exception : " + throwable);
                        callback.respond(false);
                    }
                }));

    }

    @HandlerMethod
    public void requestToken(@ParamName(value = "force") final boolean force, @ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.a(m.a(force)
                .b(a.a.h.a_2.b())
                .a(new f<Boolean, String>() {
                    @Override
                    public String a(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            boolean isRefreshSuccess = UserManager.getInstance().refreshToken();
                            if (!isRefreshSuccess) {
                                return "";
                            }

                            User user = UserManager.getInstance().getCurrentUser();
                            return user == null ? null : user.accessToken;
                        }

                        User user = UserManager.getInstance().getCurrentUser();
                        return user == null ? null : user.accessToken;
                    }
                })
                .a(a.a.a.b.a_2.a())
                .a(new e<String>() {
                    @Override
                    public void a(String s) throws Exception {
                        callback.respond(s);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        callback.respond("");
                        Logger2.logError("getAccessToken exception : " + throwable);
                    }
                }));
    }

    @HandlerMethod
    public void login(@ParamName(value = "type") String type, @ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.a(UserManager.getInstance().loginAndGetUserId(getWebView().getContext())
                .a(new e<Long>() {
                    @Override
                    public void a(Long aLong) throws Exception {
                        callback.respond(aLong != -1L);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.logError("login error", throwable);
                        callback.respond(false);
                    }
                }));
    }

    @HandlerMethod
    public void isGuestAccount(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.a(m.a(true)
               .b(a.a.h.a_2.b())
               .a(new f<Boolean, Boolean>() {
                   @Override
                   public Boolean a(Boolean aBoolean) throws Exception {
                       final User user = UserManager.getInstance().getCurrentUser();
                       return GuestManager.getInstance().hasSavedGuest(user.id);
                   }
               })
               .a(a.a.a.b.a_2.a())
               .a(new e<Boolean>() {
                   @Override
                   public void a(Boolean aBoolean) throws Exception {
                       callback.respond(aBoolean);
                   }
               }, new e<Throwable>() {
                   @Override
                   public void a(Throwable throwable) throws Exception {
                       Logger2.logError("isGuestAccount exception : " + throwable);
                       callback.respond(false);
                   }
               }));
    }

    @HandlerMethod
    public void hasBindAccount(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {

        disposables.a(m.a(true)
               .b(a.a.h.a_2.b())
               .a(new f<Boolean, Boolean>() {
                   @Override
                   public Boolean a(Boolean aBoolean) throws Exception {
                       final User user = UserManager.getInstance().getCurrentUser();
                       return GuestManager.getInstance().hasBindAccount2(user);
                   }
               })
               .a(a.a.a.b.a_2.a())
               .a(new e<Boolean>() {
                   @Override
                   public void a(Boolean aBoolean) throws Exception {
                       callback.respond(aBoolean);
                   }
               }, new e<Throwable>() {
                   @Override
                   public void a(Throwable throwable) throws Exception {
                       Logger2.logError("hasBindAccount exception : " + throwable);
                       callback.respond(false);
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
        return "com.lanrera.zxbook.common.hybrid.handler.AccountUrlHandler";
    }
}
