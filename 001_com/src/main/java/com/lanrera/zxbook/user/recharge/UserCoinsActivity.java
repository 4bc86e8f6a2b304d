/*
 * Shows the user's coin balance and coin history in a list and reloads it after a purchase.
 * initViews registers the header and detail item types, builds the adapter and joins
 * PurchaseManager as a result listener; initData fetches the history off the main thread, builds
 * CoinDetail rows with a CoinHeader on top, and swaps them into the adapter. The header's recharge
 * button opens the recharge plans, two icons open the credit-about page and the coin bill, and
 * onDestroy drops the purchase listener.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResultListener;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class UserCoinsActivity extends SwipeBackActivity implements ItemClickListener, PurchaseResultListener {

    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.user_coin_list)
    RecyclerView mUserCoinList;

    private ItemAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCoinsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_coins;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Ties each item class the list holds to its layout and holder class before any item
        // reaches the adapter.
        ViewHolderFactory.getInstance().register(CoinHeader.class, R.layout.header_user_coins, UserCoinHeaderViewHolder.class);
        ViewHolderFactory.getInstance().register(CoinDetail.class, R.layout.item_user_coins, UserCoinItemDetailViewHolder.class);

        adapter = new ItemAdapter();
        adapter.setItemClickListener(this);
        mUserCoinList.setAdapter(adapter);
        mUserCoinList.setLayoutManager(new LinearLayoutManager(this));
        // Adds 40 dp of bottom padding, converted to pixels for this screen's density.
        mUserCoinList.setPadding(0, 0, 0, DeviceUtils.dpToPx(this, 40.0F));

        mTitleView.setTitle("我的书币");
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StatsUtils.pageExposedWithoutProps("user_coins");
        // The listener is removed again in onDestroy; between the two, purchase results arrive in
        // onResult.
        PurchaseManager.getInstance().addResultListener(this);
    }

    @Override
    public void initData() {
        // The adapter used in the callbacks is created in initViews, and the subscription is
        // handed to addDisposable.
        addDisposable(ApiClient.getInstance().getService(UserService.class)
                .getCreditsDetail()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(coinsDetailResult -> {
                    // A raw List is used because it holds both CoinDetail rows and the CoinHeader.
                    List coinDetails = new ArrayList<>();
                    for (CoinsDetailBean resultBean : coinsDetailResult.getValue()) {
                        // Null entries in the response are skipped rather than turned into rows.
                        if (resultBean == null) {
                            continue;
                        }
                        coinDetails.add(new CoinDetail(resultBean.amount, resultBean.source, resultBean.tip, resultBean.style));
                    }
                    long userId = UserManager.getInstance().getCurrentUserId();
                    CreditsBean credits = PurchaseManager.getInstance().getCredits(userId);
                    // the balance header goes on top of the detail list
                    if (credits != null) {
                        // The header is inserted only when PurchaseManager returns credits for the
                        // current user; otherwise the list shows details alone.
                        coinDetails.add(0, new CoinHeader(credits.totalAmount, credits.expireSoonAmount));
                    }
                    return coinDetails;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<List>) coinDetailBeanList -> {
                    // Clearing first makes a reload from onResult replace the rows instead of
                    // appending a second copy.
                    adapter.clearItems();
                    adapter.addItems(coinDetailBeanList);
                    adapter.notifyDataSetChanged();
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    // On failure the current rows stay as they are; the error is logged and a
                    // short toast is shown.
                    Logger2.error(TAG, "initData exception : " + throwable);
                    ToastUtil.showShortToast("获取我的书币失败");
                    adapter.notifyDataSetChanged();
                }));
    }

    @OnClick({R.id.iv_credit_about, R.id.iv_coin_bill})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_credit_about) {
            // Opens the page whose URL comes from Config in a web view, then records a page
            // exposure and a click event against the user_coins page.
            WebViewActivity.start(UserCoinsActivity.this, Config.CREDIT_ABOUT_URL.getValue(), "书币详情");
            StatsUtils.pageExposedWithoutProps("credit_about");
            StatsUtils.reportEventOnPage("credit_about_click", "user_coins");
        } else if (id == R.id.iv_coin_bill) {
            CoinBillActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.getInstance().removeResultListener(this);
    }

    @Override
    public void onResult(int code) {
        Logger2.debug(TAG, "UserCoinsActivity---onResult() called with: code = [" + code + "]");
        // Only code 1 triggers a reload; any other code is just logged.
        if (code == 1) {
            initData();
        }
    }

    @Override
    public void onItemAction(ItemAction action, Object item, int position) {
        // Only the header's recharge action is handled; other actions are ignored.
        if (action == ItemAction.TO_RECHARGE_VIEW) {
            RechargePlanActivity.start(this, 4, "normal");
        }
    }
}
