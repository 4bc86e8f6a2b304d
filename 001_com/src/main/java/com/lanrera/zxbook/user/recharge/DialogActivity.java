/*
 * Runs a recharge flow inside an activity with no layout of its own, and reports the outcome both
 * to the caller through activity results and to PurchaseManager through notifyResult. The static
 * start methods pack plan, package, amount and credit values into Intent extras. initData reads
 * them and picks a path: a serialized RechargeParam goes to RechargePresenter, while the
 * "recharge_list" type either pays directly with PayType.HW or PayType.VIVO according to build
 * flags, or fetches the server's pay types and opens RechargeActivity and waits for its result.
 * The pay paths end in finish, which dismisses the loading dialog and reports payResult for
 * "recharge_list" only.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.utils.ClickUtil;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无布局的充值中转 Activity
 *
 */
public class DialogActivity extends BaseActivity {
    /**
     * Holds the "type" extra. It stays null when the activity was started with only a
     * RechargeParam, and that keeps finish from calling notifyResult on that path.
     */
    private String rechargeType;
    /**
     * Created in initViews and shared by every pay path; finish and each consumer dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only on the RechargeParam path, and disposed in onDestroy.
     */
    private RechargePresenter presenter;
    /**
     * Outcome passed to PurchaseManager.notifyResult: 1 on success and -1 on failure. It stays 0
     * while nothing has completed, so a back press or an unmatched result reports 0.
     */
    private int payResult = 0;

    /**
     * 支付入口
     *
     * @param activity       上下文
     * @param payAmount      支付金额
     * @param rechargePlanId 充值套餐ID
     * @param packageId      套餐包ID
     * @param credits        充值获得的币数
     * @param creditsGift    赠送的币数
     * @param requestCode    目标页面的请求码
     */
    public static void startRecharge(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits,
                                     int creditsGift, int requestCode) {
        // Passes windowId 0 and forwards the caller's requestCode unchanged.
        startRechargeWithRequestCode(activity, payAmount, rechargePlanId, packageId, credits, creditsGift, 0, requestCode);
    }

    /**
     * 支付入口
     *
     * @param activity       上下文
     * @param payAmount      支付金额
     * @param rechargePlanId 充值套餐ID
     * @param packageId      套餐包ID
     * @param credits        充值获得的币数
     * @param creditsGift    赠送的币数
     * @param windowId       关联的弹窗ID
     * @param requestCode    目标页面的请求码
     */
    public static void startRechargeWithRequestCode(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits,
                                                    int creditsGift, int windowId, int requestCode) {
        // A null title is put into the extras as is.
        startRechargeList(activity, payAmount, rechargePlanId, packageId, credits, creditsGift, null, windowId, requestCode);
    }

    /**
     * 支付入口
     *
     * @param activity  上下文
     * @param payAmount 支付金额
     * @param credits   充值获得的币数
     * @param title     标题
     */
    public static void startRechargeWithTitle(Activity activity, int payAmount, int credits, String title) {
        // Plan ID, package ID and gift are all 0 on this entry.
        startRechargeWithTitleAndGift(activity, payAmount, 0, 0, credits, 0, title);
    }

    /**
     * 支付入口
     *
     * @param activity       上下文
     * @param payAmount      支付金额
     * @param rechargePlanId 充值套餐ID
     * @param packageId      套餐包ID
     * @param credits        充值获得的币数
     * @param creditsGift    赠送的币数
     * @param title          标题
     */
    public static void startRechargeWithTitleAndGift(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits,
                                                     int creditsGift, String title) {
        // Always starts for result with request code 1000. The caller's onActivityResult therefore
        // sees 1000, with result 1001 on success or 1002 on failure from the direct pay paths.
        startRechargeList(activity, payAmount, rechargePlanId, packageId, credits, creditsGift, title, 0, 1000);
    }

    /**
     * 支付入口
     *
     * @param activity       上下文
     * @param payAmount      支付金额
     * @param rechargePlanId 充值套餐ID
     * @param packageId      套餐包ID
     * @param credits        充值获得的币数
     * @param creditsGift    赠送的币数
     * @param title          标题
     */
    public static void startRechargeList(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits,
                                         int creditsGift, String title, int windowId, int requestCode) {
        // A call that ClickUtil flags as a repeat click returns without starting anything and
        // without telling the caller.
        if (ClickUtil.getInstance().isRepeatClick()) {
            return;
        }
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("rechargePlanId", rechargePlanId);
        intent.putExtra("packageId", packageId);
        intent.putExtra("payAmount", payAmount);
        intent.putExtra("credits", credits);
        intent.putExtra("creditsGift", creditsGift);
        intent.putExtra("windowId", windowId);
        intent.putExtra("title", title);
        // The "recharge_list" type routes initData to the pay logic; without it initData returns
        // early. No "bindAccount" extra is put here, so loadPayTypesAndRecharge reads its default
        // of true.
        intent.putExtra("type", "recharge_list");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 支付入口
     *
     * @param context          上下文
     * @param payAmount        支付金额
     * @param rechargePlanId   充值套餐ID
     * @param packageId        套餐包ID
     * @param credits          充值获得的币数
     * @param creditsGift      赠送的币数
     * @param title            标题
     * @param showCoinExchange 作为 bindAccount 参数传给充值页
     */
    public static void startRechargeFromContext(Context context, int payAmount, long rechargePlanId, long packageId, int credits,
                                                int creditsGift, String title, boolean showCoinExchange) {
        startRechargeListFromContext(context, payAmount, rechargePlanId, packageId, credits, creditsGift, title, showCoinExchange);
    }

    /**
     * Unlike the other entry points, this one skips the repeat-click check and puts no "type"
     * extra. initData therefore only runs RechargePresenter, and finish never calls notifyResult.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing DialogActivity in the task
     * before this intent is delivered.
     */
    static void startRechargeWithParam(Activity activity, RechargeParam param, int requestCode) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("recharge_param", param);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses startActivity, so no result reaches the caller and only notifyResult reports the
     * outcome. No "windowId" extra is put, so it later reads as 0.
     */
    private static void startRechargeListFromContext(Context context, int payAmount, long rechargePlanId, long packageId, int credits,
                                                     int creditsGift, String title, boolean showCoinExchange) {
        if (ClickUtil.getInstance().isRepeatClick()) {
            return;
        }
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("rechargePlanId", rechargePlanId);
        intent.putExtra("packageId", packageId);
        intent.putExtra("payAmount", payAmount);
        intent.putExtra("credits", credits);
        intent.putExtra("creditsGift", creditsGift);
        intent.putExtra("title", title);
        intent.putExtra("bindAccount", showCoinExchange);
        intent.putExtra("type", "recharge_list");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        this.loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(R.string.loading_to_load);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A "recharge_param" extra starts RechargePresenter with the shared loading dialog.
            // The checks below still run, but intents from startRechargeWithParam carry no "type",
            // so initData returns at the next check.
            RechargeParam param = (RechargeParam) intent.getSerializableExtra("recharge_param");
            if (param != null) {
                presenter = new RechargePresenter(this);
                presenter.recharge(param, loadingDialog, true, null);
            }
        }
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) {
            return;
        }
        rechargeType = intent.getStringExtra("type");
        // Only "recharge_list" is handled. Any other non-empty type falls out of the switch and
        // leaves the activity open with nothing running.
        switch (rechargeType) {
            case "recharge_list": {
                // 根据渠道决定支付方式
                if (BuildFlags.isHuaweiChannel) {
                    int payAmount = intent.getIntExtra("payAmount", 0);
                    rechargeHw("huawei_pay", intent.getLongExtra("rechargePlanId", 0),
                            intent.getLongExtra("packageId", 0), payAmount, intent.getIntExtra("credits", 0),
                            intent.getIntExtra("creditsGift", 0));
                } else if (BuildFlags.isVivoChannel) {
                    int payAmount = intent.getIntExtra("payAmount", 0);
                    rechargeVivo("vivo_pay", intent.getLongExtra("rechargePlanId", 0),
                            intent.getLongExtra("packageId", 0), payAmount, intent.getIntExtra("credits", 0),
                            intent.getIntExtra("creditsGift", 0));
                } else {
                    loadPayTypesAndRecharge(intent);
                }
                break;
            }
        }
    }

    /**
     * vivo支付
     */
    private void rechargeVivo(String source, long rechargePlanId, long packageId, int payAmount, int credits, int creditsGift) {
        PayType payType = PayType.VIVO;
        RechargeParam param = new RechargeParam(payType, source, rechargePlanId, packageId, payAmount, credits, creditsGift);
        // The subscription is registered through addDisposable. Results are observed on the main
        // thread because the consumers touch the dialog, toasts and the activity result.
        addDisposable(PurchaseManager
                .getInstance()
                .recharge(param)
                // 主线程回调
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger2.debug(tag, "rechargeVivo success");
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", payType.toString());
                        StatsUtils.onEvent("recharge_success", "recharge_dialog", map);
                        // The result intent echoes the amount and credit values that were passed
                        // in. For example, payAmount 600, credits 600 and creditsGift 60 come back
                        // unchanged for the caller to show.
                        Intent intent = new Intent();
                        intent.putExtra("payAmount", payAmount);
                        intent.putExtra("credits", credits);
                        intent.putExtra("creditsGift", creditsGift);
                        ToastUtil.showShortToast("支付成功");
                        // 1001 tells the caller the payment succeeded. The error path uses 1002
                        // and attaches no data.
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        // payResult must be set before finish, because finish reads it for
                        // notifyResult.
                        payResult = 1;
                        DialogActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error(tag, "rechargeVivo exception : " + e);
                        Map<String, String> map = new HashMap<>();
                        // getMessage may return null; HashMap accepts a null value.
                        map.put("error_message", e.getMessage());
                        map.put("pay_type", payType.toString());
                        StatsUtils.onEvent("recharge_error", "recharge_dialog", map);
                        loadingDialog.dismiss();
                        ToastUtil.showShortToast("支付失败");
                        setResult(1002);
                        payResult = -1;
                        DialogActivity.this.finish();
                    }
                }));
    }

    /**
     * app内支付
     */
    private void rechargeHw(String source, long rechargePlanId, long packageId, int payAmount, int credits, int creditsGift) {
        // Mirrors rechargeVivo except for PayType.HW and the log text; keep both flows in step
        // when changing one.
        PayType payType = PayType.HW;
        RechargeParam param = new RechargeParam(payType, source, rechargePlanId, packageId, payAmount, credits, creditsGift);
        addDisposable(PurchaseManager
                .getInstance()
                .recharge(param)
                // 主线程回调
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger2.debug(tag, "rechargeHw success");
                        Map<String, String> map = new HashMap<>();
                        map.put("pay_type", payType.toString());
                        StatsUtils.onEvent("recharge_success", "recharge_dialog", map);
                        Intent intent = new Intent();
                        intent.putExtra("payAmount", payAmount);
                        intent.putExtra("credits", credits);
                        intent.putExtra("creditsGift", creditsGift);
                        ToastUtil.showShortToast("支付成功");
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        payResult = 1;
                        DialogActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger2.error(tag, "rechargeHw exception : " + e);
                        Map<String, String> map = new HashMap<>();
                        map.put("error_message", e.getMessage());
                        map.put("pay_type", payType.toString());
                        StatsUtils.onEvent("recharge_error", "recharge_dialog", map);
                        loadingDialog.dismiss();
                        ToastUtil.showShortToast("支付失败");
                        setResult(1002);
                        payResult = -1;
                        DialogActivity.this.finish();
                    }
                }));
    }

    private void loadPayTypesAndRecharge(Intent intent) {
        // Missing numbers read as 0 and a missing title as null. A missing "bindAccount" reads as
        // true, which is the case for every intent built by startRechargeList.
        final int payAmount = intent.getIntExtra("payAmount", 0);
        final long rechargePlanId = intent.getLongExtra("rechargePlanId", 0);
        final long packageId = intent.getLongExtra("packageId", 0);
        final int credits = intent.getIntExtra("credits", 0);
        final int creditsGift = intent.getIntExtra("creditsGift", 0);
        final int windowId = intent.getIntExtra("windowId", 0);
        final String title = intent.getStringExtra("title");
        final boolean bindAccount = intent.getBooleanExtra("bindAccount", true);
        // The pay types are fetched on the io scheduler and handled on the main thread.
        addDisposable(ApiClient.getInstance()
                .getService(UserService.class)
                .getPayType()
                // 后台线程请求，主线程回调
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<String>>>() {
                    @Override
                    public void accept(HttpResultBean<List<String>> resultBean) throws Exception {
                        Logger2.debug(tag, "accept() called with: resultBean = [" + resultBean + "]");
                        if (resultBean.isSuccess()) {
                            // The list of pay-type names is serialized to a JSON array string and
                            // handed on as payWay. For example, a two-name list becomes one string
                            // holding both names.
                            String payWays = JsonUtil.toJson(resultBean.getValue());
                            openRechargeActivity(title, payAmount, credits, creditsGift, rechargePlanId, packageId, windowId, payWays, bindAccount);
                        } else {
                            // In RxJava 2, an exception thrown inside the success consumer is
                            // routed to the error consumer below. A server-side failure therefore
                            // ends the same way as a network error.
                            throw new Exception(resultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This path never calls setResult, so the caller gets the default canceled
                        // result while notifyResult gets -1.
                        Logger2.error(tag, "init data exception : " + throwable);
                        ToastUtil.showShortToast("支付失败");
                        payResult = -1;
                        DialogActivity.this.finish();
                    }
                }));
    }

    /**
     * 打开充值列表
     */
    private void openRechargeActivity(String title, int payAmount, int credits, int creditsGift, long rechargePlanId,
                                      long packageId, int windowId, String payWay, boolean showCoinExchange) {
        // Only the dialog is dismissed here. The activity stays open and finishes in
        // onActivityResult once RechargeActivity returns.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        RechargeActivity.start(this, payAmount, rechargePlanId, packageId, credits, creditsGift, title, windowId, payWay, showCoinExchange);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 updates payResult, and other codes leave it unchanged. Every
        // result is still passed to this activity's caller with its data; for example, 1000 with
        // 1001 sets payResult to 1, and the caller receives 1001.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                payResult = 1;
            } else if (resultCode == 1002) {
                payResult = -1;
            }  //透传
        }
        setResult(resultCode, data);
        DialogActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish runs directly, so a back press before any
        // result reports payResult 0.
        DialogActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void finish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Only "recharge_list" flows notify PurchaseManager. The dialog is dismissed first so it
        // does not outlive the activity.
        if (TextUtils.equals(rechargeType, "recharge_list")) {
            PurchaseManager.getInstance().notifyResult(payResult);
        }
        super.finish();
    }
}
