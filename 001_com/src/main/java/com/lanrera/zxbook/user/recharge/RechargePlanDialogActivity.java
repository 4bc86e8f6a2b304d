/*
 * Shows recharge amounts in a three-column grid and payment methods in a two-column grid inside a
 * dialog-style activity. Tapping an amount makes it the only selected item and starts a recharge
 * with its values at once. The pay button instead pushes the checked payment method into an RxJava
 * stream that loadContent creates; the stream debounces it and calls presenter.purchase on the
 * main thread. Taps on the window or on the content's parent close the activity, while taps on the
 * content itself are swallowed.
 */
package com.lanrera.zxbook.user.recharge;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RechargePlanDialogActivity extends AbsRechargePlanActivity implements RechargeContract.View2 {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_plan_dialog;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setLoadingVisible(false);
        // Maps each item class to its layout and holder in the shared factory before any rows are
        // added.
        ViewHolderFactory.getInstance().register(RechargePlanWrapper.class, R.layout.item_recharge_simple, RechargeSimpleViewHolder.class);
        ViewHolderFactory.getInstance().register(RechargePlanItem.class, R.layout.item_recharge_plan, RechargePlanViewHolder.class);
        planAdapter = new ItemAdapter();
        planAdapter.setItemClickListener((itemAction, data, position) -> {
            // Casts every row to RechargePlanItem and leaves only the tapped position selected;
            // tapping position 2 of 6 sets selected true at 2 and false at the other five.
            for (int i = 0; i < planAdapter.getItemCount(); i++) {
                ((RechargePlanItem) planAdapter.getItem(i)).selected = position == i;
            }
            planAdapter.notifyDataSetChanged();
            if (data instanceof RechargePlanItem) {
                RechargePlanItem planItem = (RechargePlanItem) data;
                // The recommended item passes an empty string in place of its subtitle.
                this.recharge(1,
                        planItem.price,
                        planItem.recommended ? "" : planItem.subtitle,
                        planItem.sortOrder,
                        planItem.baseCoins,
                        planItem.bonusCoins,
                        planItem.coinAmount);
            } else {
                Logger2.debug(tag, "data cast to RechargePlanItem failed");
            }
        });
        mRechargeOptionList.setAdapter(planAdapter);
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        presenter.prepare();
        //支付方式选择
        payAdapter = new ItemAdapter();
        payAdapter.setItemClickListener((itemAction, data, position) -> {
            // Radio-style selection: only the tapped position stays checked, and the loop changes
            // flags only when the tapped data is a RechargePlanWrapper.
            for (int i = 0; i < payAdapter.getItemCount(); i++) {
                if (data instanceof RechargePlanWrapper) {
                    ((RechargePlanWrapper) payAdapter.getItem(i)).plan.checked = position == i;
                }
            }
            payAdapter.notifyDataSetChanged();
        });
        mPayWayList.setAdapter(payAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int itemCount = payAdapter.getItemCount();
                // An odd count leaves the last method alone on its row, so it spans both columns;
                // with 3 items, positions 0 and 1 take one span each and position 2 takes two.
                if (itemCount % 2 == 1 && i == itemCount - 1) {
                    return 2;
                }
                return 1;
            }
        });
        mPayWayList.setLayoutManager(gridLayoutManager);
        presenter.start();
        setupPayButton();
        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(1));
        StatsUtils.onEvent("page_exposed", "recharge_dialog_activity", params);
        getWindow().getDecorView().setOnClickListener(v -> {
            finish();
        });
        View contentContainer = findViewById(R.id.content_container);
        contentContainer.setSoundEffectsEnabled(false);
        // swallow clicks so that taps inside the content do not close the dialog
        contentContainer.setOnClickListener(v -> {

        });
        ((View) contentContainer.getParent()).setOnClickListener(v -> {
            finish();
        });
    }

    private void setupPayButton() {
        mBtnPay.setOnClickListener(v -> {
            // Index of the last checked method that was emitted; it is used only in the debug log.
            int choice = 0;
            for (int i = 0; i < payAdapter.getItemCount(); i++) {
                Object item = payAdapter.getItem(i);
                PayMethodItem plan = ((RechargePlanWrapper) item).plan;
                // Preset and partner channel builds emit the checked plan with no install
                // test.
                if ((BuildFlags.isPresetChannel || BuildFlags.isPartnerChannel) && plan.checked) {
                    emitter.onNext(plan);
                    choice = i;
                    continue;
                }
                if (plan.checked) {
                    // On other builds the method's package must be installed; if it is not, a
                    // prompt names the method and the click ends without emitting anything.
                    if (!PackageUtil.isPackageInstalled(this, plan.packageName)) {
                        new CommonDialog.Builder(this).setMessage("请先安装" + plan.name)
                                .setPositiveText("确定")
                                .setPositiveColor(ResourceUtil.getColor3(R.color.color_black_40))
                                .setOnClickListener((dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .create().show();
                        return;
                    }
                    // emitter holds the subscriber captured in loadContent, so this relies on
                    // loadContent having subscribed first.
                    emitter.onNext(plan);
                    choice = i;
                }
            }
            Logger2.debug(tag, "choice = " + choice);
        });
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // The create block only stores its subscriber, so values come from pay-button clicks
        // alone. The 1000 ms debounce forwards a plan only after a full second with no newer one,
        // so two taps 0.5 s apart cause one purchase, made with the later plan.
        addDisposable(Observable.<PayMethodItem>create(subscriber -> {
            emitter = subscriber;
        }).debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<PayMethodItem>) plan -> {
                    presenter.purchase(plan, getSelectedPayType());
                }, e -> Logger2.error(tag, "init recharge exception : " + e)));
    }

    @Override
    public void showPlans(List<PayMethodItem> rechargePlans) {
        // Rebuilds the payment list from the given methods and wraps each one so the simple holder
        // can render it as a checkbox.
        payAdapter.clearItems();
        for (PayMethodItem rechargePlan : rechargePlans) {
            payAdapter.addItem(new RechargePlanWrapper(rechargePlan));
        }
        payAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
