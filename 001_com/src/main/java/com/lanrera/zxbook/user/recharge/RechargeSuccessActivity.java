/*
 * Shown after a successful recharge. It loads the current balance on an I/O thread, then chooses
 * what fills the lower module by whether the current user has a bound account. An unbound user
 * gets the bind-account fragment with both buttons hidden; a bound user gets a four-column grid of
 * recommended books from the server. Leaving through the title's back or the system back repeats
 * the account check on an I/O thread, and an unbound user must confirm in a dialog before the
 * activity closes.
 */
package com.lanrera.zxbook.user.recharge;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechargeSuccessActivity extends SwipeBackActivity {
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.coins_tip)
    TextView mCoinsTip;
    @BindView(R.id.btn_complete)
    TextView mBtnComplete;
    @BindView(R.id.btn_recharge_continue)
    TextView mBtnRechargeContinue;
    @BindView(R.id.module_tip)
    TextView mModuleTip;
    @BindView(R.id.module_container)
    FrameLayout mModuleContainer;
    @BindView(R.id.recommend_list)
    RecyclerView mRecommendList;

    public static void start(Context context) {
        Intent intent = new Intent(context,RechargeSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_success;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The user id and credits are read on an I/O thread and the text is set on the main
        // thread; on error the tip is left unchanged and the error is only logged.
        addDisposable(Observable.fromCallable(() -> {
            long currentUserId = UserManager.getInstance().getCurrentUserId();
            return PurchaseManager.getInstance().getCredits(currentUserId);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(creditsBean -> {
                    mCoinsTip.setText(String.format(Locale.CHINA, "当前余额：%d书币", creditsBean.totalAmount));
                }, e -> Logger2.logDebug(tag, e)));
        setupListeners();
    }

    private void setupListeners() {
        mTitleView.setBackListener(v -> {
            exitWithAccountCheck();
        });

        mBtnComplete.setOnClickListener(v -> {
            finish();
        });
        mBtnRechargeContinue.setOnClickListener(v -> {
            finish();
            // finish does not stop the rest of the lambda, so the plan screen still starts after
            // this one is marked to close.
            RechargePlanActivity.start((Context) this, 6, "normal");
        });
    }

    @Override
    public void onBackPressed() {
        // System back does not finish directly; it goes through the same account check as the
        // title's back button.
        exitWithAccountCheck();
    }

    private void exitWithAccountCheck() {
        // The user is loaded off the main thread; if that fails, only a warning is logged and the
        // activity stays open.
        addDisposable(Observable.fromCallable(() -> UserManager.getInstance().getCurrentUser())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    if (!GuestManager.getInstance().hasBindAccount(user)) {
                        showBindDialog();
                    } else {
                        finish();
                    }
                }, e -> Logger2.logWarn(tag, e)));
    }


    private void showBindDialog() {
        // Any button dismisses the dialog, but only the positive one closes the activity; cancel
        // keeps the user on this screen.
        new CommonDialog.Builder(this).setMessage("绑定账号可以保证余额安全，确定不绑定吗？")
                .setPositiveColor(ResourceUtil.getColor3(R.color.color_black_20))
                .setPositiveText(ResourceUtil.getString(R.string.confirm))
                .setNegativeColor(ResourceUtil.getColor3(R.color.color_red_100))
                .setNegativeText(ResourceUtil.getString(R.string.cancel))
                .setOnClickListener((dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE)   // 确定
                    {
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    public void loadContent() {
        addDisposable(Observable.fromCallable(() -> UserManager.getInstance().getCurrentUser())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    boolean hasBind = GuestManager.getInstance().hasBindAccount(user);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (!hasBind) {
                        // Both exit buttons are hidden for an unbound user, so back becomes the
                        // way out, and back still goes through the bind check.
                        mBtnComplete.setVisibility(View.GONE);  //隐藏按钮
                        mBtnRechargeContinue.setVisibility(View.GONE);
                        int maxAwardCredits = GuestManager.getInstance().getMaxAwardCredits();
                        mModuleTip.setText(String.format(Locale.CHINA, "绑定账号可再领%d书币", maxAwardCredits));
                        // The margins are written into the container's existing layout params
                        // object; dpToPx turns 40 and 24 dp into pixels for this device.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mModuleContainer.getLayoutParams();
                        params.topMargin = DeviceUtils.dpToPx(this, 40.0F);
                        params.leftMargin = DeviceUtils.dpToPx(this, 24.0F);
                        params.rightMargin = DeviceUtils.dpToPx(this, 24.0F);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "type_pop");
                        BindAccountItemsFragment bindAccountItemsFragment = BaseFragment.createFragment(bundle, BindAccountItemsFragment.class);
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state, at the cost that the add may be lost on restore.
                        fragmentManager.beginTransaction().add(R.id.module_container, bindAccountItemsFragment).commitAllowingStateLoss();
                    } else {
                        mModuleTip.setText("根据你的喜好推荐");
                        loadRecommendations();
                    }
                }, e ->
                        Logger2.logWarn(tag, e))
        );
    }

    private void loadRecommendations() {
        // Errors are only logged, which leaves the recommendation list empty.
        addDisposable(ApiClient.getInstance().getService(BookApiService.class).getRechargeSuccessRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRecommendations, e -> Logger2.logDebug(tag, e)));
    }

    private void showRecommendations(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> response) {
        List<HomePageBean.ModuleBean.ItemsBean> value = response.getValue();
        // A null or empty list returns before any padding, registration or adapter setup, so the
        // grid stays blank.
        if(value == null || value.isEmpty()){
            return;
        }
        mRecommendList.setPadding(DeviceUtils.dpToPx(this, 16.0F), 0, DeviceUtils.dpToPx(this, 16.0F), DeviceUtils.dpToPx(this, 20.0F));
        // Registers the row layout and holder for RechargeList before the adapter holding those
        // items is attached.
        ViewHolderFactory.getInstance().register(RechargeList.class, R.layout.item_recharge_success_recommend, RechargeSuccessRecommendViewHolder.class);
        List<RechargeList> recommendItems = toRecommendItems(value);
        ItemAdapter adapter = new ItemAdapter();
        adapter.setItems(recommendItems);
        mRecommendList.setAdapter(adapter);
        mRecommendList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    private List<RechargeList> toRecommendItems(List<HomePageBean.ModuleBean.ItemsBean> value) {
        List<RechargeList> recommendItems = new ArrayList<>();
        // Copies name, cover and bookMark field by field, making one RechargeList per source item
        // in the same order.
        for (HomePageBean.ModuleBean.ItemsBean bean : value) {
            RechargeList recommendBook = new RechargeList();
            recommendBook.title = bean.name;
            recommendBook.coverUrl = bean.coverUrl;
            recommendBook.bookMark = bean.bookMark;
            // The link is a router URI for /bookdetail with the book id as a query parameter;
            // bookId 42 gives the query bookId=42.
            recommendBook.linkUrl = UriRouter.buildUri("/bookdetail").appendQueryParameter("bookId", String.valueOf(bean.bookId)).build().toString();
            recommendItems.add(recommendBook);
        }
        return recommendItems;
    }

}
