/*
 * Hosts the app's main screen: five bottom tabs, each tied to a fragment and keyed by that
 * fragment's class name, plus first-run bookshelf guides, a feedback-reply countdown tip, a
 * floating widget and a recommendation dialog. Static start helpers put the wanted tab, a route
 * Uri or store page extras on an intent. handleIntent reads those extras on creation and on each
 * new intent and passes a tab key to selectTab. selectTab adds or shows the chosen fragment, hides
 * the rest, then refreshes the tab views and guides. The resumed flag is set and cleared by the
 * lifecycle callbacks and gates delayed jumps and recommendation dialogs.
 */
package com.lanrera.zxbook;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.CrashHandler;
import com.lanrera.android.util.DateUtil;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.free.FreeFragment;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.homepage.HomePageFragment;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthInitializer;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.main.BaseTab;
import com.lanrera.zxbook.main.BookCityTab;
import com.lanrera.zxbook.main.BookShelfTab;
import com.lanrera.zxbook.main.ChoicenessTab;
import com.lanrera.zxbook.main.FreeTab;
import com.lanrera.zxbook.main.NetworkTipsManager;
import com.lanrera.zxbook.main.TabItem;
import com.lanrera.zxbook.main.WelfareTab;
import com.lanrera.zxbook.main.exit.ExitDialogListener;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackChoiceListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackReplyListener;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.update.UpdateManager;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.utils.ActivityTracker;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.view.FloatWidget;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ExitDialogListener, RecommendDialogHost, FeedbackReplyListener, FeedbackChoiceListener {

    /**
     * Bundle key under which onSaveInstanceState stores selectedTab and restoreSelectedTab reads
     * it back.
     */
    private final String currentTabKey = "current_tab";
    public final int countdownSeconds = 3;
    /**
     * Preference keys that record whether each bookshelf guide has been dismissed; once true, that
     * guide is not shown again.
     */
    private final String topGuideKey = "book_shelf_top_guide";
    private final String bottomGuideKey = "book_shelf_bottom_guide";

    private FloatWidget floatWidget;
    private RecommendDialogHelper recommendDialog;
    /**
     * True between onResume and onPause; delayed work and canShowRecommend check it so nothing
     * opens while this screen is in the background.
     */
    private boolean resumed;

    /**
     * Maps a fragment class name to its tab; the same strings are passed by startWithTab and
     * stored in selectedTab, so a lookup only matches if both use getName().
     */
    private Map<String, TabItem> tabs = new HashMap<>();
    /**
     * Key of the tab in front; restoreSelectedTab, intent extras and clicks overwrite this
     * home-page default.
     */
    private String selectedTab = HomePageFragment.class.getName();

    /**
     * Set by the check that scheduleRecommendCheck starts after a pause when another activity took
     * the foreground; onResume then clears it and asks for the dialog again.
     */
    private boolean pendingRecommendCheck = false;

    @BindView(R.id.bottom_view)
    View mBottomView;

    @BindView(R.id.tv_feedback_tip)
    Chronometer mTvFeedbackTip;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        floatWidget.startBookAnimation();
        // Clearing the flag before refreshing keeps later resumes from re-requesting the dialog
        // until another pause sets it again.
        if (pendingRecommendCheck) {
            pendingRecommendCheck = false;
            refreshRecommendDialog();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task, so
     * the new intent is handled there.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // handle_jump tells handleIntent to hand the Uri to UriRouter before choosing a tab.
        intent.putExtra("handle_jump", true);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithTab(Context context, Class<? extends BaseFragment> tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", tab.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startHomePage(Context context) {
        startWithTab(context, HomePageFragment.class);
    }

    public static void startBookStore(Context context) {
        startWithTab(context, BookStoreFragment.class);
    }

    /**
     * page_id and channel ride on the intent; selectTab passes getIntent() to
     * BookStoreFragment.buildArguments, which is where they are read.
     */
    public static void startBookStoreAt(Context context, long pageId, String channel) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", BookStoreFragment.class.getName());
        intent.putExtra("page_id", pageId);
        intent.putExtra("channel", channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startBookShelf(Context context) {
        startWithTab(context, BookShelfFragment.class);
    }

    public static void startWelfare(Context context) {
        startWithTab(context, WelfareFragment.class);
    }

    public static void startFree(Context context) {
        startWithTab(context, FreeFragment.class);
    }

    public static void openBookStore(Context context) {
        startBookStore(context);
    }

    public static void openBookShelf(Context context) {
        startBookShelf(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    public void setBottomViewVisible(boolean visible) {
        mBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshRecommendDialog() {
        recommendDialog.requestDialog();
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Handled as a first intent, so a routed Uri still falls through to selecting a tab.
        handleIntent(getIntent(), false);
        ExitManager.getInstance().init(this);
        if (BuildFlags.isLocalRelease) {
            CrashHandler.enableHprofDump();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        floatWidget.stopAnimation();
        // Called after resumed is false, so the check it starts judges whether another activity
        // has taken the foreground.
        scheduleRecommendCheck();
    }

    /**
     * Only on SDK-channel builds, and only when a certain package is installed, ReaderJumpHelper
     * wants the jump and a positive wait is set, the home-page Uri is opened after the wait: for
     * example 3 gives a 3000 ms delay. The jump is dropped if this screen is no longer resumed
     * when the delay ends.
     */
    public void scheduleHomepageJump() {
        if (!BuildFlags.isSdkChannel) {
            return;
        }
        int waitTimes = ReaderJumpHelper.getHomepageWaitTimes();
        if (PackageUtil.isPackageInstalled(this, "com.meizu.media.ebook") && ReaderJumpHelper.isNeedHomepageJump()
                && waitTimes > 0 && mBottomView != null) {
            mBottomView.postDelayed(() ->{
                if (resumed) {
                    Uri uri = ReaderJumpHelper.getHomepageJumpUri();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
        }, waitTimes * 1000);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so the getIntent() calls in selectTab read the new extras, not the
        // ones from launch.
        setIntent(intent);
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean isNewIntent) {
        boolean shouldHandleJump = intent.getBooleanExtra("handle_jump", false);
        if (shouldHandleJump) {
            Uri uri = intent.getData();
            // A Uri counts as handled only if UriRouter.route returns true. On a new intent that
            // ends the work and the current tab stays. At launch the tab is still chosen, so a
            // screen is always shown.
            if (uri != null && UriRouter.route(this, uri)) {
                if (isNewIntent) {
                    return;
                }
            }
        }
        String tab = intent.getStringExtra("tab");
        if (tab == null) {
            tab = selectedTab;
        }
        // Without a network the bookshelf wins over any requested tab, since it is the one tab
        // forced here.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            tab = BookShelfFragment.class.getName();
        }
        selectTab(tab, false);
    }

    /**
     * Builds the five tabs, each keyed by its fragment's class name and holding a fresh fragment
     * instance that is added only when first selected. The welfare tab also listens for red-point
     * changes. Any listener left from an earlier call is removed first, so one is never registered
     * twice. The loop binds each tab view, marks the one equal to selectedTab and routes its
     * clicks to onClick.
     */
    private void setupTabs() {
        BookShelfTab bookShelfTab = new BookShelfTab(findViewById(R.id.item1));
        TabItem item1 = new TabItem("书架", R.drawable.tab_book_shelf,
                new BookShelfFragment(),
                "tab_book_shelf_click",
                "tab_book_shelf", true, bookShelfTab);
        tabs.put(BookShelfFragment.class.getName(), item1);

        ChoicenessTab choicenessTab = new ChoicenessTab(findViewById(R.id.item2));
        TabItem item2 = new TabItem("精选", R.drawable.tab_choiceness,
                new HomePageFragment(),
                "tab_choiceness_click",
                "tab_choiceness", true, choicenessTab);
        tabs.put(HomePageFragment.class.getName(), item2);

        FreeTab freeTab = new FreeTab(findViewById(R.id.item3));
        TabItem item3 = new TabItem("免费", R.drawable.tab_free,
                new FreeFragment(),
                "tab_free_click",
                "tab_free", true, freeTab);
        tabs.put(FreeFragment.class.getName(), item3);

        BookCityTab bookCityTab = new BookCityTab(findViewById(R.id.item4));
        TabItem item4 = new TabItem("书库", R.drawable.tab_book_city,
                new BookStoreFragment(),
                "tab_book_store_click",
                "tab_book_store", true, bookCityTab);
        tabs.put(BookStoreFragment.class.getName(), item4);

        BaseTab welfareTab = new WelfareTab(findViewById(R.id.item5));
        TabItem item5 = new TabItem("福利",
                R.drawable.tab_welfare,
                new WelfareFragment(),
                "tab_welfare_click",
                "tab_welfare", false, welfareTab);
        welfareTab.setTabKey("page_welfare_redpoint");
        if (tabEntry != null) {
            RedPointManager.getInstance().removeListener(tabEntry);
        }
        tabEntry = welfareTab;
        RedPointManager.getInstance().addListener(tabEntry);
        tabs.put(WelfareFragment.class.getName(), item5);

        for (Map.Entry<String, TabItem> entry : tabs.entrySet()) {
            String key = entry.getKey();
            TabItem tabItem = entry.getValue();
            tabItem.tabView.bind(tabItem);
            tabItem.tabView.setSelectedState(key.equals(selectedTab));
            tabItem.tabView.getRootView().setOnClickListener(this::onClick);
        }
    }

    /**
     * Compares the clicked view with each tab's root view. The match is selected as a user click
     * and logged to StatsUtils, with tabItem.route as the event and tabItem.key as tab_name.
     */
    public void onClick(View v) {
        for (Map.Entry<String, TabItem> entry : tabs.entrySet()) {
            String key = entry.getKey();
            TabItem tabItem = entry.getValue();
            if (v == tabItem.tabView.getRootView()) {
                selectTab(key, true);

                Map<String, String> map = new HashMap<>();
                map.put("tab_name", tabItem.key);
                StatsUtils.logEvent(tabItem.route, "main", map);
            }
        }
    }

    /**
     * The red-point listener now registered for the welfare tab; kept so setupTabs and onDestroy
     * can remove it.
     */
    RedPointManager.RedPointListener tabEntry;

    private void updateTabSelection() {
        for (Map.Entry<String, TabItem> entry : tabs.entrySet()) {
            String key = entry.getKey();
            TabItem tabItem = entry.getValue();
            tabItem.tabView.setSelectedState(key.equals(selectedTab));
        }
    }

    /**
     * Fragments are found by the tab's title, the same tag used when they are added. When not from
     * a click, an existing BookStoreFragment gets fresh arguments from the current intent, and if
     * its view already exists it is told which store tab to open. The target fragment is added on
     * first use and shown, and each other added fragment is hidden. An unknown key shows nothing
     * but still becomes selectedTab.
     */
    public void selectTab(String tab, boolean fromClick) {
        Logger2.debug(tag, "setSelectedTab: selectedTab = " + tab + " fromClick " + fromClick);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Map.Entry<String, TabItem> entry : tabs.entrySet()) {
            String key = entry.getKey();
            TabItem tabItem = entry.getValue();
            Fragment fragment = fm.findFragmentByTag(tabItem.title);
            if (!fromClick && fragment instanceof BookStoreFragment) {
                BookStoreFragment bookStore = (BookStoreFragment) fragment;
                Bundle bundle = BookStoreFragment.buildArguments(getIntent());
                bookStore.setArguments(bundle);
                if (bookStore.getView() != null) {
                    bookStore.setSelectTab(bundle);
                }
            }
            if (TextUtils.equals(tab, key)) {
                // 显示对应的页面，没有的话就添加
                if (fragment == null) {
                    fragment = tabItem.model;
                    if (tabItem.model instanceof BookStoreFragment) {
                        ((BookStoreFragment) tabItem.model).setArguments(BookStoreFragment.buildArguments(getIntent()));
                    }
                    ft.add(R.id.container, tabItem.model, tabItem.title);
                    fragment.setUserVisibleHint(true);
                }
                ft.show(fragment);
            } else {
                // 隐藏非目标页面
                if (fragment != null)
                    ft.hide(fragment);
            }
        }
        // Runs the transaction at once, so findFragmentByTag in getCurrentFragment sees the change
        // right away, and it does not throw if state has already been saved.
        ft.commitNowAllowingStateLoss();
        selectedTab = tab;
        updateTabSelection();
        updateGuides();
    }

    /**
     * Guides appear only on the bookshelf; leaving it hides them and marks any visible one as
     * read.
     */
    private void updateGuides() {
        if (selectedTab.equals(BookShelfFragment.class.getName())) {
            showTopGuide();
            showBottomGuide();
        } else {
            hideGuides();
        }
    }

    private void hideGuides() {
        if (mBookshelfTopGuide.getVisibility() == View.VISIBLE) {
            PreferenceUtil.putBoolean(topGuideKey, true);
            mBookshelfTopGuide.setVisibility(View.GONE);
        }
        if (mBookshelfBottomGuide.getVisibility() == View.VISIBLE) {
            PreferenceUtil.putBoolean(bottomGuideKey, true);
            mBookshelfBottomGuide.setVisibility(View.GONE);
        }
    }

    private void showTopGuide() {
        boolean isRead = PreferenceUtil.getBoolean(topGuideKey, false);
        if (!isRead) {
            mBookshelfTopGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bottom guide waits until the top one is GONE, so at most one guide is shown at a time.
     * Closing the top guide calls this again to reveal the bottom one.
     */
    private void showBottomGuide() {
        boolean isTopRead = mBookshelfTopGuide.getVisibility() == View.GONE;
        if (!isTopRead) {
            return;
        }
        boolean isRead = PreferenceUtil.getBoolean(bottomGuideKey, false);
        if (!isRead) {
            mBookshelfBottomGuide.setVisibility(View.VISIBLE);
        }
    }


    @BindView(R.id.ll_bottom_guide)
    View mBookshelfBottomGuide;
    @BindView(R.id.ll_top_guide)
    View mBookshelfTopGuide;

    /**
     * Closing a guide stores its read flag before hiding it; closing the top guide moves straight
     * on to the bottom one.
     */
    @OnClick({R.id.iv_bottom_guide_close, R.id.iv_top_guide_close})
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.iv_bottom_guide_close) {
            PreferenceUtil.putBoolean(bottomGuideKey, true);
            mBookshelfBottomGuide.setVisibility(View.GONE);
        } else if (id == R.id.iv_top_guide_close) {
            PreferenceUtil.putBoolean(topGuideKey, true);
            mBookshelfTopGuide.setVisibility(View.GONE);
            showBottomGuide();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // restoreSelectedTab runs before setupTabs because setupTabs marks the selected tab view
        // from selectedTab.
        registerAuthListener();
        restoreSelectedTab(savedInstanceState);
        floatWidget = findViewById(R.id.floatWidget);
        floatWidget.loadWidgetInfo();
        setupTabs();
        recommendDialog = new RecommendDialogHelper(this);
        // For channels other than these two, the dialog starts disabled and follows UpdateManager:
        // disabled while updating and enabled again when the callback reports no update. It is
        // enabled at once if no update is running now.
        if(!BuildFlags.isHuaweiChannel && !BuildFlags.isSdkChannel){
            recommendDialog.setEnabled(false);
            UpdateManager.getInstance().setUpdateCallback(updating -> recommendDialog.setEnabled(!updating));
            if(!UpdateManager.getInstance().isUpdating(false)){
                recommendDialog.setEnabled(true);
            }
        }
        floatWidget.setDialogListener(RecommendDialogCallback.create(recommendDialog));
        refreshRecommendDialog();
        fetchUserInfo();
        FeedbackManager.getInstance().addMessageListener(this);
        FeedbackManager.getInstance().addClosedListener(this);
    }

    /**
     * Both reading the user id and the refresh run on an io thread, because there is no observeOn.
     * Errors are only logged.
     */
    private void fetchUserInfo() {
        addDisposable(Observable.fromCallable((Callable<Long>) () ->
                UserManager.getInstance().getCurrentUserId())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        userId -> UserManager.getInstance().refreshUserInfo(userId),
                        throwable -> Logger2.logDebug(tag, throwable)
                ));
    }

    /**
     * A default_start_page of 0 picks the bookshelf and 2 picks the home page. The default branch
     * is written first, but Java still matches cases 0 and 2 by value. For any other value, if now
     * is earlier than DateUtil.getEndOfDay(last_open_time) minus 24 hours, the bookshelf is chosen
     * and the stored time is left as is. Otherwise, or when the stored value is -1, last_open_time
     * becomes now. A saved instance state overrides all of this.
     */
    private void restoreSelectedTab(Bundle savedInstanceState) {
        int value = PreferenceUtil.getInt("default_start_page");
        // 0：书架，2：精选，其他按上次打开时间决定
        switch (value) {
            default:
                long lastOpenTime = PreferenceUtil.getLong("last_open_time");
                long now = System.currentTimeMillis();
                if (lastOpenTime != -1) {
                    if (now < DateUtil.getEndOfDay(lastOpenTime) - 24 * 60 * 60 * 1000L) {
                        selectedTab = BookShelfFragment.class.getName();
                    } else {
                        //更新打开日期
                        PreferenceUtil.putLong("last_open_time", now);
                    }
                } else {
                    //更新打开日期
                    PreferenceUtil.putLong("last_open_time", now);
                }
                break;
            case 0:
                selectedTab = BookShelfFragment.class.getName();
                break;
            case 2:
                selectedTab = HomePageFragment.class.getName();
                break;
        }
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString(currentTabKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(currentTabKey, selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The visible fragment may handle back itself; only if it does not, or no fragment is
        // found, does ExitManager take over.
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null || !fragment.handleBackPressed()) {
            ExitManager.getInstance().handleExit(this);
        }
    }

    /**
     * Returns null when selectedTab has no tab entry or its fragment has not been added yet.
     */
    private BaseFragment getCurrentFragment() {
        TabItem tabItem = tabs.get(selectedTab);
        if (tabItem == null) {
            return null;
        }
        FragmentManager fm = getSupportFragmentManager();
        return (BaseFragment) fm.findFragmentByTag(tabItem.title);
    }

    @Override
    public void onReceiveClicked() {
        // Passed as a click so the book store arguments are not rebuilt from the intent.
        selectTab(WelfareFragment.class.getName(), true);
    }

    @Override
    public void onRecommendReceived(RecommendDialogBean bean) {
        recommendDialog.showDialog(bean);
    }

    @Override
    public void onExitClicked() {
        ExitManager.getInstance().exitApp(this);

    }

    @Override
    public void showRecommendDialog(RecommendDialogBean dialogBean) {
        floatWidget.hideIfSameWindow(dialogBean);
    }

    @Override
    public boolean canShowRecommend() {
        // The recommendation dialog may only show while this screen is resumed.
        return resumed;
    }

    private int countdown = 3;
    @Override
    public void onFeedbackChosen(FeedbackMessage feedbackMessage) {
        showFeedbackTip(feedbackMessage);
    }

    /**
     * Uses the Chronometer as a countdown. Each tick shows the current count and then lowers it,
     * so the text reads 3, 2 and 1 seconds. The tick that finds 0 stops and hides the view. A
     * click opens the feedback chat and stops it early; if the message is null, the click does
     * nothing.
     */
    public void showFeedbackTip(FeedbackMessage feedbackMessage) {
        Logger2.debug(tag, "MainActivity --- showFeedbackReplyTip()");
        // Reset on every call so a new tip restarts from 3 even if an earlier countdown was still
        // running.
        countdown = 3;
        mTvFeedbackTip.setOnClickListener(v -> {
            if (feedbackMessage == null) {
                return;
            }
            FeedbackChatFragment.start(this, feedbackMessage.feedbackId, false);
            mTvFeedbackTip.setVisibility(View.GONE);
            mTvFeedbackTip.stop();
        });
        mTvFeedbackTip.setOnChronometerTickListener(chronometer -> {
            Logger2.debug(tag, "MainActivity --- onChronometerTick(): mCountDownTime = " + countdown);
            if (countdown <= 0) {
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
            } else {
                chronometer.setText(String.format(Locale.CHINA, "客服回复了你的消息，快去查看！（%ds）", countdown));
                countdown--;
            }
        });
        mTvFeedbackTip.start();
        mTvFeedbackTip.setVisibility(View.VISIBLE);
    }

    private void registerAuthListener() {
        // Calls onActivityDestroyed before onActivityCreated for this same activity each time
        // views are initialised.
        AuthInitializer.getInstance().onActivityDestroyed(this);
        AuthInitializer.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the update callback, whose lambda refers to recommendDialog, before that dialog
        // helper is released below.
        UpdateManager.getInstance().setUpdateCallback((UpdateManager.UpdateCallback) null);
        FeedbackManager.getInstance().removeMessageListener(this);
        FeedbackManager.getInstance().removeClosedListener(this);
        ExitManager.getInstance().release();
        NetworkTipsManager.getInstance().unregister();
        RedPointManager.getInstance().removeListener(tabEntry);
        if (recommendDialog != null) {
            recommendDialog.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug(tag, "onActivityResult code : " + resultCode + " request code : " + requestCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Waits 500 ms and checks on the main thread whether another activity is now the top resumed
     * one while this screen is paused. If so, the dialog check is left pending for onResume.
     * FullWebViewActivity does not count.
     */
    private void scheduleRecommendCheck() {
        addDisposable(Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    Activity resumedActivity = ActivityTracker.getInstance().getTopResumedActivity();
                    if (resumedActivity != null && !resumed && !(resumedActivity instanceof FullWebViewActivity)) {
                        Logger2.debug(tag, "RecommendDialog check pause by activity:" + resumedActivity.getClass().getName());
                        pendingRecommendCheck = true;
                    }
                }));
    }

    @Override
    public void onFeedbackReplied(long localFeedbackId) {

    }

    @Override
    public Context getHostContext() {
        return this;
    }
}
