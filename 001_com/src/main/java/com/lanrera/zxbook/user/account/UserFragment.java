/*
 * Renders a user account tab. The fixed header views show the avatar, the name, the coin totals
 * and the best recharge gift, and a RecyclerView shows a list assembled from several sections.
 * loadData reads the current user off the main thread. updateUserView then clears and refills the
 * header grid, the config-driven entries and the fixed menu, and rebuildList concatenates them
 * with the balance row into displayItems for the adapter. Listeners registered in initViews and
 * removed in onDestroyView let the user, credits, feedback and bind-state sources push partial
 * updates into the same shared lists. Clicks are routed by item type and tag, and actions that
 * need an account fall back to login when no user is loaded.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.update.UpgradeManager;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.SpaceData;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.UserCenterItemV2;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.account.b.AccountListModel;
import com.lanrera.zxbook.user.account.b.SelectState;
import com.lanrera.zxbook.user.account.c.AccountGridHolder;
import com.lanrera.zxbook.user.account.c.WithdrawViewHolder;
import com.lanrera.zxbook.user.account.d.BindStateHub;
import com.lanrera.zxbook.user.feedback.FeedbackChoiceListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackReplyListener;
import com.lanrera.zxbook.user.feedback.HelpAndFeedbackActivity;
import com.lanrera.zxbook.user.feedback.MyFeedbackFragment;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.recharge.UserCoinsActivity;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.ClickUtil;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class UserFragment extends BaseFragment implements BindStateHub.Listener, UserChangeListener, FeedbackReplyListener, FeedbackChoiceListener, PurchaseManager.CreditsListener {
    @BindView(R.id.img_user)
    ImageView mImgUser;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_recharge_discount_type)
    TextView mTvDiscountType;
    @BindView(R.id.tv_recharge_discount)
    TextView mTvRechargeDiscount;
    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_coins)
    TextView mTvCoins;
    @BindView(R.id.tv_limit_coins)
    TextView mTvLimit;

    /**
     * Section lists filled by updateUserView; rebuildList copies them in order into displayItems,
     * the list the adapter shows, so a change to a section appears on screen only after
     * rebuildList runs.
     */
    ArrayList<ArchItem> userHeaderItems = new ArrayList<>();
    ArrayList<AccountItem> entryItems = new ArrayList<>();
    ArrayList<ArchItem> menuItems = new ArrayList<>();
    ArrayList<ArchItem> displayItems = new ArrayList<>();
    ItemAdapter adapter;
    private User user;
    /**
     * Withdrawal-balance row. It is placed in displayItems only while a user with an id other than
     * -1 is loaded, and its values come from loadWithdrawalInfo and onChanged.
     */
    SelectState balanceItem;
    /**
     * One spacer instance reused between sections, so the same object can appear several times in
     * displayItems.
     */
    private SpaceData spacerItem;
    /**
     * Unread feedback reply count. loadUser writes it on an io thread and refreshFeedbackCount
     * writes it on the main thread; buildMenuItems and setRedPointVisibility read it to build the
     * my-feedback subtitle.
     */
    private int feedbackCount;
    /**
     * State for isRapidTap: lastTapTime marks the start of the current 3000 ms window and tapCount
     * counts the taps inside it.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;
    private static final int RAPID_TAP_THRESHOLD_TIMES = 4;
    private static final int RAPID_TAP_INTERVAL_MS = 3000;
    /**
     * Gap handed to ClickUtil so that taps it reports as repeats within this many milliseconds
     * start no update check.
     */
    private int tapIntervalMs = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.tab_user_fragment_charge;
    }

    @Override
    public void initViews(View contentView) {
        // Maps each item class to its layout and holder in the shared factory; this has to happen
        // before the adapter binds any of these item types.
        ViewHolderFactory.getInstance().register(AccountItem.class, R.layout.item_account_view, AccountViewHolder.class);
        ViewHolderFactory.getInstance().register(CoinItem.class, R.layout.item_user_coin, CoinItemHolder.class);
        ViewHolderFactory.getInstance().register(TextItem.class, R.layout.item_user_text_view, TextItemHolder.class);
        ViewHolderFactory.getInstance().register(SelectState.class, R.layout.item_user_cash, WithdrawViewHolder.class);
        ViewHolderFactory.getInstance().register(AccountListModel.class, R.layout.item_user_four_entry, AccountGridHolder.class);
        spacerItem = new SpaceData((int) ResourceUtil.getDimension(R.dimen.distance_12), 0);
        balanceItem = new SelectState();

        // Each of the five listener registrations made here is undone in onDestroyView.
        BindStateHub.getInstance().addListener(this);
        BookShelfManager.getInstance();
        UserManager.getInstance().addUserChangeListener(this);
        PurchaseManager.getInstance().addCreditsListener(this);

        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Routes list taps by item class. A coin tap needs a loaded user and goes to login
        // otherwise.
        adapter.setItemClickListener((action, object, position) -> {
            if (object instanceof CoinItem) {
                if (user != null) {
                    UserCoinsActivity.start(activity);
                } else {
                    login();
                }
            } else if (object instanceof TextItem) {
                //连续快速点击时显示渠道信息
                if (isRapidTap()) {
                    ChannelUtil.readSystemChannel(getActivity(), new ChannelUtil.ChannelCallback() {
                        @Override
                        public void onChannel(String channel) {
                            // The app's channel is shown as a toast only when the system channel
                            // equals this one value; for any other channel the tap does nothing
                            // visible.
                            if (TextUtils.equals(channel, "samsungnz")) {
                                ToastUtil.showShortToast(ChannelUtil.getChannel(getActivity()));
                            }
                        }
                    });
                }
            } else if (object instanceof SelectState) {
                UserFragment.this.handleBalanceClick(action, (SelectState) object);
            } else if (object instanceof AccountItem) {
                UserFragment.this.handleEntryClick((AccountItem) object);
            }
        });

        FeedbackManager.getInstance().addMessageListener(this);
        FeedbackManager.getInstance().addClosedListener(this);
    }

    private void handleBalanceClick(ItemClickListener.ItemAction action, SelectState item) {
        // The cash page is opened from the action handed to loginForAction rather than directly,
        // so the login flow runs first. The action is an empty Observable whose completion opens
        // the page for the tapped part of the row on the main thread.
        UserManager.getInstance().loginForAction(getActivity(), () -> io.reactivex.Observable.empty().doOnComplete(() -> openCashPage(action)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LoggingObserver<>())).subscribe();
    }

    private void openCashPage(ItemClickListener.ItemAction action) {
        // A plain row tap opens the balance page and a tap on the row's action opens the
        // withdrawal page; any other action does nothing.
        switch (action) {
            case COMMON_ITEM_CLICK:
                WebViewActivity.start(getContext(), "https://books.example/system/balance/mall", "");
                trackUserEvent("click_user_cash");
                break;
            case ACTION_ITEM_CLICK:
                WebViewActivity.start(getContext(), "https://books.example/system/withdrawal/mall", "");
                trackUserEvent("click_user_cash_withdrawal");
                break;
        }
    }

    private void trackUserEvent(String name) {
        HashMap<String, String> params = new HashMap<>();
        // balance_enough is sent only when the balance row holds data. It is true when state is at
        // least extra: state 500 with extra 300 gives "true", and state 200 with extra 300 gives
        // "false".
        if (balanceItem != null && !balanceItem.isEmpty()) {
            params.put("balance_enough", String.valueOf(balanceItem.state >= balanceItem.extra));
        }

        StatsUtils.onEvent(name, "user", params);
    }

    private void handleEntryClick(AccountItem item) {
        // tag identifies the fixed rows such as buyed, history, bind and setting. Every
        // config-driven entry shares the tag jump_v2 and is told apart by its footer, which holds
        // the config key.
        switch (item.tag) {
            case "buyed":
                PurchasedBookFragment.start(activity, "");
                StatsUtils.reportEventOnPage("user_buyed_click", "user");
                break;
            case "coins":
                if (user != null) {
                    UserCoinsActivity.start(activity);
                } else {
                    login();
                }
                break;
            case "check_update":
                checkUpdate();
                break;
            case "history":
                EmptyActivity.startHistory((Context) activity, getString(R.string.open_history));
                StatsUtils.reportEventOnPage("user_history_click", "user");
                break;
            case "about": {
                // Vendor and SDK builds read one about-page URL config value, and other builds
                // read another.
                String url = BuildFlags.isVendorChannel || BuildFlags.isSdkChannel ? Config.ABOUT_URL_V6.getValue() : Config.CBOOK_ABOUT_URL_V6.getValue();
                WebViewActivity.start(activity, url, item.label);
                StatsUtils.pageExposedWithoutProps("about");
                StatsUtils.reportEventOnPage("user_about_click", "user");
                break;
            }
            case "bind":
                // The bind red point is cleared both on screen and in RedPointStore for this user
                // before the bind flow opens, so it stays hidden after the next rebuild.
                if (GuestManager.getInstance().isSupported()) {
                    setRedPointVisibility("bind", false, false);
                    RedPointStore.setPointShown(getUserId(), "bind", false);
                    GuestManager.getInstance().openBindAccount(activity);
                }
                break;
            case "feedback":
                if (BuildFlags.isVendorChannel || BuildFlags.isSdkChannel) {
                    HelpAndFeedbackActivity.start(activity);
                } else {
                    UserFeedbackActivity.launch(activity);
                }
                StatsUtils.reportEventOnPage("user_feedback_click", "user");
                break;
            case "my_feedback":
                MyFeedbackFragment.openMyFeedback(activity, ResourceUtil.getString(R.string.feedback_my_feedback));
                StatsUtils.reportEventOnPage("my_feedback_click", "user");
                setRedPointVisibility("my_feedback", false, false);
                break;
            case "setting":
                SettingFragment.start(activity, ResourceUtil.getString(R.string.settings));
                break;
            case "jump_v2":
                if (item.intent == null) {
                    return;
                }
                // The red point is cleared for the entry's config key first. If startActivity
                // throws, the Throwable is swallowed and no click event is logged, because the
                // logging comes after the launch.
                try {
                    RedPointStore.setPointShown(getUserId(), String.valueOf(item.footer), false);
                    setRedPointVisibility("jump_v2", false, false);
                    activity.startActivity(item.intent);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pkg", item.intent.getPackage());
                    params.put("action", item.intent.getAction());
                    params.put("uri", item.intent.getDataString());
                    params.put("key", String.valueOf(item.footer));
                    StatsUtils.logEvent("user_entry_click_v2", "user", params);
                } catch (Throwable e) {
                    //ignore
                }
                break;
        }
    }

    private boolean isRapidTap() {
        // The window is anchored at the first tap after a gap of at least 3000 ms, and later taps
        // do not move it. Trace: taps at 0, 0.5, 1, 1.5 and 2 s leave tapCount at 0, 1, 2, 3 and
        // 4, so only the fifth tap returns true; a sixth tap inside the window makes it 5 and
        // returns false.
        long delta = SystemClock.elapsedRealtime() - lastTapTime;
        boolean isRapidTap = false;
        if (delta < RAPID_TAP_INTERVAL_MS) {
            tapCount++;
        } else {
            tapCount = 0;
            lastTapTime = SystemClock.elapsedRealtime();
        }

        if (tapCount == RAPID_TAP_THRESHOLD_TIMES) {
            isRapidTap = true;
        }
        return isRapidTap;
    }

    private void checkUpdate() {
        if (!ClickUtil.getInstance().isRepeatClick(tapIntervalMs)) {
            UpgradeManager.getInstance().checkUpdate(true);
            StatsUtils.reportEventOnPage("user_check_version_click", "user");
        }
    }

    @Override
    public void loadData() {
        loadUser();
    }

    private void loadUser() {
        // The callable runs on an io thread and also refreshes feedbackCount for the menu built
        // later. Returning null when nobody is signed in makes RxJava 2 signal an error. The
        // logged-out case therefore reaches doOnError, which renders the empty view, and the final
        // error consumer then logs it.
        addDisposable(io.reactivex.Observable.fromCallable((Callable<User>) () -> {
            User user = UserManager.getInstance().getCurrentUser();
            feedbackCount = FeedbackManager.getInstance().getUnreadCount();
            if (user == null) {
                return null;
            } else {
                //grantTypes为空时重新获取
                return user.grantTypes == null ? UserManager.getInstance().refreshGrantTypes(user) : user;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(user -> {
            // The field is set before flatMap runs, so isLoggedIn below sees the user just loaded.
            this.user = user;
            updateUserView(this.user);
        }).doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
            updateUserView((User) null);
        }).flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<User, io.reactivex.ObservableSource>) user -> {
            // Signed-in users also load the withdrawal balance. Otherwise a single true lets the
            // chain complete without a second request.
            if (isLoggedIn()) {
                return loadWithdrawalInfo();
            }
            return io.reactivex.Observable.just(true);
        })).subscribe(o -> {
        }, (io.reactivex.functions.Consumer<Throwable>) e -> {
            Logger2.logError(tag, e);
        }));
    }

    private io.reactivex.Observable<UserManager.WithdrawalInfo> loadWithdrawalInfo() {
        // On error, the list is rebuilt with whatever balanceItem already holds. A non-null result
        // is stored first and the list rebuilt after, so the balance row shows the new values.
        return io.reactivex.Observable.fromCallable((Callable<UserManager.WithdrawalInfo>) () -> UserManager.getInstance().getWithdrawalInfo()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
            rebuildList();
        }).doOnNext(info -> {
            if (info != null) {
                balanceItem.setStateWithExtra(info.amount, info.withdrawal_amount);
                rebuildList();
            }
        });
    }

    void updateUserView(User user) {
        // All four lists are cleared and refilled on each call. loadEntries has to run before
        // updateHeaderItems, which moves the jifensc entry out of entryItems into the header grid.
        // buildMenuItems has to run before rebuildList, which only concatenates what the sections
        // already hold.
        userHeaderItems.clear();
        entryItems.clear();
        menuItems.clear();
        displayItems.clear();

        loadEntries();

        updateHeaderItems(user);

        buildMenuItems();
        rebuildList();

        refreshPurchase(user);

        if (user != null) {
            // For a loaded user, stored red-point keys are pruned for that id and the recharge
            // discount is fetched again.
            RedPointStore.pruneKeys(user.id);
            loadRechargePlan();
        }
    }

    private void loadRechargePlan() {
        io.reactivex.Observable<HttpResultBean<RechargePlanBean>> task;
        // One channel flag selects a different recharge-plan endpoint; both endpoints are called
        // with 0.
        if (BuildFlags.isHuaweiChannel) {
            task = ApiClient.getInstance().getService(UserService.class).getRechargePlanHuawei(0);
        } else {
            task = ApiClient.getInstance().getService(UserService.class).getRechargePlan(0);
        }
        addDisposable(task
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<HttpResultBean<RechargePlanBean>>) httpBean -> {
                    // Throwing inside the success consumer sends an unsuccessful response to the
                    // error consumer. Server failures are therefore logged like network errors,
                    // and the discount views keep their previous state.
                    if (!httpBean.isSuccess()) {
                        throw new Exception(httpBean.getMessage());
                    }

                    updateDiscount(httpBean.getValue());
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    Logger2.error(tag, "init data exception : " + throwable);
                }));
    }

    /**
     * 显示所有档位中最大的赠送书币
     */
    private void updateDiscount(RechargePlanBean value) {
        // Scans the basic packages, then the special ones, with a strict greater-than, so the
        // earlier plan wins a tie. Example: basic gifts 100 and 300 with a special gift of 300
        // keep the basic 300 plan.
        RechargePlanBean.PackagesBean maxPlan = null;
        if (value.basicPackages != null) {
            for (RechargePlanBean.PackagesBean rechargePlan : value.basicPackages) {
                if (maxPlan == null || rechargePlan.creditsGift > maxPlan.creditsGift) {
                    maxPlan = rechargePlan;
                }
            }
        }
        if (value.specialPackages != null) {
            for (RechargePlanBean.PackagesBean rechargePlan : value.specialPackages) {
                if (maxPlan == null || rechargePlan.creditsGift > maxPlan.creditsGift) {
                    maxPlan = rechargePlan;
                }
            }
        }
        // Both discount labels are shown only when some plan exists with a non-zero gift; with no
        // packages, or with every gift at 0, both are hidden.
        if (maxPlan != null && maxPlan.creditsGift != 0) {
            mTvRechargeDiscount.setVisibility(View.VISIBLE);
            mTvDiscountType.setVisibility(View.VISIBLE);
            mTvRechargeDiscount.setText(maxPlan.creditsGift + "");
        } else {
            mTvRechargeDiscount.setVisibility(View.GONE);
            mTvDiscountType.setVisibility(View.GONE);
        }
    }

    private void updateHeaderItems(User user) {
        if (user != null) {
            Logger2.debug(tag, "updateHeaderItems: " + user.toString());
            // Users with a saved guest record get the guest avatar as placeholder, and others get
            // the failure avatar.
            int avatarPlaceholder = GuestManager.getInstance().hasSavedGuest(user.id) ? R.drawable.icon_avatar_guest_48 : R.drawable.icon_avatar_fail_48;
            ImageUtils.loadUrlCrossFadeWithPlaceholder(mImgUser, user.icon, avatarPlaceholder);
            mTvName.setText(user.nickname);
            AccountItem buyedItem = new AccountItem(R.drawable.ic_user_buyed, "已购", "buyed").setTitle("已购");
            AccountItem historyItem = new AccountItem(R.drawable.ic_history, "阅读历史", "history").setTitle("阅读历史");
            AccountItem bindItem = null;
            // The bind entry is built only for accounts without a bound account, and its visible
            // flag follows the stored red-point state for this user.
            if (!GuestManager.getInstance().hasBindAccount(user)) {
                boolean indicatorShown = RedPointStore.isPointShown(getUserId(), "bind");
                bindItem = GuestManager.getInstance().buildBindItem("bind", indicatorShown);
                bindItem.setVisible(indicatorShown);
            }

            AccountItem jifenItem = null;
            // Picks the first config entry whose footer starts with jifensc. If none matches,
            // jifenItem stays null and remove(null) leaves entryItems unchanged.
            for (AccountItem entryItem : entryItems) {
                if (entryItem.footer != null && entryItem.footer.startsWith("jifensc")) {
                    jifenItem = entryItem;
                    break;
                }
            }
            entryItems.remove(jifenItem);//只展示在用户登录入口处

            // The header grid holds the purchased, history, bind and points entries, in that
            // order, as a single list row.
            AccountListModel listModel = new AccountListModel();
            listModel.addAccount(buyedItem);
            listModel.addAccount(historyItem);
            listModel.addAccount(bindItem);
            listModel.addAccount(jifenItem);
            userHeaderItems.add(listModel);
        } else {
            // When logged out, userHeaderItems stays empty, so rebuildList shows no grid; the coin
            // text and the expiring-coins label are also cleared.
            mTvName.setText("");
            ImageUtils.loadUrlCrossFadeWithPlaceholder(mImgUser, "", R.drawable.icon_avatar_fail_48);
            mTvCoins.setText("");
            mTvLimit.setVisibility(View.GONE);
        }
    }

    private void buildMenuItems() {
        // Menu order: spacer, settings, feedback, my feedback, the optional update check, about,
        // and the trailing text row that rapid taps target.
        menuItems.add(spacerItem);
        menuItems.add(new AccountItem(R.drawable.ic_user_setting, "设置", "setting"));
        menuItems.add(new AccountItem(R.drawable.ic_user_feedback, "意见反馈", "feedback"));
        AccountItem feedbackItem = new AccountItem(R.drawable.ic_my_feedback, "我的反馈", "my_feedback");
        // The subtitle carries the unread reply count; a count of zero clears the subtitle and
        // sets the item's visible flag to false.
        feedbackItem.subtitle = feedbackCount > 0 ? String.format(Locale.CHINA, "%d条新回复", feedbackCount) : "";
        feedbackItem.visible = feedbackCount > 0;
        menuItems.add(feedbackItem);
        // The update-check row is left out when either of these two channel flags is set.
        if (!BuildFlags.isHuaweiChannel && !BuildFlags.isSdkChannel) {
            String curVersion = ResourceUtil.getFormattedString(R.string.user_cur_version_, PackageUtil.getVersionName(AppHelper.getContext(), AppHelper.getContext().getPackageName()));
            menuItems.add(new AccountItem(R.drawable.ic_user_update, "检查更新", "check_update").setTitle(curVersion));
        }
        menuItems.add(new AccountItem(R.drawable.ic_user_about, "关于", "about"));
        StringBuilder builder = new StringBuilder();
        builder.append("");
        String version = builder.append("").toString();
        menuItems.add(new TextItem(version));
    }

    private Collection<AccountItem> loadUserCenterEntries() {
        // Reads the configured entry list as JSON through a Gson TypeToken. A missing or empty
        // list returns null, which loadEntries treats as no entries.
        ArrayList<UserCenterItemV2> userCenterItems = (ArrayList<UserCenterItemV2>) Config.ENTRY_IN_USER_CENTER_V2.getObjectValue(new com.google.gson.reflect.TypeToken<ArrayList<UserCenterItemV2>>() {
        }.getType());
        if (userCenterItems == null || userCenterItems.size() == 0) {
            return null;
        }
        ArrayList<AccountItem> accountItems = new ArrayList<>();
        for (UserCenterItemV2 item : userCenterItems) {
            if (item == null || item.data == null) {
                //跳过为空的，或不合法的
                continue;
            }
            // Server time is read for each item. An entry is kept only when startTime ≤ now ≤
            // endTime, so both bounds are inclusive.
            long now = ServerTimeUtil.getServerTime();
            if (now < item.startTime || now > item.endTime) {
                //限制展现时间
                continue;
            }
            Intent intent = item.data.getIntent();
            // Entries whose intent resolves to no installed activity are dropped, so the list
            // offers only intents that resolved when it was built.
            boolean handleable = intent.resolveActivity(AppHelper.getContext().getPackageManager()) != null;
            if (!handleable) {
                continue;
            }

            // A color string that fails to parse leaves its value at 0 instead of dropping the
            // entry.
            int color = 0, colorV2 = 0;
            try {
                color = Color.parseColor(item.guideColor);
            } catch (Throwable t) {
                //ignore
            }
            try {
                colorV2 = Color.parseColor(item.guideColorV2);
            } catch (Throwable t) {
                //ignore
            }

            // Every config entry uses the tag jump_v2. The config key goes into footer and also
            // selects this entry's red-point state.
            AccountItem accountItem = new AccountItem(item.iconUrlV6, item.title, intent, "jump_v2");
            accountItem.setDescription(item.guideV2)
                    .setBadgeResId(colorV2)
                    .setTitle(item.summary)
                    .setSummary(item.guide)
                    .setColorResId(color)
                    .setFooter(item.key)
                    .setSubtitle(item.tips)
                    .setVisible(RedPointStore.isPointShown(getUserId(), item.key));
            accountItems.add(accountItem);
        }
        return accountItems;
    }

    private long getUserId() {
        // -1 stands for no user, the same value isLoggedIn treats as signed out, so red-point
        // reads and writes made while logged out share the -1 key.
        return user == null ? -1 : user.id;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coins are refreshed on every resume while a user is loaded; this fragment receives
        // credit changes through onCreditsChanged.
        refreshPurchase(user);
    }

    private void refreshPurchase(User user) {
        if (user != null) {
            PurchaseManager.getInstance().refreshUserCoins();
        }
    }

    @OnClick({
            R.id.ll_user, R.id.img_close,
            R.id.ll_recharge, R.id.ll_coins
    })
    public void onViewClicked(View view) {
        // The header, recharge and coin areas need a loaded user and send logged-out taps to
        // login; the close button finishes the host activity.
        int id = view.getId();
        if (id == R.id.ll_user) {
            if (user != null) {
                AccountActivity.start(activity);
            } else {
                login();
            }
        } else if (id == R.id.img_close) {
            UserFragment.this.getActivity().finish();
        } else if (id == R.id.ll_recharge) {
            if (user != null) {
                // The recharge screen is started with request code 7 and the source label normal.
                RechargePlanActivity.start(this, 7, "normal");
            } else {
                login();
            }
        } else if (id == R.id.ll_coins) {
            if (user != null) {
                UserCoinsActivity.start(activity);
            } else {
                login();
            }
        }
    }

    private void login() {
        // The click is logged before the login flow starts. Success logs the login type; failure
        // also logs the error message as the result code and shows a toast.
        StatsUtils.logEvent("login_click", "user", new HashMap<>());
        addDisposable(UserManager.getInstance().loginForAction(activity, null).subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> {
            Map<String, String> params = new HashMap<>();
            params.put("login_type", UserManager.getInstance().getLoginType());
            StatsUtils.logEvent("login_success", "user", params);
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
            Map<String, String> params = new HashMap<>();
            params.put("login_result_code", throwable.getMessage());
            params.put("login_type", UserManager.getInstance().getLoginType());
            StatsUtils.logEvent("login_fail", "user", params);

            ToastUtil.showLongToast(R.string.toast_login_fail);
            Logger2.logWarn(tag, throwable);
        }));
    }

    @Override
    public void onUserChanged(User user) {
        // A null user, or one with id -1, rebuilds the view at once. For a real user, the balance
        // row is reset and the withdrawal info is fetched under a loading dialog. doOnTerminate
        // then rebuilds the view after either success or error, so the list appears once the
        // balance is known.
        this.user = user;
        if (!isLoggedIn()) {
            updateUserView(this.user);
            return;
        }

        balanceItem.reset();
        loadWithdrawalInfo()
                .compose(new LoadingTransformer<>(new LoadingDialog(getContext(), "")))
                .doOnTerminate(() -> updateUserView(this.user)).subscribe(new LoggingObserver<>());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, it logs the exposure, rebuilds from the cached user
        // without reloading it, and asks for fresh feedback replies.
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("user");
            updateUserView(user);
            FeedbackManager.getInstance().syncReplies();
        }
    }

    private void rebuildList() {
        // Order: header grid; spacer and balance row for a signed-in user; spacer and config
        // entries when there are any; then the menu, which begins with its own spacer.
        displayItems.clear();
        displayItems.addAll(userHeaderItems);
        if (balanceItem != null && isLoggedIn()) {
            displayItems.add(spacerItem);
            displayItems.add(balanceItem);
        }

        if (!entryItems.isEmpty()) {
            displayItems.add(spacerItem);
            displayItems.addAll(entryItems);
        }

        displayItems.addAll(menuItems);

        // Edge flags are set on displayItems before the list is handed to the adapter, so holders
        // see them when they bind.
        markEntryPositions();
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    // 每组连续的入口中，第一个标记为1，最后一个标记为2
    private void markEntryPositions() {
        // A run is a stretch of consecutive AccountItems, and any other item, including the grid
        // row and spacers, ends it. Example: spacer, setting, feedback, my feedback, about, text
        // marks setting with 1 and about with 2; a one-item run gets both flags.
        AccountItem prevEntry = null;
        boolean handledFirstEntry = false;
        for (ArchItem item : displayItems) {
            if (item instanceof AccountItem) {
                prevEntry = (AccountItem) item;
                if (!handledFirstEntry) {
                    prevEntry.addFlags(1);
                    handledFirstEntry = true;
                }
            } else {
                if (prevEntry != null) {
                    prevEntry.addFlags(2);
                    prevEntry = null;
                }
                handledFirstEntry = false;
            }
        }

        // Closes a run that reaches the end of the list.
        if (prevEntry != null) {
            prevEntry.addFlags(2);
        }
    }

    private void loadEntries() {
        // Replaces the entries rather than appending to them, so repeated calls do not duplicate
        // them.
        entryItems.clear();
        Collection<AccountItem> userCenterEntries = loadUserCenterEntries();
        if (userCenterEntries != null && userCenterEntries.size() > 0) {
            entryItems.addAll(userCenterEntries);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the five registrations made in initViews so the singletons stop calling into a
        // destroyed view.
        PurchaseManager.getInstance().removeCreditsListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
        FeedbackManager.getInstance().removeMessageListener(this);
        FeedbackManager.getInstance().removeClosedListener(this);
        BindStateHub.getInstance().removeListener(this);
    }

    @Override
    public void onCreditsChanged(CreditsBean update) {
        // The total is shown as is. The expiring-coins label appears only for a positive expiring
        // amount, for example 20 followed by the expiring text.
        mTvCoins.setText(update.totalAmount + "");
        if (update.expireSoonAmount > 0) {
            mTvLimit.setVisibility(View.VISIBLE);
            mTvLimit.setText(update.expireSoonAmount + "书币即将过期");
        } else {
            mTvLimit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFeedbackChosen(FeedbackMessage message) {
        // Choosing a feedback message recounts the unread replies and shows the my-feedback red
        // point.
        refreshFeedbackCount(true);
    }

    private void refreshFeedbackCount(boolean visible) {
        // The count is read on an io thread. When it differs from the cached value, the update is
        // forced so the subtitle text changes even if the red point was already visible. Example:
        // going from 2 to 3 with the point shown forces a redraw; staying at 3 redraws only when
        // visibility changes.
        addDisposable(io.reactivex.Observable.fromCallable((Callable<Integer>) () -> FeedbackManager.getInstance().getUnreadCount()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<Integer>) value -> {
            boolean isSame = feedbackCount == value;
            feedbackCount = value;
            setRedPointVisibility("my_feedback", visible, !isSame);
        }, (io.reactivex.functions.Consumer<Throwable>) e -> {
            Logger2.logError(tag, e);
        }));
    }

    private void setRedPointVisibility(String tag, boolean visible, boolean needUpdateForce) {
        Logger2.debug(UserFragment.this.tag, "UserFragment---setRedPointVisibility() called with: type = [" + tag + "], showRedPoint = [" + visible + "]");
        // Scans the adapter's current items, not the section lists, so only rows already on
        // display are updated.
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof AccountItem) {
                AccountItem entryItem = (AccountItem) item;
                if (tag.equals(entryItem.tag)) {
                    // A plain entry row is updated when forced or when its flag differs, and in
                    // either case the scan stops at the first row with the tag.
                    if (needUpdateForce || entryItem.visible != visible) {
                        Logger2.debug(UserFragment.this.tag, "invoke update showRedPoint, force = [" + needUpdateForce + "]");
                        entryItem.visible = visible;
                        if ("my_feedback".equals(tag)) {
                            entryItem.subtitle = feedbackCount > 0 ? String.format(Locale.CHINA, "%d条新回复", feedbackCount) : "";
                        }
                        adapter.notifyItemChanged(i);
                        break;
                    } else {
                        break;
                    }
                }
            } else if (item instanceof AccountListModel) {
                // Grid entries ignore the force argument and are updated only when their flag
                // differs, and the scan continues past the grid row.
                AccountListModel listModel = (AccountListModel) item;
                for (AccountItem accountItem : listModel.getAccounts()) {
                    if (accountItem.visible != visible && tag.equals(accountItem.tag)) {
                        accountItem.visible = visible;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void onFeedbackReplied(long feedbackId) {
        // The red point stays visible while any reply is unread.
        refreshFeedbackCount(!FeedbackManager.getInstance().isAllRead());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1000 fetches the recharge plan again so the discount label reflects any
            // change; other codes are ignored.
            case 1000:
                loadRechargePlan();
                break;
        }
    }

    @Override
    public void onChanged(int state) {
        // Bind-state changes are ignored while logged out, which is when balanceItem is absent
        // from the list.
        if (!isLoggedIn()) {
            return;
        }

        // The new state is stored on the shared balanceItem, and only its row is notified, located
        // by indexOf in the adapter's items.
        balanceItem.setState(state);
        List<ArchItem> items = adapter.getItems();
        if (items != null) {
            adapter.notifyItemChanged(items.indexOf(balanceItem));
        }
    }

    private boolean isLoggedIn() {
        // Both a null user and the id -1 count as signed out.
        return user != null && user.id != -1;
    }
}
