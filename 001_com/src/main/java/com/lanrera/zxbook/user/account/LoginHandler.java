/*
 * Blocks a calling thread until a login started through LoginBlankActivity reports success,
 * failure or cancel. awaitLogin sets waiting and starts the activity only if no login is already
 * pending, then waits on lock. Each of the three on* methods clears waiting, stores a LoginResult
 * and wakes all waiters, which then return that shared result. awaitLogin therefore cannot run on
 * the thread that delivers these callbacks, or it never wakes.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;

import com.lanrera.android.log.Logger2;

public class LoginHandler {
    private final Object lock = new Object();
    private volatile boolean waiting = false;
    LoginResult result;

    public LoginHandler() {
    }

    LoginResult awaitLogin(Context context, LoginMode mode) throws LoginException {
        synchronized (lock) {
            // A second caller that arrives while a login is pending joins the wait instead of
            // starting another activity.
            if (!waiting) {
                waiting = true;
                LoginBlankActivity.start(context, mode);
            }
            // The loop re-checks waiting after every wakeup; an interrupt aborts the wait with a
            // LoginException and leaves waiting set.
            while (waiting) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    throw new LoginException(e);
                }
            }
            return result;
        }
    }

    public void onLoginSuccess(User user, String loginType) {
        synchronized (lock) {
            Logger2.debug("LoginHandler", "onLoginSuccess --- ");
            waiting = false;
            result = LoginResult.ofSuccess(user, loginType);
            lock.notifyAll();
        }
    }

    public void onLoginFailed() {
        synchronized (lock) {
            Logger2.debug("LoginHandler", "onLoginFailed --- ");
            waiting = false;
            result = LoginResult.ofFailure();
            lock.notifyAll();
        }
    }

    public void onLoginCancel() {
        synchronized (lock) {
            Logger2.debug("LoginHandler", "onLoginCancel --- ");
            waiting = false;
            result = LoginResult.ofCancel();
            lock.notifyAll();
        }
    }

    public static class LoginResult {
        /**
         * 1 means success, 2 failure and 3 cancel, as set by the factories below; user and
         * loginType are set only on success.
         */
        int code;
        User user;
        String loginType;

        public static LoginResult ofCancel() {
            LoginResult result = new LoginResult();
            result.code = 3;
            return result;
        }

        public static LoginResult ofFailure() {
            LoginResult result = new LoginResult();
            result.code = 2;
            return result;
        }

        public static LoginResult ofSuccess(User user, String loginType) {
            LoginResult result = new LoginResult();
            result.code = 1;
            result.user = user;
            result.loginType = loginType;
            return result;
        }
    }
}
