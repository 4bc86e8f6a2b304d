/*
 * Shows one book's detail page. It loads the book's data and pricing through a presenter, then
 * fills in the header, metadata, price, download or purchase button, free-read countdown, chapter
 * count, a trial-read excerpt and two recommendation lists. Control runs in a chain of presenter
 * callbacks: loadData leads to onBookDetailLoaded, which calls showBook (price, download button,
 * whole-buy query) and then loadCatalog. onCatalogLoaded either requests trial content or moves
 * straight on to the recommendation lists. The fields chargeBean, adAward, freeForNewUser,
 * limitFreeActive and canReceiveAward are written by those callbacks and read again by the click
 * handlers. A finished reward video reloads the award, which can re-render the page.
 */
package com.lanrera.zxbook.book.detail;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.NetworkUtil;
import com.lanrera.android.util.StringUtil;
import com.lanrera.android.util.TimeUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoLimiter;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoListener;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformCallback;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarHelper;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;
import com.lanrera.zxbook.widget.FoldableTextView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * 书籍详情页
 */
public class BookDetailActivity extends SwipeBackActivity implements RewardVideoListener, BookDetailContract.BookDetailView, StateLayout.OnRetryClickListener, TimeView.OnCountDownOverListener, LoadingTransformer.LoadingCallback {
    /**
     * Preference key that stays true until the free-read animation has played once; after that
     * showFreeReadAnim returns early on every later visit.
     */
    private static final String PREF_DETAIL_FREE_READ_ANIM = "book_detail_free_read_anim";
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.img_book_header)
    ImageView mImgBookHeader;
    @BindView(R.id.blur_view)
    BlurringView mBlurringView;
    @BindView(R.id.fl_blur_view)
    FrameLayout flBlurView;
    @BindView(R.id.rl_top_bar)
    RelativeLayout mRlTopBar;
    @BindView(R.id.ft_summary)
    FoldableTextView mFtSummary;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.tv_catalog_info)
    TextView mTvCatalogInfo;
    @BindView(R.id.tv_catalog_count)
    TextView mTvCatalogCount;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ll_download)
    View mLlDownload;
    @BindView(R.id.book_cover)
    BookView mBookCover;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.ll_author_mark)
    LinearLayout mLlMark;
    @BindView(R.id.tv_author_mark)
    TextView mTvAuthorMark;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.tv_ranking)
    TextView mTvRanking;
    @BindView(R.id.tv_word)
    TextView mTvWord;
    @BindView(R.id.tv_discount_price)
    TextView mTvDiscountPrice;
    @BindView(R.id.tv_discount_type)
    TextView tvDiscountType;
    @BindView(R.id.tv_origin_price)
    TextView mTvOriginPrice;
    @BindView(R.id.tv_download_tip)
    TextView mTvDownloadTip;
    @BindView(R.id.fl_custom_desc)
    FrameLayout mFlCustomDesc;
    @BindView(R.id.btn_free_read_time)
    TimeView mBtnFreeReadTime;
    @BindView(R.id.tv_custom_desc)
    TextView mTvCustomDesc;
    @BindView(R.id.tv_author)
    TextView mTvAuthor;
    @BindView(R.id.ll_Copy_Right)
    LinearLayout mLlCopyRight;
    @BindView(R.id.tv_copy_right)
    TextView mTvCopyRight;
    @BindView(R.id.fl_author_works)
    FrameLayout mFlAuthorWorks;
    @BindView(R.id.rl_author_works)
    RecyclerView mAuthorList;
    @BindView(R.id.fl_recommend_works)
    FrameLayout mFlRecommendWorks;
    @BindView(R.id.rl_recommend_works)
    RecyclerView mRecommendList;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.iv_download)
    ImageView mIvDownload;
    @BindView(R.id.tv_add_shelf)
    TextView mTvAddShelf;
    @BindView(R.id.iv_add_shelf)
    ImageView mIvAddShelf;
    @BindView(R.id.ll_add_shelf)
    LinearLayout mLlAddShelf;
    @BindView(R.id.category_divider)
    View mCategoryDivider;
    @BindView(R.id.ranking_divider)
    View mRankingDivider;
    @BindView(R.id.download_container)
    View mDownloadContainer;
    @BindView(R.id.try_read_view)
    BookDetailTryReadView mTryReadView;
    @BindView(R.id.vs_free_read_anim)
    ViewStub mVsFreeReadAnim;
    @BindView(R.id.vs_free_book_anim)
    ViewStub mVsFreeBookAnim;
    private long bookId;
    /**
     * Created together with the activity and given this view; each presenter result comes back
     * through one of the BookDetailView callbacks below.
     */
    BookDetailPresenter presenter = new BookDetailPresenter(this);
    private LottieAnimationView freeBookAnim;
    private LottieAnimationView freeReadAnim;
    /**
     * Stays null until onBookDetailLoaded receives non-null data; the click handlers check it
     * before reading book fields.
     */
    private BookDetailChargeBean chargeBean;
    /**
     * Null until the presenter reports an award or onDownloadClick fetches one; onCountDownOver
     * zeroes its deadline when the countdown ends.
     */
    private AdAwardBean adAward;
    /**
     * Copied from the award in bindFreeReadButton and read again by onCountDownOver to decide
     * whether the watch-video button is clickable.
     */
    private boolean canReceiveAward;
    /**
     * Reset to false at the start of each price binding in showBook; only the countdown branch of
     * bindFreeReadButton or the award fetch in onDownloadClick sets it to true; handlePayType
     * treats true as a free download.
     */
    private boolean limitFreeActive;
    /**
     * Set by onVipStatus; it is checked first in both bindDiscount and updateDownloadButton and
     * skips the award fetch in onDownloadClick, but it only takes effect on the next showBook.
     */
    private boolean freeForNewUser;
    /**
     * Passed to the purchase dialog and matched in onActivityResult to switch the button to its
     * purchased state.
     */
    private static final int REQUEST_CODE_WHOLE_BUY = 999;
    private ShareDialog shareDialog;

    /**
     * 打开书籍详情页
     */
    public static void start(Context context, long bookId, String source) {
        // A zero id is only reported to stats; the activity still opens, and initData then skips
        // loading for it.
        if (bookId == 0) {
            reportStat("BookDetailActivity_start", bookId, source);
        }
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * Sends the book id and source as event parameters under the page name "bookDetailActivity".
     */
    private static void reportStat(String name, long bookId, String source) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("book_id", String.valueOf(bookId));
        paramMap.put("source", source);
        StatsUtils.onEvent(name, "bookDetailActivity", paramMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookdetail;
    }

    @Override
    public void initData() {
        // Defaults to 0 when the extra is missing, which is the same value start() and the check
        // below treat as invalid.
        bookId = getIntent().getLongExtra("bookId", 0);
        String source = getIntent().getStringExtra("source");
        // With a zero id no request is made, so none of the presenter callbacks fire.
        if (bookId == 0) {
            reportStat("BookDetailActivity_initData", bookId, source);
        } else {
            loadData();
        }
    }

    private void initScrollListener() {
        // Scroll distance in pixels, read from a dimension resource, at which the header counts as
        // scrolled past.
        int splitY = (int) ResourceUtil.getDimension(R.dimen.distance_88);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The status bar style switches at splitY: the light flag is false while the scroll is
            // above the threshold and true once it is reached.
            boolean overTop = scrollY < splitY;
            if (overTop) {
                StatusBarHelper.setLightStatusBar(this, false);
            } else {
                StatusBarHelper.setLightStatusBar(this, true);
            }
            // The top bar fades in linearly with scrolling. For example, with splitY at 88 units,
            // scrolling 44 gives alpha 0.5; past splitY it stays at 1.
            mRlTopBar.setAlpha(Math.min(1f, (float) scrollY / splitY));
        });
    }

    public void loadData() {
        // The loading state is shown before the request; a retry click calls this again, so it
        // also restarts the whole callback chain.
        mStateLayout.showLoading();
        presenter.loadBookDetail(bookId);
    }

    private void refreshReadTime() {
        // The presenter answers through onAdAwardLoaded, whose refreshPage flag decides whether
        // the page is drawn again.
        presenter.loadAdAward();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Maps RecommendBookItem to its row layout and holder so the ItemAdapters built in the
        // recommendation callbacks can create rows; it must run before those lists are bound.
        ViewHolderFactory.getInstance().register(RecommendBookItem.class, R.layout.item_book_list_none_medium, ListItemViewHolder.class);
        mStateLayout.setOnRetryClickListener(this);
        initScrollListener();
        // Starting state of the free-read button: enabled, no countdown, and a click claims free
        // time. bindFreeReadButton later replaces this state or hides the button.
        mBtnFreeReadTime.setEnabled(true);
        mBtnFreeReadTime.setDontNeedCountDown(true);
        mBtnFreeReadTime.setOnClickListener(v -> claimFreeReadTime());
    }

    /**
     * Draws every book field and then the price and download areas; it runs on first load, after
     * an award reload with refreshPage, and after onDownloadClick fetches an award, so each step
     * sets its views from the current data.
     */
    private void showBook(BookDetailChargeBean bookDetailChargeBean, AdAwardBean adAward) {
        mTvTitle.setText(bookDetailChargeBean != null ? bookDetailChargeBean.name : "");
        mTvName.setText(bookDetailChargeBean.name);
        if (TextUtils.isEmpty(bookDetailChargeBean.bookMark)) {
            mLlMark.setVisibility(View.GONE);
        } else {
            mLlMark.setVisibility(View.VISIBLE);
            mTvAuthorMark.setText(bookDetailChargeBean.bookMark);
        }
        String wordCount = NumberFormatUtil.formatCount(bookDetailChargeBean.wordCount) + "字";
        // Falls back to the reading count when there is no ranking; if both are empty, the ranking
        // text and its divider are hidden.
        String ranking = bookDetailChargeBean.ranking;
        if (TextUtils.isEmpty(ranking)) {
            ranking = bookDetailChargeBean.readingCount;
        }
        if (TextUtils.isEmpty(ranking)) {
            mTvRanking.setVisibility(View.GONE);
            mRankingDivider.setVisibility(View.GONE);
        } else {
            mTvRanking.setText(ranking);
        }
        if (TextUtils.isEmpty(bookDetailChargeBean.category)) {
            mCategoryDivider.setVisibility(View.GONE);
            mTvCategory.setVisibility(View.GONE);
        } else {
            mTvCategory.setText(bookDetailChargeBean.category);
        }
        mTvWord.setText(wordCount);
        mBookCover.setImageUrl(bookDetailChargeBean.coverUrl);
        // The shelf-status badge is visible for any status other than "up", including a null
        // status.
        mBookCover.setShelfStatusVisibility(!"up".equals(bookDetailChargeBean.shelfStatus));

        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        // Asks Glide to size the cover to 10 by 5 pixels, a cheap low-detail source for the
        // blurred header background.
        requestOptions.override(10, 5);
        Glide.with(AppHelper.getContext())
                .load(bookDetailChargeBean.coverUrl)
                .apply(requestOptions)

                .into((SimpleTarget<Drawable>) new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // Glide calls this asynchronously; the blurring view is pointed at the
                        // container and invalidated only after the header image is set, so it
                        // redraws from the new image.
                        if (resource != null) {
                            if (mImgBookHeader != null) {
                                mImgBookHeader.setImageDrawable(resource);
                            }
                            if (mBlurringView != null) {
                                mBlurringView.setBlurredView(flBlurView);
                                mBlurringView.invalidate();
                            }
                        }
                    }
                });

        //增加作者，连载状态，更新时间
        showUpdateInfo(bookDetailChargeBean);
        mTvAuthor.setText(bookDetailChargeBean.author);

        //显示作者评语
        if (!TextUtils.isEmpty(bookDetailChargeBean.customDesc)) {
            mFlCustomDesc.setVisibility(View.VISIBLE);
            mTvCustomDesc.setText(bookDetailChargeBean.customDesc);
        }

        //设置书籍描述
        if (!TextUtils.isEmpty(bookDetailChargeBean.introduction)) {
            mFtSummary.setVisibility(View.VISIBLE);
            mFtSummary.setText("简介：" + bookDetailChargeBean.introduction);
        }
        // Cleared here so that, within this render, only the countdown branch of
        // bindFreeReadButton can set it again.
        limitFreeActive = false;
        bindDiscount(bookDetailChargeBean, adAward);
        updateDownloadButton(bookDetailChargeBean, adAward);
        // Queried after updateDownloadButton has bound the button, so a positive onWholeBuyStatus
        // replaces it with the purchased state.
        presenter.queryWholeBuy(bookId);
    }

    /**
     * 显示免费阅读动画
     */
    private void showFreeReadAnim() {
        // The preference defaults to true, so the first visit plays the animation and the flag is
        // written false right after it starts.
        if (!PreferenceUtil.getBoolean(PREF_DETAIL_FREE_READ_ANIM, true)) {
            return;
        }
        // A ViewStub has a parent only until it is inflated, so this inflates the animation at
        // most once per activity instance.
        if (this.mVsFreeReadAnim.getParent() != null) {
            freeReadAnim = (LottieAnimationView) this.mVsFreeReadAnim.inflate();
            freeReadAnim.setAnimation("lottie/book_detail_free_read.json");
            freeReadAnim.playAnimation();
            PreferenceUtil.putBoolean(PREF_DETAIL_FREE_READ_ANIM, false);
            freeReadAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderActivity.startReader(BookDetailActivity.this, bookId, 1);
                }
            });
        }
    }

    /**
     * Chooses one price display in priority order: new-user free, server limited_free, unexpired
     * task free time, free book, subsidy, then a normal price. The new-user, limited_free,
     * free-book and subsidy branches do not call bindFreeReadButton, so the free-read button keeps
     * whatever state it already had.
     */
    private void bindDiscount(BookDetailChargeBean bookDetailChargeBean, AdAwardBean adAward) {

        if (freeForNewUser) {
            mTvDiscountPrice.setText(R.string.free_for_new_user);
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (!TextUtils.isEmpty(bookDetailChargeBean.discountType) && bookDetailChargeBean.discountType.equals("limited_free")) {
            tvDiscountType.setText(R.string.free_limit);
            tvDiscountType.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.supportTaskLimitFree() && adAward != null && !adAward.hasExpired()) {
            bindFreeReadButton(bookDetailChargeBean, adAward);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.isFreeBook()) {
            mTvDiscountPrice.setText("免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
            // Free books also ask for a read-reward task; onFreeReadAwardLoaded may then overwrite
            // the price texts set just above.
            presenter.loadFreeReadAward();
        } else if (presenter.isSubsidySupported()) {
            mTvDiscountPrice.setText("补贴免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.supportTaskLimitFree()) {

            // This branch and the final else make the same two calls.
            showDiscountPrice(bookDetailChargeBean);
            bindFreeReadButton(bookDetailChargeBean, adAward);
        } else {
            showDiscountPrice(bookDetailChargeBean);
            bindFreeReadButton(bookDetailChargeBean, adAward);
        }

    }

    /**
     * Puts the button into one of three states: a countdown to the free-time deadline, a countdown
     * to the video cooldown, or a plain watch-video button enabled by canReceiveAward. It is
     * hidden when task free reading is unsupported or no award is loaded.
     */
    private void bindFreeReadButton(BookDetailChargeBean bookDetailChargeBean, AdAwardBean adAward) {

        if (bookDetailChargeBean.supportTaskLimitFree() && adAward != null) {
            mBtnFreeReadTime.setVisibility(View.VISIBLE);
            Long deadline = adAward.deadline;
            canReceiveAward = adAward.canReceive;
            String trackKey;
            if (!adAward.hasExpired()) {
                trackKey = "bookdetail_cutdown_exposed";
                //限时免费读时长
                mBtnFreeReadTime.setEnabled(true);
                mBtnFreeReadTime.setDontNeedCountDown(false);
                mBtnFreeReadTime.setPrefixText("免费时长剩余：");
                // This countdown is measured from server time, while the cooldown branch below
                // passes local time to setJet.
                mBtnFreeReadTime.setJet(ServerTimeUtil.getServerTime());
                mBtnFreeReadTime.setTargetTime(deadline);
                // The click is removed while free time runs down; onCountDownOver restores it when
                // the countdown ends.
                mBtnFreeReadTime.setOnClickListener(null);
                //下载按钮区域显示
                updateDownloadState(true);
                this.mTvDownloadTip.setVisibility(View.GONE);
                limitFreeActive = true;
            } else {
                trackKey = "bookdetail_vedio_exposed";
                //观看广告获取时长
                if (canReceiveAward && RewardVideoLimiter.getInstance().checkCooldownAndNotify(false, false)) {
                    //看视频免费读
                    mBtnFreeReadTime.setEnabled(false);
                    mBtnFreeReadTime.setDontNeedCountDown(false);
                    mBtnFreeReadTime.setJet(TimeUtil.getCurrentTime());
                    mBtnFreeReadTime.setSuffixText("后看视频免费读");
                    mBtnFreeReadTime.setTargetTime(RewardVideoLimiter.getInstance().getWatchCooldown());
                    mBtnFreeReadTime.setOnClickListener(null);
                } else {
                    //看视频免费读
                    mBtnFreeReadTime.setEnabled(canReceiveAward);
                    mBtnFreeReadTime.setDontNeedCountDown(true);
                    mBtnFreeReadTime.setText("看视频免费读");
                    // With no receivable award, the button is disabled and has no click handler.
                    mBtnFreeReadTime.setOnClickListener(canReceiveAward ? v -> claimFreeReadTime() : null);
                }
            }
            // The exposure event key depends on which button state was shown.
            StatsUtils.onEvent(trackKey, "book_detail", null);
        } else {
            mBtnFreeReadTime.setVisibility(View.GONE);
        }
    }

    private void showOriginPrice(BookDetailChargeBean bookDetailChargeBean) {
        if (!TextUtils.isEmpty(bookDetailChargeBean.originPriceString)) {
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);
            // The strike-through is added by OR-ing it into the current paint flags, so other
            // flags are kept.
            mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * With no original price, all three price views are hidden. A limited_discount shows the
     * struck-out original next to the discount price; any other type shows only the original
     * price, with no strike-through set here.
     */
    private void showDiscountPrice(BookDetailChargeBean bookDetailChargeBean) {
        if (TextUtils.isEmpty(bookDetailChargeBean.originPriceString)) {
            tvDiscountType.setVisibility(View.GONE);
            mTvOriginPrice.setVisibility(View.GONE);
            mTvDiscountPrice.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(bookDetailChargeBean.discountType) && bookDetailChargeBean.discountType.equals("limited_discount")) {
                mTvOriginPrice.setVisibility(View.VISIBLE);
                mTvDiscountPrice.setVisibility(View.VISIBLE);
                mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);
                mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTvDiscountPrice.setText(bookDetailChargeBean.discountPriceString);
            } else {
                mTvOriginPrice.setVisibility(View.VISIBLE);
                mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);

            }
        }
    }

    /**
     * Checks the network first, then logs in, then opens the reward video; the outcome comes back
     * through onRewardVideoFinished.
     */
    private void claimFreeReadTime() {
        StatsUtils.reportEventOnPage("bookdetail_vedio_click", "book_detail");
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShortToast("无网络");
            return;
        }
        addDisposable(
                UserManager.getInstance()
                        .loginAndGetUserId(this)
                        .subscribe(userId -> {
                            // A user id of -1 is treated as a failed login, and only a toast is
                            // shown.
                            if (userId != -1) {
                                AdAwardManager.getInstance().openReadTimeVideo(BookDetailActivity.this, "book_detail");
                            } else {
                                ToastUtil.showShortToast("请先登录");
                            }
                        }, e -> Logger2.debug(tag, "", e))
        );
    }

    //显示连载情况，更新时间（已完结）
    private void showUpdateInfo(BookDetailChargeBean bookDetailChargeBean) {
        // Picks the label from the time since the last update: under an hour gives "just updated",
        // under a day gives whole hours (5.5 hours becomes 5), and anything older gives a
        // yyyy/MM/dd date. A timestamp in the future gives a negative gap and so "just updated".
        long lastUpdateTime = bookDetailChargeBean.lastUpdateTime;
        long updateTimeSpace = System.currentTimeMillis() - lastUpdateTime;

        String updateTimeStr;
        if (updateTimeSpace < DateUtils.HOUR_IN_MILLIS) {
            updateTimeStr = "刚刚更新";
        } else if (updateTimeSpace < DateUtils.DAY_IN_MILLIS) {
            updateTimeStr = (int) (updateTimeSpace / DateUtils.HOUR_IN_MILLIS) + "小时前更新";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            updateTimeStr = format.format(new Date(lastUpdateTime)) + "更新";
        }

        // Nothing is written when there is no latest chapter title, even for a finished book.
        if (!TextUtils.isEmpty(bookDetailChargeBean.latestChapterTitle)) {
            if ("finished".equals(bookDetailChargeBean.endStatus)) {
                mTvCatalogInfo.setText("完结");
            } else {
                mTvCatalogInfo.setText("连载 · " + updateTimeStr + " · " + bookDetailChargeBean.latestChapterTitle);
            }
        }
    }

    /**
     * Shows the extra info block only when moreInfo has text, and hides it otherwise.
     */
    private void showCopyRight(BookDetailChargeBean bookDetailChargeBean) {
        if (!TextUtils.isEmpty(bookDetailChargeBean.moreInfo)) {
            mLlCopyRight.setVisibility(View.VISIBLE);
            mTvCopyRight.setText(bookDetailChargeBean.moreInfo);
        } else {
            mLlCopyRight.setVisibility(View.GONE);
        }
    }

    private void showDiscountTip(int discount) {
        // Only values strictly between 0 and 100 show the tip; 0 and anything from 100 up hide it.
        if (discount > 0 && discount < 100) {
            mTvDownloadTip.setText(StringUtil.formatTenths(discount) + "折");
            mTvDownloadTip.setVisibility(View.VISIBLE);
        } else {
            mTvDownloadTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the smallest of the given value and every configured batch rate. For example, 100
     * with rates 95 and 90 returns 90. A null list returns the input unchanged.
     */
    private int getBatchDiscount(int discount) {
        List<BatchDiscount> discounts = PurchaseManager.getInstance().loadBatchDiscounts();
        if (discounts != null) {
            for (BatchDiscount batchDiscount : discounts) {
                if (batchDiscount.discountRate < discount) {
                    discount = batchDiscount.discountRate;
                }
            }
        }
        return discount;
    }

    /**
     * One handler covers every clickable id on the page; the branches that need book data check
     * chargeBean first.
     */
    @OnClick({R.id.ll_add_shelf, R.id.tv_read, R.id.ll_download, R.id.iv_recommend_more, R.id.iv_author_more, R.id.tv_recommend_more, R.id.tv_author_more, R.id.iv_back_black, R.id.iv_back_white, R.id.tv_catalog_info, R.id.iv_share_white, R.id.iv_share_black, R.id.ll_catalog})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_add_shelf) {
            //添加书籍到书架
            if (chargeBean != null) {
                addToShelf();
                StatsUtils.reportAddBookShelfClick(chargeBean.id, chargeBean.name, "book_detail", "book_detail");
            }
        } else if (id == R.id.tv_read) {
            // Opens the reader from the book id alone, so this works before the detail data has
            // loaded.
            ReaderActivity.startReader(this, bookId, 1);
        } else if (id == R.id.ll_download) {
            //下载处理
            onDownloadClick();
            if (chargeBean != null) {
                StatsUtils.reportAddBookShelfClick(chargeBean.id, chargeBean.name, "download", "book_detail");
            }
        } else if (id == R.id.tv_recommend_more || id == R.id.iv_recommend_more) {
            //查看更多推荐作品
            BookListFragment.start(this, 6, bookId, 0, "看过本书的人也在看");
        } else if (id == R.id.tv_author_more || id == R.id.iv_author_more) {
            //查看更多同作者推荐
            BookListFragment.start(this, 7, bookId, 0, chargeBean.author);
        } else if (id == R.id.iv_back_black || id == R.id.iv_back_white) {
            finish();
        } else if (id == R.id.tv_catalog_info || id == R.id.ll_catalog) {
            if (chargeBean != null) {
                CatalogActivity.start(this, bookId, chargeBean.name, -1L, 0, 1);
            }
        } else if ((id == R.id.iv_share_white || id == R.id.iv_share_black) && chargeBean != null) {
            showShareDialog();
        }
    }

    /**
     * A new dialog is built on each click; the field keeps the latest one so onDestroy can dismiss
     * it.
     */
    private void showShareDialog() {
        StatsUtils.reportEventOnPage("click_share_book_button", "book_detail");
        shareDialog = new ShareDialog(this);
        shareDialog.setListener(new SharePlatformCallback() {
            @Override
            public void onPlatformSelected(SharePlatform platform) {
                Map<String, String> params = new HashMap<>();
                params.put("source", "book_detail");
                params.put("platform", platform.name());
                StatsUtils.onEvent("share_book", "book_detail", params);
                ShareInfo shareInfo = new ShareInfo(platform);
                shareInfo.setTitle(AppHelper.getFormattedString(R.string.share_book_title, chargeBean.name));
                shareInfo.setText(chargeBean.introduction);
                shareInfo.setImgUrl(chargeBean.coverUrl);
                // The share link is built from the book id and the page tag "bookDetail".
                shareInfo.setTitleUrl(ShareManager.getInstance().buildShareUrl(bookId, "bookDetail"));
                ShareManager.getInstance().share(shareInfo);
                // The dialog closes only after the share call has been made for the chosen
                // platform.
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * 更新下载按钮和下载提示
     *
     * @param chargeDetail 收费信息
     * @param adAward      广告奖励
     */
    private void updateDownloadButton(BookDetailChargeBean chargeDetail, AdAwardBean adAward) {
        // The first three conditions match the top free branches of bindDiscount; in those cases
        // the button offers a whole-book download, the tip is hidden and the free-read animation
        // may play.
        if (freeForNewUser
                || (!TextUtils.isEmpty(chargeDetail.discountType) && chargeDetail.discountType.equals("limited_free"))
                || (chargeDetail.supportTaskLimitFree() && adAward != null && !adAward.hasExpired())
        ) {
            //免费时显示下载按钮
            mDownloadContainer.setVisibility(View.VISIBLE);
            updateDownloadState(true);
            this.mTvDownloadTip.setVisibility(View.GONE);
            showFreeReadAnim();
        } else {
            // Free books and subsidy-free books hide the download area entirely.
            if (chargeDetail.isFreeBook() || presenter.isSubsidySupported()) {
                //免费书和补贴免费都不显示
                mDownloadContainer.setVisibility(View.GONE);
            } else {

                mDownloadContainer.setVisibility(View.VISIBLE);
                // 显免费动画
                showFreeReadAnim();

                // Branches on payType: "free" gives a download, "by_book" gives a whole-book
                // purchase, and any other value falls to batch discount handling.
                if ("free".equals(chargeDetail.payType)) {
                    updateDownloadState(true);
                    this.mTvDownloadTip.setVisibility(View.GONE);
                } else if ("by_book".equals(chargeDetail.payType)) {
                    if ("limited_free".equals(chargeDetail.discountType)) {
                        //限时免费
                        setDownloadButton(true, true);
                        this.mTvDownloadTip.setVisibility(View.GONE);
                    } else if ("limited_discount".equals(chargeDetail.discountType)) {
                        //限时折扣
                        showDiscountTip(chargeDetail.discountRate);
                        // With a limited discount, the tip shows the rate and the button offers a
                        // whole-book purchase.
                        setDownloadButton(false, true);
                    } else {
                        this.mTvDownloadTip.setVisibility(View.GONE);
                        setDownloadButton(false, true);
                    }
                } else {
                    if ("limited_free".equals(chargeDetail.discountType)) {
                        //限时免费
                        updateDownloadState(true);
                        this.mTvDownloadTip.setVisibility(View.GONE);
                    } else {
                        //按批次折扣，过滤折扣为100的情况
                        int discount = (chargeDetail.discountRate != 0 ? chargeDetail.discountRate : 100);
                         discount = getBatchDiscount(discount);
                        if (discount > 0 && discount < 100) {
                            showDiscountTip(discount);
                            updateDownloadState(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels and hides whichever animations were inflated; it is called on pause, and nothing
     * here makes them visible again.
     */
    public void stopAnimations() {
        if (freeBookAnim != null) {
            freeBookAnim.cancelAnimation();
            freeBookAnim.setVisibility(View.GONE);
        }
        if (freeReadAnim != null) {
            freeReadAnim.cancelAnimation();
            freeReadAnim.setVisibility(View.GONE);
        }
    }

    /**
     * true gives the whole-book download label; false gives the discount-buy label, because
     * payWholeBook is false.
     */
    private void updateDownloadState(boolean wholeBook) {
        setDownloadButton(wholeBook, false);
    }

    /**
     * 设置购买或下载按钮状态
     *
     * @param wholeBook    false-按批次折扣
     * @param payWholeBook true-整本购买方式
     */
    private void setDownloadButton(boolean wholeBook, boolean payWholeBook) {
        mLlDownload.setEnabled(true);
        mTvDownload.setEnabled(true);
        mIvDownload.setEnabled(true);
        mTvDownload.setText(getString(wholeBook ? R.string.whole_book_download : (payWholeBook ? R.string.whole_book_buy : R.string.discount_buy)));
        mIvDownload.setImageDrawable(getDrawable(wholeBook ? R.drawable.book_detail_whole_book_download : R.drawable.book_detail_purchase_book));
    }

    /**
     * 下载按钮点击
     */
    private void onDownloadClick() {
        // Without a network connection only a toast is shown and nothing else happens.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showShortToast(R.string.net_exception_toast);
            return;
        }
        // If task free reading is supported but no award has been loaded yet, the award is fetched
        // on an IO thread. The cached state is updated, the page is drawn again on the main
        // thread, and only then is the pay type handled with the fresh result.
        if (chargeBean != null && chargeBean.supportTaskLimitFree() && adAward == null && !freeForNewUser) {
            addDisposable(Observable.fromCallable((Callable<Boolean>) () -> {
                AdAwardBean award = AdAwardManager.getInstance().loadReadFreeTime();
                limitFreeActive = award != null && !award.hasExpired();
                adAward = award;
                return limitFreeActive;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        showBook(chargeBean, adAward);
                        handlePayType(chargeBean, result);
                    }, e -> {
                        Logger2.error(tag, "onDownloadClick: ", e);
                    }));
        } else {
            // Otherwise the pay type is handled with the limitFreeActive value from the last
            // render.
            handlePayType(chargeBean, limitFreeActive);
        }
    }

    /**
     * Checked in order: a limited_free discount or active free time, then payType "free", both of
     * which add to the shelf and download; "by_book" opens the purchase dialog; "by_chapter" opens
     * the download page. Any other pay type, or a null bean, does nothing.
     */
    private void handlePayType(BookDetailChargeBean chargeBean, boolean limitFree) {
        if (chargeBean != null) {
            if ("limited_free".equals(chargeBean.discountType) || limitFree) {
                //限时免费
                addToShelf();
                downloadFreeBook();
            } else if ("free".equals(chargeBean.payType)) {
                addToShelf();
                downloadFreeBook();
            } else if ("by_book".equals(chargeBean.payType)) {
                //整本书 购买
                startPurchaseActivity();
            } else if ("by_chapter".equals(chargeBean.payType)) {
                //按章下载
                startDownloadActivity();
            }
        }
    }

    /**
     * Needs a logged-in user; a -1 id stops here. The download uses the presenter's user id, not
     * the emitted one.
     */
    private void downloadFreeBook() {
        addDisposable(
                UserManager.getInstance()
                .loginAndGetUserId(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    if (userId == -1) {
                        return;
                    }
                    // Falls back to an empty name when book data is missing.
                    final String bookName = chargeBean == null ? "" : chargeBean.name;
                    BookManager.getInstance().downloadBook(presenter.getUserId(), bookId, bookName);
                }, e -> Logger2.debug(tag, "downloadFreeBook: " + e))
        );
    }

    /**
     * 开始下载页面
     */
    private void startDownloadActivity() {
        // Opens the chapter download page only after a successful login.
        addDisposable(
                UserManager.getInstance().loginAndGetUserId(this)
                .subscribe(userId -> {
                    if (userId != -1) {
                        DownloadActivity.startDownload(BookDetailActivity.this, bookId, 1);
                    }
                }, e -> Logger2.debug(tag, "startDownloadActivity: " + e))
        );
    }

    /**
     * 购买按钮点击，弹出购买弹窗
     */
    private void startPurchaseActivity() {
        // Opens the purchase dialog for a result under REQUEST_CODE_WHOLE_BUY, which
        // onActivityResult handles.
        addDisposable(
                UserManager.getInstance()
                .loginAndGetUserId(this)
                .subscribe(userId -> {
                    if (userId != -1) {
                        BuyBookDialogActivity.start(
                                BookDetailActivity.this,
                                chargeBean.name,
                                chargeBean.totalPrice,
                                bookId, chargeBean.lastChapterInBookIdx,
                                chargeBean.coverUrl,
                                chargeBean.buyDisabled,
                                REQUEST_CODE_WHOLE_BUY,
                                1
                        );
                    }
                }, e -> Logger2.debug(tag, "startPurchaseActivity: " + e))
        );
    }

    private void addToShelf() {
        BookShelfRecord record = new BookShelfRecord(chargeBean.id, chargeBean.name, "", chargeBean.coverUrl, 1, chargeBean.lastChapterInBookIdx);
        // The presenter performs the shelf insert; the shelf label itself is refreshed through
        // onBookShelfStatus, which is queried on each resume.
        presenter.addToBookShelf(record);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful whole-book purchase disables the button as purchased and adds the book to
        // the shelf; other result codes for this request are ignored, and other requests go to the
        // superclass.
        if (requestCode == REQUEST_CODE_WHOLE_BUY) {
            if (resultCode == Activity.RESULT_OK) {
                mTvDownload.setText(getString(R.string.purchased));
                mLlDownload.setEnabled(false);
                mTvDownload.setEnabled(false);
                mIvDownload.setEnabled(false);
                addToShelf();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBookDetailLoaded(BookDetailChargeBean bookDetailChargeBean) {
        // A null result shows the empty state and stops the chain; the page-exposure stat is still
        // reported either way.
        if (bookDetailChargeBean != null) {
            chargeBean = bookDetailChargeBean;
            showBook(chargeBean, adAward);
            // Continues the chain: the catalog result decides whether a trial excerpt is loaded
            // before the recommendations.
            presenter.loadCatalog(bookId);
        } else {
            mStateLayout.showEmpty();
        }
        reportPageExposed();
    }

    @Override
    public void onVipStatus(boolean freeForNewUser) {
        // Only stored here; the price and download areas change on the next showBook.
        this.freeForNewUser = freeForNewUser;
    }

    @Override
    public void onAdAwardLoaded(AdAwardBean adAwardBean, boolean refreshPage) {
        // Always stored; the page is drawn again only when the presenter asks for it.
        adAward = adAwardBean;
        if (refreshPage) {
            showBook(chargeBean, adAward);
        }
    }

    @Override
    public void onBookShelfStatus(boolean isAddedToBookShelf) {
        // Only the positive case changes the views; false leaves the add-to-shelf button as it is.
        if (isAddedToBookShelf) {
            mTvAddShelf.setText("已在书架");
            mIvAddShelf.setEnabled(false);
            mTvAddShelf.setEnabled(false);
            mLlAddShelf.setClickable(false);
        }
    }

    @Override
    public void onWholeBuyStatus(boolean hasWholeBuy) {
        // Shows the purchased state and hides the discount tip; a false status leaves the button
        // unchanged.
        if (hasWholeBuy) {
            mTvDownload.setText(getString(R.string.purchased));
            mLlDownload.setEnabled(false);
            mTvDownload.setEnabled(false);
            mIvDownload.setEnabled(false);
            mTvDownloadTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCatalogLoaded(List<CatalogBean.ChapterBean> catalogDetailList) {
        // Shows the chapter count and asks for trial content from the first chapter plus the
        // second one. With a single chapter, both ids are the first chapter's id.
        if (catalogDetailList != null && catalogDetailList.size() > 0) {
            mTvCatalogCount.setText("共" + catalogDetailList.size() + "章");
            //加载内容只要加载前两章内容就可以了
            CatalogBean.ChapterBean chapter = catalogDetailList.get(0);
            long chapterId = chapter.id;
            //检查有没有第二章
            long optionalChapterId = chapterId;
            if (catalogDetailList.size() > 1) {
                optionalChapterId = catalogDetailList.get(1).id;
            }
            presenter.loadTryReadContent(bookId, chapter.name, chapter.id, optionalChapterId);
        } else {
            //加载推荐书籍
            mStateLayout.clear();
            presenter.loadSameAuthorWorks(bookId);
            presenter.loadRecommend(bookId);
            showCopyRight(chargeBean);
        }
    }

    /**
     * 同作者书籍
     */
    @Override
    public void onSameAuthorWorksLoaded(List<RecommendBookItem> bookList) {
        // A new horizontal adapter is built on each call; tapping an item opens another detail
        // page for that book.
        if (bookList != null && bookList.size() > 0) {
            mFlAuthorWorks.setVisibility(View.VISIBLE);
            mAuthorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ItemAdapter itemAdapter = new ItemAdapter();
            mAuthorList.setAdapter(itemAdapter);
            itemAdapter.addItems(bookList);
            itemAdapter.notifyDataSetChanged();
            itemAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemAction(ItemAction itemAction, Object itemData, int position) {
                    RecommendBookItem bookItem = (RecommendBookItem) itemData;
                    start(BookDetailActivity.this, bookItem.bookId, "BookDetailActivity same author works");
                }
            });
        } else {
            mFlAuthorWorks.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecommendLoaded(List<RecommendBookItem> bookList) {
        // Same setup as the author list, tagged with a different source string when a book is
        // opened.
        if (bookList != null && bookList.size() > 0) {
            mFlRecommendWorks.setVisibility(View.VISIBLE);
            mRecommendList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            ItemAdapter itemAdapter = new ItemAdapter();
            mRecommendList.setAdapter(itemAdapter);
            itemAdapter.addItems(bookList);
            itemAdapter.notifyDataSetChanged();
            itemAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemAction(ItemAction itemAction, Object itemData, int position) {
                    RecommendBookItem bookItem = (RecommendBookItem) itemData;
                    start(BookDetailActivity.this, bookItem.bookId, "BookDetailActivity recommend");
                }
            });
        } else {
            mFlRecommendWorks.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFreeReadAwardLoaded(ReadAwardBean awardBean) {
        // Needs a reward task and a stub that has not been inflated yet. The guide animation plays
        // only when FreeReadAwardManager allows it, but the reward texts replace the price labels
        // either way.
        if (awardBean != null && awardBean.hasTask() && mVsFreeBookAnim.getParent() != null) {
            if (FreeReadAwardManager.shouldShowDetailGuide()) {
                FreeReadAwardManager.markDetailGuideShown();
                freeBookAnim = (LottieAnimationView) mVsFreeBookAnim.inflate();
                freeBookAnim.setAnimation("lottie/book_detail_free_book.json");
                freeBookAnim.playAnimation();
            }
            mTvDiscountPrice.setText("看书赚积分，还能提现噢！");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText("免费");
            mTvOriginPrice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTryReadContentLoaded(String chapterTitle, String content, long chapterId) {
        mStateLayout.clear();
        mTryReadView.bindData(this,bookId, chapterTitle, content, chapterId);
        presenter.loadSameAuthorWorks(bookId);
        presenter.loadRecommend(bookId);
        showCopyRight(chargeBean);
    }

    @Override
    public void showLoading() {
        // This and the next two methods are the loading callbacks, and all three act on the state
        // layout.
        mStateLayout.showLoading();
    }

    @Override
    public void dismissLoading() {
        mStateLayout.clear();
    }

    @Override
    public void dismissLoadingOnError() {
        mStateLayout.dismissLoadingOnError();
    }

    private void reportPageExposed() {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        StatsUtils.onEvent("page_exposed", "book_detail", map);
    }

    @Override
    public void onRetryClick() {
        // Retry restarts the whole load chain from the detail request.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queried on every resume, so the shelf label is updated after returning from another
        // screen.
        presenter.queryBookShelf(bookId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animations are stopped and hidden whenever the page leaves the foreground.
        stopAnimations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reward-video listener and the countdown listener are set here and removed again in
        // onDestroy.
        AdHelper.getInstance().addRewardVideoListener(this);
        mBtnFreeReadTime.setOnCountDownOverListener(this);
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed and any open share dialog is dismissed before the superclass tears
        // the activity down.
        mBtnFreeReadTime.setOnCountDownOverListener(null);
        AdHelper.getInstance().removeRewardVideoListener(this);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean finish, boolean error) {
        Logger2.debug(tag, "BookDetailActivity --- onRewardVideoFinished()");
        // Only a received award from the "gain_read_time" source reloads the free reading time.
        if (awardInfo != null && awardInfo.hasReceive && "gain_read_time".equals(awardInfo.source)) {
            Logger2.debug(tag, "BookDetailActivity---onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "], finish = [" + finish + "], error = [" + error + "]");
            refreshReadTime();
        }
    }

    @Override
    public void onCountDownOver() {
        // When the countdown ends, the button falls back to the watch-video state, and
        // limitFreeActive is cleared so the next download click does not treat the book as free.
        mBtnFreeReadTime.setText("看视频免费读");
        mBtnFreeReadTime.setEnabled(canReceiveAward);
        mBtnFreeReadTime.setOnClickListener(canReceiveAward ? v -> claimFreeReadTime() : null);
        limitFreeActive = false;
        if (adAward != null) {
            // Zeroing the cached deadline stops the award from carrying the old end time.
            adAward.deadline = 0L;
        }
    }

    @Override
    public boolean isLightStatusBar() {
        // The page asks for a non-light status bar at first; the scroll listener switches the
        // style afterwards.
        return false;
    }

    @Override
    public LoadingTransformer.LoadingCallback getLoadingCallback() {
        // The activity itself handles the loading show and hide calls.
        return this;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return false;
    }
}
