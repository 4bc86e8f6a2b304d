/*
 * Short-lived activity that logs the user in through UserManager and then replays the uri it was
 * started with. start() stores the uri as the intent data. onCreate subscribes to the login result
 * on the main thread and routes the stored uri through UriRouter.handleUri when the user id is
 * usable. Any other result, including an error, just finishes. The subscription is disposed in
 * onDestroy so a late result cannot act on a destroyed activity.
 */
package com.lanrera.zxbook.common.router;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.user.account.UserManager;

public class RouterLoginActivity extends Activity {
    private Disposable loginDisposable;

    public static void start(Context context, Uri uri) {
        Intent i = new Intent(context, RouterLoginActivity.class);
        i.setData(uri);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginDisposable = UserManager.getInstance().loginAndGetUserId(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        // A user id of -1 only finishes; any other value, such as 42, routes the
                        // saved uri.
                        if (userId != -1) {
                            routeAfterLogin();
                        } else {
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginDisposable.dispose();
    }

    private void routeAfterLogin() {
        UriRouter.handleUri(this, getIntent().getData());
        finish();
    }
}
