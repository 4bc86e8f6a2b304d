/*
 * Runs a recharge for an activity: it sets the loading message on the given dialog and waits for
 * PurchaseManager's recharge. It then records a stats event, sets the activity result and
 * dismisses the dialog. On success the activity closes unless a callback is given; on failure it
 * closes only when finishOnError is set.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class RechargePresenter {

    Activity activity;
    CompositeDisposable disposables = new CompositeDisposable();

    public RechargePresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog must be non-null because its message is set before the request starts.
     */
    public void recharge(RechargeParam param, LoadingDialog dialog, boolean finishOnError, RechargePresenter.RechargeCallback callback) {
        dialog.setMessage(R.string.loading_to_load);
        disposables.add(PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean o) throws Exception {
                        Logger2.debug("RechargePresenter", "recharge success");
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", String.valueOf(param.getPayType()));
                        StatsUtils.onEvent("recharge_success", "recharge_dialog", map);
                        Intent intent = new Intent();
                        intent.putExtra("payAmount", param.getPayAmount());
                        intent.putExtra("credits", param.getCredits());
                        intent.putExtra("creditsGift", param.getCreditsGift());
                        ToastUtil.showShortToast("支付成功");
                        // Result code 1001 carries the pay amount and both credit counts back to
                        // the caller.
                        activity.setResult(1001, intent);
                        dialog.dismiss();
                        // A callback replaces the finish, so the caller decides what happens to
                        // the activity.
                        if (callback != null) {
                            callback.onFinish();
                        } else {
                            activity.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("RechargePresenter", "recharge exception : " + throwable);
                        Map<String, String> map = new HashMap<>();
                        map.put("error_message", throwable.getMessage());
                        map.put("pay_type", String.valueOf(param.getPayType()));
                        StatsUtils.onEvent("recharge_error", "recharge_dialog", map);
                        dialog.dismiss();
                        ToastUtil.showShortToast("支付失败");
                        // Result code 1002 is set with no data whether or not the activity closes.
                        activity.setResult(1002);
                        if (finishOnError) {
                            activity.finish();
                        }
                    }
                }));
    }

    /**
     * Cancels any recharge still running; the owner calls it when the activity goes away.
     */
    public void dispose() {
        disposables.dispose();
    }

    /**
     * Lets a caller handle success in place of finishing the activity.
     */
    public interface RechargeCallback {
        void onFinish();
    }
}
