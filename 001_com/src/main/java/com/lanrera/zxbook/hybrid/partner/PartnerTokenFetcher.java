/*
 * Fetches a partner token off the main thread and gives the caller a URL with the token appended,
 * or the unchanged URL if the fetch fails. fetchToken stores the target URL and runs requestToken
 * on the IO scheduler under a loading dialog. The success and error paths both meet in
 * onTokenFetched, which calls the callback on the main thread and then disposes the subscription.
 * Only one pending URL and one subscription are held, so a new fetch replaces the previous ones.
 */
package com.lanrera.zxbook.hybrid.partner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

class PartnerTokenFetcher {
    private final TokenCallback callback;
    private Disposable subscription;
    private String pendingUrl;

    PartnerTokenFetcher(TokenCallback callback) {
        this.callback = callback;
    }

    void fetchToken(Context context, final String url) {
        pendingUrl = url;
        // If getValue yields null, RxJava's fromCallable signals a NullPointerException, which
        // lands in the error handler and delivers the plain URL.
        subscription = Observable.fromCallable((Callable<PartnerTokenInfo>) () -> {
                    return requestToken();
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new LoadingTransformer<>(new LoadingDialog(context, context.getString(R.string.loading_to_load))))
                .subscribe((io.reactivex.functions.Consumer<PartnerTokenInfo>) partnerTokenInfo -> {
                    Logger2.debug("PartnerTokenFetcher", "get partner success.");
                    onTokenFetched(partnerTokenInfo);
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    Logger2.debug("PartnerTokenFetcher", "get partner token error:" + throwable);
                    onTokenFetched(null);
                });
    }

    private void onTokenFetched(PartnerTokenInfo tokenInfo) {
        String url = pendingUrl;
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
            // The token is joined with '&', so the URL is expected to already have a query part;
            // for example, page?id=1 becomes page?id=1&token=abc.
            url += "&token=" + tokenInfo.token;
        }
        callback.onTokenReady(url);
        release();
    }

    @WorkerThread
    public PartnerTokenInfo requestToken() {
        PartnerTokenInfo partnerTokenInfo = ApiClient
                .getInstance()
                .getService(PartnerTokenService.class)
                .getToken()
                .getValue();
        return partnerTokenInfo;
    }

    void release() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    interface TokenCallback {

        void onTokenReady(String url);
    }
}
