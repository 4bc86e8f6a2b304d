/*
 * Shows a dimmed, dialog-style pay screen for one recharge package: the launch extras give the
 * amount, plan, package, credits and title, and an optional JSON array of channel keys becomes a
 * single-choice list of pay methods. Tapping pay pushes the selected method into an emitter.
 * initData routes that emitter through an 800 ms throttleFirst onto the main thread, where
 * startRecharge builds a RechargeParam and hands it to a new RechargePresenter. The presenter's
 * callback either finishes the screen or first checks on a background thread whether to show the
 * bind-account tip, and that check finishes the screen in every outcome. Back, the empty area and
 * the close icon all go through a confirm dialog that logs a cancel event with the reason.
 */
package com.lanrera.zxbook.user.recharge;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.DividerItemDecoration;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RechargeActivity extends BaseActivity {
    private static final String TAG = "RechargeActivity";

    /**
     * Amount in hundredths of the displayed unit; initData divides it by 100 for the price text.
     */
    private int payAmount;
    private long rechargePlanId;
    private long packageId;
    private int credits;
    private int creditsGift;
    private String title;
    private int windowId;
    /**
     * When true, the recharge callback checks whether to show the bind-account tip before closing;
     * initData defaults it to true when the extra is absent.
     */
    private boolean bindAccount;
    private LoadingDialog loadingDialog;
    /**
     * Holds the latest exit dialog so onDestroy can dismiss it; each showExitDialog call replaces
     * it.
     */
    private Dialog exitDialog;
    private TextView titleView;

    /**
     * Packs every argument into extras under the keys initData reads back, so a key renamed here
     * must be renamed there too; json_string carries the JSON list of channel keys, and the result
     * returns under request code 1000.
     */
    public static void start(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits, int creditsGift, String title, int windowId, String json_string, boolean bindAccount) {
        Intent i = new Intent(activity, RechargeActivity.class);
        i.putExtra("rechargePlanId", rechargePlanId);
        i.putExtra("packageId", packageId);
        i.putExtra("payAmount", payAmount);
        i.putExtra("credits", credits);
        i.putExtra("creditsGift", creditsGift);
        i.putExtra("title", title);
        i.putExtra("windowId", windowId);
        i.putExtra("json_string", json_string);
        i.putExtra("bindAccount", bindAccount);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(i, 1000);
    }


    /**
     * Delegates to DialogActivity, which takes the whole RechargeParam instead of separate extras.
     */
    public static void startDialog(Activity activity, RechargeParam param, int requestCode) {
        DialogActivity.startRechargeWithParam(activity, param, requestCode);
    }

    @BindView(R.id.listview)
    RecyclerView mListview;

    @BindView(R.id.tv_price)
    TextView mTvPrice;
    ItemAdapter adapter;
    /**
     * Set when the throttled stream built in initData is subscribed; the pay button pushes
     * selected methods into it, so it stays null until initData has run.
     */
    private ObservableEmitter<PayMethodItem> rechargeEmitter;
    /**
     * Replaced by a new presenter on each recharge attempt; onDestroy disposes only the one held
     * here.
     */
    private RechargePresenter payer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent and dims whatever is behind it to 40%, so the
        // layout appears as a panel over the previous screen.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.4f);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        // Tells the shared ItemAdapter which layout and holder to use for PayMethodItem rows;
        // RechargePlanActivity registers the same mapping.
        ViewHolderFactory.getInstance().register(PayMethodItem.class, R.layout.item_recharge, RechargeViewHolder.class);

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        dividerItemDecoration.setDivider(getResources().getDrawable(R.drawable.shelf_item_divider));
        dividerItemDecoration.setInsets(getResources().getDimensionPixelSize(R.dimen.distance_56), 0, getResources().getDimensionPixelSize(R.dimen.distance_16), 0);
        dividerItemDecoration.setSkipCount(1);
        mListview.addItemDecoration(dividerItemDecoration);

        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(this));
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object data, int position) {
                // Leaves only the tapped row selected: tapping position 1 of three rows sets them
                // to false, true, false, and the full refresh redraws every check mark.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    PayMethodItem payMethod = (PayMethodItem) adapter.getItem(i);
                    payMethod.selected = position == i;
                }
                adapter.notifyDataSetChanged();
            }
        });
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        // Reads the extras written by start; a missing number falls back to zero, which also hides
        // the price below. This step needs titleView, mTvPrice and adapter from initViews to be
        // set already.
        payAmount = getIntent().getIntExtra("payAmount", 0);
        rechargePlanId = getIntent().getLongExtra("rechargePlanId", 0L);
        packageId = getIntent().getLongExtra("packageId", 0);
        credits = getIntent().getIntExtra("credits", 0);
        creditsGift = getIntent().getIntExtra("creditsGift", 0);
        title = getIntent().getStringExtra("title");
        windowId = getIntent().getIntExtra("windowId", 0);
        bindAccount = getIntent().getBooleanExtra("bindAccount", true);
        // An empty or missing title falls back to the default recharge title string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.recharge_title);
        }
        titleView.setText(title);
        // The price is shown only for a positive amount: 1990 becomes 1990 / 100.0 = 19.9 and
        // displays as "19.9元", while zero leaves the layout's own text.
        if (payAmount > 0) {
            double amount = payAmount / 100.0;
            mTvPrice.setText(amount + "元");
        }

        // The channel list is optional; an empty extra, a null parse result or an empty array all
        // leave the pay-method list empty, and pay then has nothing to emit.
        String channels = getIntent().getStringExtra("json_string");
        if (!TextUtils.isEmpty(channels)) {
            List<String> payChannels = JsonUtil.fromJsonType(channels, new TypeToken<List<String>>() {
            }.getType());
            if (payChannels != null && !payChannels.isEmpty()) {
                setPayWays(payChannels);

            }

        }
        // throttleFirst passes the first method and drops any others within 800 ms, so two taps
        // 300 ms apart start only one recharge. observeOn is needed because throttleFirst emits on
        // the computation scheduler, and startRecharge touches views.
        addDisposable(Observable.create(new ObservableOnSubscribe<PayMethodItem>() {
            @Override
            public void subscribe(ObservableEmitter<PayMethodItem> emitter) throws Exception {
                rechargeEmitter = emitter;
            }
        }).throttleFirst(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayMethodItem>() {
                    @Override
                    public void accept(PayMethodItem rechargeItem) throws Exception {
                        startRecharge(rechargeItem);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends this stream, so after one failure later pay taps no longer
                        // reach startRecharge.
                        Logger2.error(TAG, "init recharge exception : " + throwable);
                    }
                }));
    }

    /**
     * Builds one row per channel key, in input order. Only "alipay" and "wxpay" get a logo,
     * labels, a package name and an installed state from the package manager, and "wxpay" starts
     * selected. Any other key still produces a row, with logo -1, empty texts and installed false.
     */
    private void setPayWays(List<String> channels) {
        List<PayMethodItem> payMethodItems = new ArrayList<>();
        for (String channel : channels) {
            int logo = -1;
            String name = "";
            String desc = "";
            String packageName = "";
            boolean isSelected = false;
            boolean isInstalled = false;
            switch (channel) {
                case "alipay":
                    logo = R.drawable.ic_alipay;
                    desc = "支付宝";
                    name = "支付宝支付";
                    packageName = "com.eg.android.AlipayGphone";
                    isInstalled = PackageUtil.isPackageInstalled(this, packageName);
                    break;
                case "wxpay":
                    isSelected = true;
                    logo = R.drawable.ic_wechatpay;
                    desc = "微信";
                    name = "微信支付";
                    packageName = "com.tencent.mm";
                    isInstalled = PackageUtil.isPackageInstalled(this, packageName);
                    break;
                default:
                    break;
            }

            payMethodItems.add(new PayMethodItem(channel, logo, name, desc, isSelected, isInstalled, packageName));
        }

        adapter.addItems(payMethodItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Map<String, String> map = new HashMap<>();
        map.put("error_message", "back");
        showExitDialog(map);

    }


    @OnClick({R.id.empty_view, R.id.img_close, R.id.tv_pay})
    public void onViewClicked(View view) {
        int id = view.getId();
        // The three exits share the confirm dialog and differ only in the reason they record:
        // "cancel" for the empty area and "close" for the close icon.
        if (id == R.id.empty_view) {
            Map<String, String> map = new HashMap<>();
            map.put("error_message", "cancel");
            showExitDialog(map);
        } else if (id == R.id.img_close) {
            Map<String, String> map = new HashMap<>();
            map.put("error_message", "close");
            showExitDialog(map);

        } else if (id == R.id.tv_pay) {
            // Walks every row. Each selected row whose app is installed is emitted, and the first
            // selected row that is not installed shows an install prompt and stops the walk. With
            // no row selected nothing is emitted and choice stays 0, so the log cannot tell that
            // case from picking the first row.
            int choice = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                PayMethodItem payMethod = (PayMethodItem) adapter.getItem(i);
                if (payMethod.selected != true) {
                    continue;
                }
                // Uses the installed flag captured in setPayWays, so an app installed while this
                // screen is open is not seen until the list is rebuilt.
                if (!payMethod.installed) {
                    new CommonDialog.Builder(this).setMessage("请先安装" + payMethod.name)
                            .setPositiveText("确定")
                            .setPositiveColor(ResourceUtil.getColor(R.color.color_black_40))
                            .setOnClickListener((dialog, which) -> dialog.dismiss())
                            .create().showDialog();
                    return;
                }
                // Goes through the throttled stream instead of calling startRecharge directly, so
                // repeated taps within 800 ms collapse into one.
                rechargeEmitter.onNext(payMethod);
                choice = i;
            }
            Logger2.debug(TAG, "choice = " + choice);

        }
    }

    /**
     * Builds and shows a new dialog on each call. Cancel only dismisses it; confirm sends a
     * recharge_cancel event carrying map, then finishes the activity before dismissing.
     */
    public void showExitDialog(Map<String, String> map) {
        exitDialog = new CommonDialog.Builder(this)
                .setMessage(R.string.exit_recharge)
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.confirm)
                .setPositiveColor(ResourceUtil.getColor(R.color.color_black_40))
                .setNegativeColor(ResourceUtil.getColor(R.color.theme_color))
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            StatsUtils.onEvent("recharge_cancel", "recharge_dialog", map);
                            finish();
                            dialog.dismiss();
                            break;
                    }
                })
                .show();
    }

    /**
     * Logs the item as JSON, sets the loading text and maps the channel key to a PayType. The
     * RechargeParam carries the values read in initData plus the chosen key. The callback passed
     * last decides how the screen closes: with bindAccount it defers to checkBindAccount,
     * otherwise it finishes at once.
     */
    private void startRecharge(PayMethodItem rechargeItem) {
        Logger2.info(TAG, "recharge() called with: rechargeItem = [" + new Gson().toJson(rechargeItem) + "]");
        loadingDialog.setMessage(R.string.loading_to_load);

        PayType payType = PayType.fromChannel(rechargeItem.payType);
        RechargeParam param = new RechargeParam(payType, rechargeItem.payType, rechargePlanId, packageId, payAmount, credits, creditsGift, windowId);
        payer = new RechargePresenter(this);
        payer.recharge(param, loadingDialog, false, () -> {
            if (bindAccount) {
                checkBindAccount();
            } else {
                finish();
            }
        });
    }

    /**
     * Reads the current user and guest state on the io scheduler and yields true only when a saved
     * guest exists for the user id and no account is bound. doFinally finishes the activity on
     * success and on error, after the value has been handled, so the tip activity starts before
     * this screen closes; an error is only logged.
     */
    private void checkBindAccount() {
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        final User user = UserManager.getInstance().getCurrentUser();
                        boolean hasSavedGuest = GuestManager.getInstance().hasSavedGuest(user.id);
                        boolean hasBindAccount = GuestManager.getInstance().hasBindAccount(user);
                        return hasSavedGuest && !hasBindAccount;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        RechargeActivity.this.finish();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean showTipView) throws Exception {
                        if (showTipView) {
                            FirstChargeTipBindAccountActivity.start(RechargeActivity.this);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logDebug(TAG, throwable);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs so they do not outlive the activity window, then disposes the
        // latest presenter.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if (payer != null) {
            payer.dispose();
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
