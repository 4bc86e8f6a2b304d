package com.lanrera.zxbook.user.recharge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * Shared part of the recharge page and the recharge dialog: the package grid, the pay way list,
 * the pay button and the presenter that loads packages and pay ways and runs the purchase.
 */
public abstract class AbsRechargePlanActivity extends SwipeBackActivity implements RechargeContract.View {
    RecyclerView mRechargeOptionList;
    RecyclerView mPayWayList;
    View mBtnPay;
    ItemAdapter planAdapter;
    ItemAdapter payWayAdapter;
    ItemAdapter payAdapter;
    ObservableEmitter<PayMethodItem> rechargeEmitter;
    ObservableEmitter<PayMethodItem> emitter;
    final RechargePlanPresenter presenter = new RechargePlanPresenter(this);

    @Override
    public void loadData() {
        // The full page sets up its pay way list without loading it; the dialog loads in initView.
        if (payWayAdapter != null) {
            presenter.prepare();
            presenter.start();
        }
    }

    int getCreditsRequest() {
        return getIntent().getIntExtra("credits_request", 0);
    }

    /**
     * A package tap buys it at once with the selected pay way.
     */
    void startRecharge(int source, int price, String sub, int sortOrder, int base, int bonus, int coinAmount) {
        ItemAdapter adapter = payWayAdapter != null ? payWayAdapter : payAdapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            PayMethodItem payMethod = item instanceof RechargePlanWrapper ? ((RechargePlanWrapper) item).plan : (PayMethodItem) item;
            if (payMethod.selected || payMethod.checked) {
                presenter.purchase(payMethod, new RechargePlanItem(price, coinAmount, sortOrder, base, bonus, null, false, sub));
                return;
            }
        }
    }

    void recharge(int source, int price, String sub, int sortOrder, int base, int bonus, int coinAmount) {
        startRecharge(source, price, sub, sortOrder, base, bonus, coinAmount);
    }

    @Override
    public RechargePlanItem getSelectedPayType() {
        for (int i = 0; i < planAdapter.getItemCount(); i++) {
            RechargePlanItem item = (RechargePlanItem) planAdapter.getItem(i);
            if (item.selected) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void showPackages(List<RechargePlanItem> packages) {
        planAdapter.setItems(packages);
        planAdapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        View loading = findViewById(R.id.loading_view);
        if (loading != null) {
            loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        setLoadingVisible(false);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }
}
