/*
 * Fetches free-read window data on an IO thread and shows it in a FreeReadFloatDialog on the main
 * thread. When the user taps the dialog's claim button, it requests the reward and reports the
 * outcome. The helper registers itself as the dialog's receive listener, so onReceive is the path
 * from that button back into receiveReward. Outcomes go to an optional ResultListener and to a
 * toast. release drops the listener and disposes the window-info subscription held in the
 * composite.
 */
package com.lanrera.zxbook.reader.welfare;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleObserver;


import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.ReaderJumpHelper;

import java.util.concurrent.Callable;

public class FreeReadDialogHelper implements FreeReadFloatDialog.ReceiveListener {
    /**
     * Holds the window-info subscription so release can cancel it. After dispose, a
     * CompositeDisposable also disposes anything added to it later.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ResultListener listener;

    public interface ResultListener {
        void onResult(boolean success);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void showFreeReadDialog(FragmentActivity activity) {
        // Single.just(true) only starts the chain, so the blocking network call runs inside map on
        // Schedulers.io() and the result is delivered on the main thread. If getValue returns
        // null, RxJava 2 rejects the null from map and the chain ends in onError, which only logs.
        Single.just(true)
                .map(new Function<Boolean, FreeReadInfoBean>() {
                    @Override
                    public FreeReadInfoBean apply(Boolean aBoolean) throws Exception {
                        HttpResultBean<FreeReadInfoBean> result = ApiClient.getInstance().getService(FreeReadApi.class).getFreeReadWinInfo();
                        return result.getValue();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FreeReadInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(FreeReadInfoBean result) {
                        // The activity is captured from the enclosing call and used after the
                        // request returns. The dialog's show override commits allowing state loss,
                        // so showing after the activity has saved its state does not throw.
                        showDialog(result, activity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("FreeReaderDialogHelper", "showFreeReadDialog exception : " + e);
                    }
                });
    }

    /**
     * Nothing is shown unless the data has a windowVo whose hasWindow flag is set. The bean goes
     * to the dialog as a parcelable argument under the key "bean", which the dialog reads back in
     * onViewCreated.
     */
    public void showDialog(FreeReadInfoBean freeReadInfo, FragmentActivity activity) {
        if (freeReadInfo == null || freeReadInfo.windowVo == null || !freeReadInfo.windowVo.hasWindow) {
            Logger2.error("FreeReaderDialogHelper", "show: dialog null!");
            return;
        }

        FreeReadFloatDialog floatDialog = new FreeReadFloatDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", freeReadInfo);
        floatDialog.setArguments(bundle);
        floatDialog.setListener(this);
        floatDialog.show(activity.getSupportFragmentManager(), "freeRead_dialog");

        // The show is only recorded after the dialog transaction has been committed; the early
        // return above skips it.
        ReaderJumpHelper.recordBillDialogShown();
    }

    @Override
    public void onReceive(FreeReadInfoBean freeReadInfo) {
        receiveReward(freeReadInfo);
        ReaderJumpHelper.reportFreeReadWelfareClick();
    }

    private void receiveReward(FreeReadInfoBean freeReadInfo) {
        // Claims with type 2. doOnNext and doOnError run on the main thread after observeOn. A
        // false result, an exception, or a null from getValue (which fromCallable turns into an
        // error) all end in onResult(false).
        Observable
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        HttpResultBean<Boolean> result = ApiClient.getInstance().getService(FreeReadApi.class).receiveFreeRead(2);
                        return result.getValue();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        if (result) {
                            ToastUtil.showShortToast("领取成功，快去免费看书吧");
                        } else {
                            ToastUtil.showShortToast("领取失败");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showShortToast("领取异常");
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("FreeReaderDialogHelper", "receiveReward exception : " + throwable);
                    }
                });
    }

    public void release() {
        // This claim request is not kept in disposables, so a claim still in flight keeps running
        // and still toasts, but it no longer calls back into the owner.
        listener = null;
        disposables.dispose();
    }
}
