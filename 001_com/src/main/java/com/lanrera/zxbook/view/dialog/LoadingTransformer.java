/*
 * Wraps an Observable so that a loading callback appears only when the source is slow. apply()
 * starts a delay timer at once and returns the source moved to the main thread. Hooks on that
 * source dismiss loading on an item, on completion without items, on disposal and on error, and
 * the error hook also cancels the timer. The timer's Disposable, the resolved callback and the
 * emitted flag are instance fields, shared by every stream this instance is applied to. The
 * callback is either given directly or fetched from a DialogProvider when first needed.
 */
package com.lanrera.zxbook.view.dialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class LoadingTransformer<T> implements ObservableTransformer<T, T> {
    LoadingCallback loadingDialog;
    DialogProvider dialogProvider;
    /**
     * Delay before showing loading. With the default 500, a source that emits at 200 ms cancels
     * the timer and loading is never shown; one that emits at 800 ms shows loading at 500 ms and
     * dismisses it at 800 ms.
     */
    long timeoutMillis = 500;
    private Disposable disposable;
    private boolean emitted;


    public LoadingTransformer(LoadingCallback dialog) {
        this.loadingDialog = dialog;
    }

    public LoadingTransformer(LoadingCallback dialog, long timeoutMillis) {
        this.loadingDialog = dialog;
        this.timeoutMillis = timeoutMillis;
    }

    public LoadingTransformer() {
    }

    public LoadingTransformer(DialogProvider dialogProvider) {
        this.dialogProvider = dialogProvider;
    }

    public LoadingTransformer(DialogProvider dialogProvider, long timeoutMillis) {
        this.dialogProvider = dialogProvider;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The timer is subscribed here, when apply runs, not when the returned Observable is
     * subscribed, so the delay counts from the call to apply. Its doOnDispose hook calls
     * dismissLoading, so cancelling the timer also reaches the callback.
     */
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // the loading callback is only shown if the delay elapses before upstream emits
        Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "run: ");
                        dismissLoading();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.i("LoadingTransformer", "accept: doOnSubscribe");
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "run: doOnTerminate");
                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i("LoadingTransformer", "onSubscribe: ");
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        Log.i("LoadingTransformer", "onNext: ");
                        // The provider is asked for a callback only once the delay has elapsed,
                        // and the result is kept for the later dismiss calls.
                        if (loadingDialog == null && dialogProvider != null) {
                            loadingDialog = dialogProvider.getDialog();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.showLoading();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.i("LoadingTransformer", "onComplete: ");

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("LoadingTransformer", "onError: ");

                    }
                });

        // observeOn moves items and terminal events to the main thread, so the item, completion
        // and error hooks below and the callback calls they make run there.
        return upstream
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T o) throws Exception {
                        Log.i("LoadingTransformer", "upstream onNext, dispose()");
                        emitted = true;
                        dismissLoading();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "upstream onComplete");
                        // after an item, loading is already dismissed and a dismiss here would
                        // hide the state the subscriber has just shown
                        if (!emitted) {
                            dismissLoading();
                        }
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i("LoadingTransformer", "upstream OnDispose");
                        dismissLoading();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("LoadingTransformer", "upstream onError, dispose()");
                        // Disposing the timer fires its doOnDispose hook, which calls
                        // dismissLoading, so the callback can receive dismissLoading before
                        // dismissLoadingOnError. The provider is consulted here too, for an error
                        // that arrives before the delay has elapsed.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            disposable = null;
                        }
                        if (loadingDialog == null && dialogProvider != null) {
                            loadingDialog = dialogProvider.getDialog();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismissLoadingOnError();
                        }
                    }
                });
    }

    /**
     * Clears the field before disposing because disposing runs the timer's doOnDispose hook, which
     * calls back into this method. The nested call then finds the field null and only repeats the
     * callback's dismissLoading.
     */
    private void dismissLoading() {
        if (disposable != null && !disposable.isDisposed()) {
            Disposable d = disposable;
            disposable = null;
            d.dispose();
        }
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * dismissLoading may arrive several times per stream, once per item (or on a completion without
     * items) and once on disposal;
     * implementations must tolerate repeats
     */
    public interface LoadingCallback {
        void showLoading();

        void dismissLoading();

        void dismissLoadingOnError();
    }

    public interface DialogProvider {
        LoadingCallback getDialog();
    }

}
