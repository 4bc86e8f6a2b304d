/*
 * Drives the recharge screen: start fills the pay method list, prepare loads the recharge
 * packages, and purchase runs a recharge with the chosen method and package. The vivo and Huawei
 * build channels skip the pay-type request and show one fixed method, and purchase forces their
 * pay type the same way. For other builds, the server's pay-type list becomes items whose enable
 * flag depends on which of the two payment apps are installed, with the last used type
 * preselected. All subscriptions share one CompositeDisposable that dispose clears.
 */
package com.lanrera.zxbook.user.recharge;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargePlanPresenter extends RechargeContract.Presenter {

    /**
     * Holds every request started here; after dispose, RxJava disposes any subscription added to
     * it at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public RechargePlanPresenter(RechargeContract.View view) {
        super(view);
    }

    @Override
    void start() {
        List<PayMethodItem> list = new ArrayList<>();
        // Channel builds show one fixed, enabled method without calling the server.
        if (BuildFlags.isVivoChannel) {
            //直接返回vivo支付,不走接口获取
            int vivoDrawable = R.drawable.ic_vivo_pay;
            list.add(new PayMethodItem("vivo_pay", vivoDrawable, "vivo支付", "vivo", true, true, ""));
            view.showPlans(list);
        } else if (BuildFlags.isHuaweiChannel) {
            list.add(new PayMethodItem("huawei_pay", R.drawable.ic_huaweipay, "华为支付", "华为", true, true, ""));
            view.showPlans(list);
        } else {
            // Only builds on neither channel ask the server for pay types.
            fetchPayTypes();
        }
    }

    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private void fetchPayTypes() {
        addDisposable(ApiClient.getInstance().getService(UserService.class)
                .getPayType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<String>>>) resultBean -> {
                    Logger2.debug("RechargePlanPresenter", "accept() called with: resultBean = [" + resultBean + "]");
                    // A failed, null or empty result is thrown so the error consumer shows a toast
                    // and closes the view; an empty method list is never shown.
                    if (!resultBean.isSuccess() || resultBean.getValue() == null || resultBean.getValue().isEmpty()) {
                        throw new Exception(resultBean.getMessage());
                    }
                    List<String> payTypes = resultBean.getValue();
                    List<PayMethodItem> list = new ArrayList<>();
                    for (String payType : payTypes) {
                        Context context = view.getContext();
                        // An unknown pay type keeps these defaults: icon -1, empty titles and
                        // package, disabled and not installed.
                        int iconRes = -1;
                        String title = "";
                        String shortTitle = "";
                        boolean enable = false;
                        boolean installed = false;
                        String pkg = "";
                        switch (payType) {
                            case "wxpay":
                                iconRes = R.drawable.ic_wechatpay;
                                title = "微信支付";
                                shortTitle = "微信";
                                //未安装微信且已安装支付宝时不启用微信支付
                                installed = PackageUtil.isPackageInstalled(context, "com.tencent.mm");
                                // WeChat is enabled when WeChat is installed or when neither app
                                // is installed; it is disabled only when Alipay alone is
                                // installed.
                                enable = installed || !PackageUtil.isPackageInstalled(context, "com.eg.android.AlipayGphone");
                                pkg = "com.tencent.mm";
                                break;
                            case "alipay":
                                iconRes = R.drawable.ic_alipay;
                                title = "支付宝支付";
                                shortTitle = "支付宝";
                                //仅在已安装支付宝且未安装微信时启用支付宝支付
                                installed = PackageUtil.isPackageInstalled(context, "com.eg.android.AlipayGphone");
                                // Alipay is enabled only when it is installed and WeChat is not,
                                // so when both apps or neither are installed only WeChat is
                                // enabled.
                                enable = installed && !PackageUtil.isPackageInstalled(context, "com.tencent.mm");
                                pkg = "com.eg.android.AlipayGphone";
                                break;
                        }
                        PayMethodItem methodItem = new PayMethodItem(payType, iconRes, title, shortTitle, enable, installed, pkg);
                        list.add(methodItem);
                    }
                    String lastType = PurchaseManager.getInstance().getLastPayType();
                    // The last used type is preselected only if the server still offers it;
                    // otherwise every item keeps the checked value its constructor gave it.
                    if (payTypes.contains(lastType)) {
                        for (PayMethodItem item : list) {
                            item.checked = TextUtils.equals(lastType, item.payType);
                        }
                    }
                    view.showPlans(list);
                }, (Consumer<Throwable>) throwable -> {
                    Logger2.error("RechargePlanPresenter", "init data exception : " + throwable);
                    ToastUtil.showShortToast("支付失败");
                    view.finish();
                }));
    }

    /**
     * 执行充值操作
     */
    @Override
    void purchase(PayMethodItem payMethod, RechargePlanItem plan) {
        Logger2.info("RechargePlanPresenter", "recharge() called with: rechargeItem = [" + new Gson().toJson(payMethod) + "]");
        // A null plan stops here with a toast, and no request is sent.
        if (plan == null) {
            ToastUtil.showShortToast("请选择充值方案");
            Logger2.info("RechargePlanPresenter", "currentRechargePlan == null");
            return;
        }
        //vivo和华为渠道强制使用各自渠道的支付类型
        PayType payType;
        if (BuildFlags.isVivoChannel) {
            payType = PayType.VIVO;
        } else if (BuildFlags.isHuaweiChannel) {
            payType = PayType.HW;
        } else {
            // Other builds map the tapped method's server type string to a PayType.
            payType = PayType.fromChannel(payMethod.payType);
        }
        RechargeParam param = new RechargeParam(payType, payMethod.payType, plan.coinAmount, plan.price,
                plan.sortOrder, plan.baseCoins, plan.bonusCoins);
        // Copy for the lambdas to capture, since payType is set in branches and so is not
        // effectively final.
        PayType finalPayType = payType;
        // The transformer wraps the recharge with a LoadingDialog built from the view's context.
        addDisposable(PurchaseManager.getInstance().recharge(param)
                .compose(new LoadingTransformer(() -> new LoadingDialog(view.getContext(), view.getContext().getString(R.string.loading_to_load)), 0L))
                .subscribe((Consumer<Boolean>) aBoolean -> {
                    Logger2.debug("RechargePlanPresenter", "recharge success");
                    Map<String, String> map = new HashMap<>();
                    map.put("pay_type", finalPayType.toString());
                    StatsUtils.onEvent("recharge_success", "recharge_dialog", map);
                    Intent intent = new Intent();
                    intent.putExtra("payAmount", param.getPayAmount());
                    intent.putExtra("credits", param.getCredits());
                    intent.putExtra("creditsGift", param.getCreditsGift());
                    // Success returns result code 1001 with the pay amount and both credit counts,
                    // closes the view, then notifies PurchaseManager with 1.
                    view.setResult(1001, intent);
                    view.close();
                    PurchaseManager.getInstance().notifyResult(1);
                }, (Consumer<Throwable>) throwable -> {
                    Logger2.error("RechargePlanPresenter", "recharge exception : " + throwable);
                    Map<String, String> map = new HashMap<>();
                    map.put("error_message", throwable.getMessage());
                    map.put("pay_type", finalPayType.toString());
                    StatsUtils.onEvent("recharge_error", "recharge_dialog", map);
                    ToastUtil.showShortToast("支付失败");
                    // Failure sets result code 1002 with no data and does not close the view.
                    view.setResult(1002, null);
                }));
    }

    void showLoading() {
        view.setLoadingVisible(true);
    }

    void hideLoading() {
        view.hideLoading();
    }

    /**
     * Buys the selected package with the pay way the user tapped.
     */
    void loadPlans(PayMethodItem payMethod, int creditsRequest) {
        purchase(payMethod, view.getSelectedPayType());
    }

    @Override
    void prepare() {
        // Huawei builds use their own plan endpoint; both are called with 0. A failure is only
        // logged and the package list is left as it was.
        addDisposable((BuildFlags.isHuaweiChannel
                ? ApiClient.getInstance().getService(UserService.class).getRechargePlanHuawei(0)
                : ApiClient.getInstance().getService(UserService.class).getRechargePlan(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<RechargePlanBean>>) resultBean -> {
                    if (!resultBean.isSuccess()) {
                        throw new Exception(resultBean.getMessage());
                    }
                    showPlans(resultBean.getValue());
                }, (Consumer<Throwable>) throwable -> Logger2.error("RechargePlanPresenter",
                        "init data exception : " + throwable)));
    }


    /**
     * Special packages come first and are flagged true, basic ones follow flagged false. The
     * largest gift across both goes to PurchaseManager, e.g. special gifts 50 and basic gifts 20
     * and 100 give 100. A null bean changes nothing.
     */
    private void showPlans(RechargePlanBean bean) {
        if (bean != null) {
            List<RechargePlanItem> list = new ArrayList<>();
            int maxGiftCoin = 0;
            if (bean.specialPackages != null) {
                for (RechargePlanBean.PackagesBean b : bean.specialPackages) {
                    list.add(new RechargePlanItem(b.id, b.planId, b.money, b.credits, b.creditsGift, b.giftTip, true, b.title));
                    maxGiftCoin = Math.max(b.creditsGift, maxGiftCoin);
                }
            }
            if (bean.basicPackages != null) {
                for (RechargePlanBean.PackagesBean b : bean.basicPackages) {
                    list.add(new RechargePlanItem(b.id, b.planId, b.money, b.credits, b.creditsGift, b.giftTip, false, b.title));
                    maxGiftCoin = Math.max(b.creditsGift, maxGiftCoin);
                }
            }
            PurchaseManager.getInstance().setGiftCoins(maxGiftCoin);
            // The first package is preselected, which is the first special package when any exist.
            if (!list.isEmpty()) list.get(0).selected = true;
            view.showPackages(list);
        }
    }

    public void dispose() {
        disposables.dispose();
    }
}
