/*
 * Full-page recharge screen with a three-column grid of recharge plans and a list of pay ways,
 * both single-choice. Every static launcher first asks UserManager for a logged-in user id and
 * opens this page, or the dialog variant, only when that id is not -1, passing the success message
 * code, the source and an optional credit shortfall. Picking a plan calls the parent's
 * startRecharge with that plan's values. The pay button feeds the selected pay way into an emitter
 * that initData throttles to one per 800 ms before asking the presenter to load plans for it, and
 * showPlans is the view callback that fills the pay-way list.
 */
package com.lanrera.zxbook.user.recharge;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RechargePlanActivity extends AbsRechargePlanActivity implements RechargeContract.PayWayView {
    /**
     * Entry source read from the launch extra, default 0; it is sent with the page_exposed event
     * and passed to startRecharge.
     */
    private int source = 0;

    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.cover_title)
    CommonTitleView mCoverTitle;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;

    /**
     * Subscribing starts the login flow; the Intent is built only when it yields an id other than
     * -1, and the result comes back to the activity under request code 1000.
     */
    public static void start(Activity activity, int source, String successType) {
        UserManager.getInstance().loginAndGetUserId(activity).doOnNext(id -> {
            if (id != -1) {
                Intent i = new Intent(activity, RechargePlanActivity.class);
                i.putExtra("recharge_success_type", successType);
                i.putExtra("source", source);
                activity.startActivityForResult(i, 1000);
            }
        }).subscribe(new LoggingObserver());
    }

    /**
     * Same as the Activity form, but the result is delivered to the fragment.
     */
    public static void start(Fragment fragment, int source, String successType) {
        UserManager.getInstance().loginAndGetUserId(fragment.getActivity()).doOnNext(id -> {
            if (id != -1) {
                Intent i = new Intent(fragment.getContext(), RechargePlanActivity.class);
                i.putExtra("recharge_success_type", successType);
                i.putExtra("source", source);
                fragment.startActivityForResult(i, 1000);
            }
        }).subscribe(new LoggingObserver());
    }

    /**
     * 打开充值页
     */
    public static void start(Context context, int source, String successType) {
        startWithCredits(context, source, successType, 0);
    }

    /**
     * 打开充值页
     *
     * @param successType   成功回调的消息码
     * @param creditRequest 余额不足的书币数量
     */
    public static void startWithCredits(Context context, int source, String successType, int creditRequest) {
        // Uses startActivity, so no result is returned; a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity at all.
        UserManager.getInstance().loginAndGetUserId(context).doOnNext(id -> {
            if (id != -1) {
                Intent intent = new Intent(context, RechargePlanActivity.class);
                intent.putExtra("recharge_success_type", successType);
                intent.putExtra("credits_request", creditRequest);
                intent.putExtra("source", source);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).subscribe(new LoggingObserver());
    }

    /**
     * 打开充值弹窗页
     * 启动充值，同时可以制定回调消息码
     *
     * @param activity    {@link Activity}
     * @param successType 成功回调的消息码
     */
    public static void startDialogForResult(Activity activity, int source, String successType) {
        startDialog(activity, 0, source, successType, 1000);
    }

    /**
     * 打开充值弹窗页
     * 启动充值，同时可以制定回调消息码和余额不足的书币数量
     *
     * @param activity      {@link Activity}
     * @param creditRequest 余额不足的书币数量
     * @param successType   成功回调的消息码
     */
    public static void startDialog(Activity activity, int creditRequest, int source, String successType, int requestCode) {
        // Opens RechargePlanDialogActivity rather than this class, with the caller's request code.
        UserManager.getInstance().loginAndGetUserId(activity).doOnNext(id -> {
            if (id != -1) {
                Intent intent = new Intent(activity, RechargePlanDialogActivity.class);
                intent.putExtra("recharge_success_type", successType);
                intent.putExtra("source", source);
                intent.putExtra("credits_request", creditRequest);
                activity.startActivityForResult(intent, requestCode);
            }
        }).subscribe(new LoggingObserver());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_plan;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both row types go through ViewHolderFactory; PayMethodItem rows use the same layout and
        // holder as in RechargeActivity.
        ViewHolderFactory.getInstance().register(PayMethodItem.class, R.layout.item_recharge, RechargeViewHolder.class);
        ViewHolderFactory.getInstance().register(RechargePlanItem.class, R.layout.item_recharge_plan, RechargePlanViewHolder.class);
        StatusBarUtils.setLightStatusBar(this, false);
        source = getIntent().getIntExtra("source", 0);
        planAdapter = new ItemAdapter();
        // Selects only the tapped plan and starts a recharge right away with its values; a
        // recommended plan passes an empty subtitle instead of its own.
        planAdapter.setItemClickListener((action, data, position) -> {
            for (int i = 0; i < planAdapter.getItemCount(); i++) {
                RechargePlanItem planItem = (RechargePlanItem) planAdapter.getItem(i);
                planItem.selected = position == i;
            }
            planAdapter.notifyDataSetChanged();
            if (data instanceof RechargePlanItem) {
                RechargePlanItem planItem = (RechargePlanItem) data;
                startRecharge(source, planItem.price, planItem.recommended ? "" : planItem.subtitle, planItem.sortOrder, planItem.baseCoins, planItem.bonusCoins, planItem.coinAmount);
            } else {
                Logger2.debug(tag, "data cast to RechargePlanItem failed");
            }
        });
        mRechargeOptionList.setAdapter(planAdapter);
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        presenter.showLoading();

        payWayAdapter = new ItemAdapter();
        payWayAdapter.setItemClickListener((action, data, position) -> {
            for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
                PayMethodItem payMethodItem = (PayMethodItem) payWayAdapter.getItem(i);
                payMethodItem.selected = position == i;
            }
            payWayAdapter.notifyDataSetChanged();
        });
        mPayWayList.setAdapter(payWayAdapter);
        mPayWayList.setLayoutManager(new LinearLayoutManager(this));
        presenter.hideLoading();

        setupListeners();
        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(source));
        StatsUtils.onEvent("page_exposed", "recharge_activity", params);
    }


    @Override
    public void showPlans(List<PayMethodItem> planList) {
        // Fills the pay-way list for the PayWayView contract, despite the parameter name.
        payWayAdapter.addItems(planList);
        payWayAdapter.notifyDataSetChanged();
    }


    private void setupListeners() {
        mBtnBack.setOnClickListener(view -> finish());
        // Walks every pay way like RechargeActivity's pay button, but checks installation through
        // PackageUtil by package name at tap time instead of using a stored flag.
        mBtnPay.setOnClickListener(view -> {
            int choice = 0;
            for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
                PayMethodItem payMethod = (PayMethodItem) payWayAdapter.getItem(i);
                // On these builds the selected pay way is emitted without an install check
                if ((BuildFlags.isStoreChannel || BuildFlags.isPartnerChannel) && payMethod.selected) {
                    rechargeEmitter.onNext(payMethod);
                    choice = i;
                    continue;
                }
                if (payMethod.selected != true) {
                    continue;
                }
                if (!PackageUtil.isPackageInstalled(this, payMethod.packageName)) {
                    new CommonDialog.Builder(this).setMessage("请先安装" + payMethod.name)
                            .setPositiveText("确定")
                            .setPositiveColor(ResourceUtil.getColor(R.color.color_black_40))
                            .setOnClickListener((dialog, which) -> dialog.dismiss())
                            .create().showDialog();
                    return;
                }
                rechargeEmitter.onNext(payMethod);
                choice = i;
            }
            Logger2.debug(tag, "choice = " + choice);
        });
        // Drives the title fade: alpha = scrollY / threshold, capped at 1. With a threshold of 264
        // px, a scroll of 132 px gives 0.5, and anything from 264 px on is fully opaque.
        int titleThreshold = (int) ResourceUtil.getDimension(R.dimen.distance_88);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            mCoverTitle.setAlpha(Math.min(1f, (float) scrollY / titleThreshold));
        });
        mCoverTitle.setBackListener(v -> finish());
    }

    @Override
    public void initData() {
        // Runs the parent's setup before the emitter below is created, so the pay button cannot
        // emit before initData has run.
        super.initData();
        // Uses the same throttled emitter as RechargeActivity: taps within 800 ms of an accepted
        // one are dropped, and each accepted pay way goes to presenter.loadPlans on the main
        // thread together with the credit shortfall from getCreditsRequest().
        addDisposable(Observable.create(new ObservableOnSubscribe<PayMethodItem>() {
            @Override
            public void subscribe(ObservableEmitter<PayMethodItem> emitter) throws Exception {
                rechargeEmitter = emitter;
            }
        }).throttleFirst(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayMethodItem>() {
                    @Override
                    public void accept(PayMethodItem rechargeItem) throws Exception {
                        presenter.loadPlans(rechargeItem, getCreditsRequest());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(tag, "init recharge exception : " + throwable);
                    }
                }));
    }


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
