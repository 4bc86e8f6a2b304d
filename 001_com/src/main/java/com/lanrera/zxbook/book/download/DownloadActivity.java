/*
 * Hosts the chapter purchase and download screen. It reads the book, chapter and source from its
 * launch intent, asks the shared DownloadPresenter to load the catalog, and swaps between a batch
 * fragment (discount tiles) and a custom fragment (manual chapter pick) in R.id.content. The
 * presenter calls back through the View2 methods here, and summaries and purchase results go to
 * whichever fragment is current. Static helpers require a login and a network before starting the
 * screen for result with request code 3302. After a restore, the surviving fragments are rewired
 * to the new presenter and hidden until one is shown again.
 */
package com.lanrera.zxbook.book.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.disposables.Disposable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载
 */
public class DownloadActivity extends SwipeBackActivity implements DownloadContract.View2, LoadingTransformer.LoadingCallback {

    @BindView(R.id.custom_title_view)
    CommonTitleView customTitleView;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    /**
     * Set by showChargeInfo. Its name also feeds the title when none is set yet.
     */
    protected BookDetailChargeBean chargeBean;
    protected long bookId;
    long chapterId;
    String title;
    TextView rightView;
    /**
     * Both this and credits use -1 for not yet known. DownloadBatchFragment.onPurchaseResult
     * writes credits from the server's remaining credits.
     */
    protected long balance = -1; //用户余额
    protected int credits = -1; //折扣币余额
    /**
     * Launch source from the intent, 0 when missing. Codes 2, 3 and 4 mark a purchase flow for
     * loadCatalog, and the value is also sent with the exposure stat.
     */
    protected int source = 0;
    /**
     * The batch fragment skips its summary refresh while this list is empty.
     */
    protected List<ChapterItem> chapters = new ArrayList<>(); //目录
    protected int selectedIndex = -1;

    private DownloadCustomFragment downloadFragment;
    private DownloadBatchFragment batchFragment;
    /**
     * The fragment last put into R.id.content. Summary updates and purchase results go only to it.
     */
    private DownloadBaseFragment currentFragment;
    /**
     * One presenter per activity instance. Fragments recreated after a restore start without it,
     * so setupViews hands it to them.
     */
    DownloadPresenter presenter = new DownloadPresenter(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        customTitleView.setBackListener(view -> onBackPressed());
        // After a restore the fragment manager already holds recreated fragments. This rewires the
        // download ones and hides every fragment, so nothing shows until setLoading or
        // hideEmptyState replaces the content.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof DownloadBaseFragment) {
                    DownloadBaseFragment downloadBaseFragment = (DownloadBaseFragment) fragment;
                    downloadBaseFragment.setPresenter(presenter);
                    downloadBaseFragment.setListener(this);
                }
                transaction.hide(fragment);
            }
            // Allowing state loss keeps the commit from throwing once state has been saved; every
            // fragment swap below does the same.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // bookId falls back to 0 and chapterId to -1 when missing; startDownload passes -1 for no
        // starting chapter.
        bookId = intent.getLongExtra("bookId", 0L);
        chapterId = intent.getLongExtra("chapterId", -1L);
        title = intent.getStringExtra("title");
        source = intent.getIntExtra("source", 0);
        // No fragment is added here. Content appears once setLoading, showMessage or
        // hideEmptyState runs.
        presenter.loadCatalog(bookId, chapterId, isPurchaseSource());

        Map<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(source));
        StatsUtils.onEvent("page_exposed", "page_buy_chapters", map);
    }

    /**
     * Creates the right-hand title view once, with the platform selectAll id, and afterwards only
     * shows it. It shows with the custom fragment and hides with the batch one.
     */
    private void showRightView() {
        if (customTitleView != null) {
            customTitleView.setTitle(title);
            if (rightView == null) {
                rightView = new TextView(this);
                rightView.setId(android.R.id.selectAll);
                rightView.setGravity(Gravity.END);
                rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                rightView.setTextColor(getResources().getColor(R.color.theme_color));
                customTitleView.setRightView(rightView);
            }
            rightView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRightView() {
        if (rightView != null) {
            rightView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread so any caller thread can use it. The title changes only while none
     * is set, so the first non-empty name wins; the launch helpers here put no title extra.
     */
    private void updateTitle(String title) {
        runOnUiThread(() -> {
            if (android.text.TextUtils.isEmpty(DownloadActivity.this.title) && !TextUtils.isEmpty(title)) {
                DownloadActivity.this.title = title;
                if (customTitleView != null) {
                    customTitleView.setTitle(title);
                }
            }
        });
    }

    /**
     * Shows the batch fragment, creating and wiring it on first use and reusing it after that.
     * With fromError true its position is set to 1, the custom tile, so its next loadData neither
     * picks a tier nor selects all.
     */
    @Override
    public void setLoading(boolean fromError) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DownloadBatchFragment fragment = null;
        if (batchFragment == null) {
            fragment = new DownloadBatchFragment();
            fragment.setPresenter(presenter);
            fragment.setListener(this);
        } else {
            fragment = batchFragment;
        }
        if (fromError) {
            //如果错误，需要变成自定义的布局
            fragment.setSelectedType(1);
        }
        batchFragment = fragment;
        // replace removes whatever was in R.id.content, so the custom fragment is detached while
        // this one shows.
        transaction.replace(R.id.content, batchFragment, batchFragment.getClass().getSimpleName());
        transaction.show(batchFragment).commitAllowingStateLoss();
        currentFragment = batchFragment;
        //隐藏全选
        hideRightView();
    }

    @Override
    public void hideEmptyState() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (downloadFragment == null) {
            downloadFragment = new DownloadCustomFragment();
            downloadFragment.setPresenter(presenter);
            downloadFragment.setListener(this);
        }

        transaction.replace(R.id.content, downloadFragment, downloadFragment.getClass().getSimpleName());
        transaction.show(downloadFragment).commitAllowingStateLoss();
        currentFragment = downloadFragment;
        showRightView();
    }

    @Override
    public void showMessage(String title, boolean success) {
        updateTitle(title);
        setLoading(false);
    }

    @Override
    public void updateSummary(int allSize, int selectedSize, CharSequence promotionTips, String promotionNext, int discount, int needBuyCount, int selected, long needPayCoinsAfterCredits, long totalPurchasePrice) {
        if (currentFragment != null) {
            currentFragment.updateSummary(allSize, selectedSize, promotionTips, promotionNext, discount, needBuyCount, selected, needPayCoinsAfterCredits, totalPurchasePrice);
        }
    }

    @Override
    public void onPurchaseResult(PurchaseResult result) {
        currentFragment.onPurchaseResult(result);
    }

    @Override
    public void setButtonEnabled(boolean enable) {
        batchFragment.setBuyEnabled(enable);
    }

    @Override
    public void showChargeInfo(BookDetailChargeBean bean) {
        this.chargeBean = bean;
        updateTitle(bean.name);
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void showLoading() {
        mStateLayout.showLoading();
    }

    @Override
    public void dismissLoading() {
        mStateLayout.removeLoadingView();
    }

    @Override
    public void dismissLoadingOnError() {
        mStateLayout.dismissLoadingOnError();
    }

    /**
     * 启动缓存
     *
     * @param activity 启动缓存的Activity
     * @param bookId   缓存哪本书
     */
    public static void startDownload(Activity activity, long bookId, int source) {
        startDownloadWithChapter(activity, bookId, -1, source);
    }

    /**
     * Runs the login flow first. Only a real user id, not -1, opens the screen, and
     * LoggingObserver subscribes to the chain.
     */
    public static void startDownloadWithChapter(Activity activity, long bookId, long chapterId, int source) {
        UserManager.getInstance().loginAndGetUserId(activity)
                .doOnNext(id -> {
                    if (id != -1) {
                        startForResult(activity, bookId, chapterId, source);
                    }
                }).subscribe(new LoggingObserver());
    }

    /**
     * Same as above, but the result is delivered to the fragment's onActivityResult instead of the
     * activity's.
     */
    public static void startDownloadFromFragment(Fragment fragment, long bookId, long chapterId, int source) {
        UserManager.getInstance().loginAndGetUserId(fragment.getActivity())
                .doOnNext(id -> {
                    if (id != -1) {
                        startForResultFromFragment(fragment, bookId, chapterId, source);
                    }
                }).subscribe(new LoggingObserver());
    }

    @Deprecated
    public static void startDownloadFromContext(Context context, long bookId, long chapterId, int source) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        context.startActivity(createIntent(context, bookId, chapterId, source));
    }

    /**
     * Runs after login, so an offline user sees the toast only once login has finished.
     */
    private static void startForResult(Activity activity, long bookId, long chapterId, int source) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        Intent intent = createIntent(activity, bookId, chapterId, source);
        activity.startActivityForResult(intent, 3302);
    }

    @NonNull
    private static Intent createIntent(Context activity, long bookId, long chapterId, int source) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("source", source);
        return intent;
    }

    private static void startForResultFromFragment(Fragment fragment, long bookId, long chapterId, int source) {
        // When the fragment has no context, the network check is skipped and the launch goes
        // ahead.
        if (fragment.getContext() != null && !NetworkUtil.isNetworkAvailable(fragment.getContext())) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        Intent intent = createIntent(fragment.getActivity(), bookId, chapterId, source);
        fragment.startActivityForResult(intent, 3302);
    }

    protected boolean isPurchaseSource() {
        // Sources 2, 3 and 4 count as a purchase entry; 0, the default, and any other value do
        // not.
        return source == 2 || source == 4
                || source == 3;
    }

    @Override
    public LoadingTransformer.LoadingCallback getDialogBuilder() {
        return this;
    }

    @Override
    public void showDialog(Disposable dialog) {
        // Hands the dialog's disposable to the base activity's addDisposable.
        addDisposable(dialog);
    }

    /**
     * Leaves the custom selection for the batch page, which shows the chosen chapters' summary.
     */
    @Override
    public void confirm(boolean backToBatch) {
        // With backToBatch false nothing happens and the custom fragment stays. setLoading(false)
        // keeps the batch fragment's last selected position.
        if (backToBatch) {
            setLoading(false);
        }
    }

}
