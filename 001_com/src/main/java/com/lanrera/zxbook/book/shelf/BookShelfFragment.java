/*
 * Shows the user's book shelf as a three-column grid of books and folders under a collapsible
 * header made of an optional image banner, a recommendation and sign-in panel, and a top bar.
 * loadData builds the adapter, then loadShelf reads local records and emits them, syncs and
 * imports, and emits again; when it completes it listens to BookShelfManager and loads
 * recommendations. Later shelf callbacks rebuild the list through buildShelfItems. Items carry
 * selected, editMode, pinned and hidden flags, which the multi-choice overlay, the drag helper and
 * the delete, group and move-back dialogs read and write. Listeners registered with the user,
 * shelf, sign-in and feedback managers are removed in onDestroyView.
 */
package com.lanrera.zxbook.book.shelf;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.shelf.innerbook.InnerBookHelper;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.book.shelf.recommend.SignStatusListener;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.local.LocalImportActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.RedPointStore;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.feedback.FeedbackChoiceListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackReplyListener;
import com.lanrera.zxbook.user.shelf.BookShelfCallback;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.SyncListActivity;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.user.signin.SigninApiService;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninListener;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements callbacks from the drag helper, the recommendation panel and the user, feedback,
 * sign-in and shelf managers; each callback rebuilds the shelf list, refreshes the red point or
 * refills the sign-in panel.
 */
public class BookShelfFragment extends BaseFragment implements RecyclerViewDragHelper.OnItemMoveListener,
        RecommendLayout.SignInListener, SignStatusListener, UserChangeListener, FeedbackReplyListener, FeedbackChoiceListener,
        BookShelfCallback, SigninListener {


    /**
     * Pixel size of the distance_24 dimension, read once when the class loads; updateAdLayout
     * compares the status bar height with it to choose between the taller and the shorter banner
     * layout.
     */
    public static final int DISTANCE_24_PX = ResourceUtil.getDimensionPixelSize(R.dimen.distance_24);
    @BindView(R.id.top_bar)
    View mLlTopBar;
    @BindView(R.id.recycler_view)
    RecyclerView mListview;
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;
    @BindView(R.id.status_bar_mask)
    View mStatusBarMask;
    @BindView(R.id.iv_ad)
    ImageView mIvAd;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.recommend_layout)
    RecommendLayout mRecommendLayout;
    @BindView(R.id.shadow_layout_recommend)
    ViewGroup mFlRecommend;
    @BindView(R.id.view_mask)
    View mTopbarViewMask;
    @BindView(R.id.top_bar_background)
    View mTopbarBackground;
    @BindView(R.id.iv_search)
    ImageView mTopbarIvSearch;
    @BindView(R.id.iv_search_white)
    ImageView mTopbarIvSearchWhite;
    @BindView(R.id.iv_more)
    ImageView mTopbarIvMore;
    @BindView(R.id.iv_more_white)
    ImageView mTopbarIvMoreWhite;
    @BindView(R.id.search_input)
    TextView mTopbarSearchInput;
    @BindView(R.id.iv_user)
    ImageView mTopbarIvUser;
    @BindView(R.id.red_point)
    View mTopBarRedPoint;

    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    @BindView(R.id.coordinator_root)
    CoordinatorLayout mCoordinatorLayoutRoot;
    /**
     * Created in initAdapter. Every helper that walks the adapter casts each item to
     * BookShelfFlags, so only ShelfListItem and FolderItem entries may be added.
     */
    private ItemAdapter adapter;
    /**
     * Current user, reassigned on the io thread by each shelf query and by onUserChanged;
     * getUserId falls back to -1 while it is null.
     */
    private User user;
    /**
     * The three behaviors come from the CoordinatorLayout params; multi-choice mode turns their
     * scrolling off and exitMultiChoiceMode turns it back on.
     */
    private RecommendBehavior recommendBehavior;
    private RefreshBehavior refreshBehavior;
    private ImageBehavior imageBehavior;
    private RecyclerViewDragHelper touchHelper;

    /**
     * Last recommendation payload that loaded successfully; the banner click reads its image entry
     * to find the link.
     */
    private BookShelfRecommendBean recommendBean;
    /**
     * Last progress passed to setTopBarAlpha, kept so onHiddenChanged can restore the status bar
     * light mode when the page is shown again.
     */
    private float topBarAlpha;
    /**
     * Resting translationY of the refresh layout in pixels, which is also its maximum translation;
     * updateAdLayout and onSignStatusChanged rewrite it.
     */
    private float recommendOffset;
    /**
     * True between enterMultiChoiceMode and exitMultiChoiceMode; click handling, folder long
     * clicks and drags without a move check it so the mode is not entered twice.
     */
    private boolean multiChoiceMode;
    /**
     * Overlay inflated into the coordinator root on entering multi-choice mode, then removed and
     * set to null on leaving it.
     */
    private View multiChoiceView;
    /**
     * The single dialog slot; each dialog method replaces it, and dismissDialog, onResume and
     * onDestroyView dismiss whatever it holds.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf_charge;
    }

    /**
     * Binds views and wires the header. It runs before loadData creates the adapter.
     */
    @Override
    public void initViews(View view) {
        // Maps each item class to its layout and view holder before the adapter exists, so the
        // adapter can inflate both kinds of cell.
        ViewHolderFactory.getInstance().register(ShelfListItem.class, R.layout.item_book_shelf, ListViewHolder.class);
        ViewHolderFactory.getInstance().register(FolderItem.class, R.layout.item_book_group_shelf, FolderListViewHolder.class);
        imageBehavior = (ImageBehavior) ((CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams()).getBehavior();
        // As the banner collapses, its behavior reports progress, and that progress drives the top
        // bar cross-fade in setTopBarAlpha.
        imageBehavior.setProgressListener(this::setTopBarAlpha);
        ((CoordinatorLayout.LayoutParams) mLlTopBar.getLayoutParams()).topMargin
                = ScreenUtil.getStatusBarHeight(activity);
        ((CoordinatorLayout.LayoutParams) mStatusBarMask.getLayoutParams()).height =
                ScreenUtil.getStatusBarHeight(activity);
        // Pull to refresh asks BookShelfManager to resync for the current user; the spinner stops
        // later in refreshItems, when the rebuilt list arrives, or in onDataChanged.
        mRefreshLayout.setOnRefreshListener(() -> BookShelfManager.getInstance().handleUserChanged(user));
        mRecommendLayout.setLoadSignInfoListener(this);
        mRecommendLayout.setmRecommendListener(this);
        // Lays out the header for the no-banner case until recommendation data arrives.
        updateAdLayout(null);
        updateRecommend(null);
        mRefreshLayout.setOnChildScrollUpCallback(new RefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull RefreshLayout parent, @Nullable View child) {
                // Pull to refresh may start only when the grid can scroll no further up, that is,
                // when it is at its top.
                return mListview.canScrollVertically(-1);
            }
        });
    }

    /**
     * Sets banner visibility and the resting offsets of the recommendation panel and the refresh
     * layout. Without an image entry, at one pixel per dp with a 24 px status bar, the panel sits
     * at 24 + 48 = 72 and the list at 72 + 64 = 136. With an image and a status bar taller than
     * DISTANCE_24_PX, the banner is 160 dp high and the offsets are 120 and 184 dp; with a shorter
     * status bar they are 144, 104 and 168 dp.
     */
    private void updateAdLayout(BookShelfRecommendBean bean) {
        CoordinatorLayout.LayoutParams lpAd = (CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams();
        CoordinatorLayout.LayoutParams lpRefresh = (CoordinatorLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams lpRecommend = (CoordinatorLayout.LayoutParams) mFlRecommend.getLayoutParams();
        // refreshBehavior and recommendBehavior are assigned only here; initViews calls this
        // method first, so later code finds them set.
        refreshBehavior = (RefreshBehavior) lpRefresh.getBehavior();
        recommendBehavior = (RecommendBehavior) lpRecommend.getBehavior();

        float recommendOffsetY;
        int statusBarOffset = ScreenUtil.getStatusBarHeight(activity);
        if (getImgDataBean(bean) == null) {
            mIvAd.setVisibility(View.GONE);
            recommendOffsetY = statusBarOffset + ScreenUtil.dpToPx(activity, 48);
            recommendOffset = recommendOffsetY + ScreenUtil.dpToPx(activity, 64);
            // With no banner the top bar starts opaque: progress 0 shows the search input and the
            // dark icons over a light status bar.
            setTopBarAlpha(0);
            StatusBarUtils.setStatusBarLightMode(activity, true);
        } else {
            mIvAd.setVisibility(View.VISIBLE);
            if (ScreenUtil.getStatusBarHeight(activity) > DISTANCE_24_PX) {
                lpAd.height = ScreenUtil.dpToPx(activity, 44 + 116);
                recommendOffset = ScreenUtil.dpToPx(activity, 184);
                recommendOffsetY = ScreenUtil.dpToPx(activity, 120);
            } else {
                lpAd.height = ScreenUtil.dpToPx(activity, 24 + 120);
                recommendOffset = ScreenUtil.dpToPx(activity, 104 + 64);
                recommendOffsetY = ScreenUtil.dpToPx(activity, 104);
            }
            // With a banner the top bar starts transparent, with white icons over the image.
            setTopBarAlpha(1);
            StatusBarUtils.setStatusBarLightMode(activity, false);
        }
        // Each offset is applied both as the behavior's limit and as the current translation, so
        // every call puts the header back in its resting position.
        refreshBehavior.setMaxTranslation((int) recommendOffset);
        recommendBehavior.setMaxTranslation((int) recommendOffsetY);
        mRefreshLayout.setTranslationY(recommendOffset);
        mFlRecommend.setTranslationY(recommendOffsetY);
    }

    /**
     * Loads the banner image when there is one and passes the payload and the current user id to
     * the recommendation panel; a null payload clears the panel's books.
     */
    private void updateRecommend(BookShelfRecommendBean bean) {
        BookShelfRecommendBean.DataBean dataBean = getImgDataBean(bean);
        if (dataBean != null) {
            ImageUtils.loadUrl(mIvAd, dataBean.imgUrl);
        }
        if (bean == null) {
            mRecommendLayout.bindBooks(null);
        } else {
            mRecommendLayout.bindData(bean.data, getUserId());
        }

    }

    /**
     * Returns the first entry whose type is img, or null for a null payload, null data or no such
     * entry. The layout, the image load and the banner click all use this lookup.
     */
    private BookShelfRecommendBean.DataBean getImgDataBean(BookShelfRecommendBean bean) {
        if (bean != null && bean.data != null) {
            for (BookShelfRecommendBean.DataBean b : bean.data) {
                if (b.type.equals("img")) {
                    return b;
                }
            }
        }
        return null;
    }

    @Override
    public void loadData() {
        // initAdapter must run before loadShelf, because the shelf results are written into the
        // adapter it creates.
        initAdapter();
        loadShelf();
        loadSignInStatus(false);
        loadSearchHotword();
    }

    /**
     * Called once the first shelf load completes. Only a successful response replaces
     * recommendBean and rebuilds the header; errors are logged and leave the previous layout in
     * place.
     */
    private void loadRecommendData() {
        addDisposable(ApiClient.getInstance().getService(BookApiService.class)
                .getBookShelfRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResultBean -> {
                    if (httpResultBean.isSuccess()) {
                        recommendBean = httpResultBean.getValue();
                        updateAdLayout(recommendBean);
                        updateRecommend(recommendBean);
                    }
                }, t -> Logger2.logDebug("load recommend data excption", t)));
    }

    private void loadSearchHotword() {
        addDisposable(ApiClient.getInstance().getService(BookApiService.class)
                .getSearchHotword(20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBean -> {
                    // The first hot word becomes the search hint. An unsuccessful or empty
                    // response is turned into an exception so that it reaches the error handler,
                    // which logs it and keeps the current hint.
                    if (responseBean.isSuccess() && !responseBean.getValue().isEmpty()) {
                        HotwordBean hotwordBean = responseBean.getValue().get(0);
                        mTopbarSearchInput.setHint(hotwordBean.keyword);
                    } else {
                        throw new Exception(responseBean.getMessage());
                    }
                }, throwable -> {
                    Logger2.error(tag, "loadSearchHotWord exception : " + throwable);
                }));
    }

    /**
     * Pins the header in a collapsed position for multi-choice mode. At one pixel per dp with a 24
     * px status bar, the list moves to 72, a 200 px recommendation panel moves to 72 - 200 = -128
     * so its bottom meets the top of the list, and the banner moves up by 72.
     */
    private void enterMultiChoiceLayout() {
        // Scrolling and pull to refresh are disabled first, so the behaviors do not move the views
        // back while the mode is active.
        recommendBehavior.setScrollEnabled(false);
        refreshBehavior.setScrollEnabled(false);
        imageBehavior.setScrollEnabled(false);
        mRefreshLayout.setEnabled(false);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        int translationY = statusBarHeight + ScreenUtil.dpToPx(activity, 48);
        mRefreshLayout.setTranslationY(translationY);
        int recommendHeight = mFlRecommend.getHeight();
        int recommendY = translationY - recommendHeight;
        mFlRecommend.setTranslationY(recommendY);
        mIvAd.setTranslationY(-translationY);
        setTopBarAlpha(0);
    }

    /**
     * Cross-fades the top bar by progress, where 0 is the opaque bar and 1 the transparent bar
     * over the banner. At 0.3 the search input, background, status bar mask and dark icons get
     * alpha 0.7, and the view mask and white icons get 0.3. The search input is GONE only at
     * exactly 1, which is also the only value that turns status bar light mode off.
     */
    private void setTopBarAlpha(float progress) {
        topBarAlpha = progress;
        StatusBarUtils.setStatusBarLightMode(activity, topBarAlpha < 1);
        mTopbarSearchInput.setAlpha(1 - progress);
        mTopbarSearchInput.setVisibility(progress == 1 ? View.GONE : View.VISIBLE);
        mTopbarViewMask.setVisibility(View.VISIBLE);
        mTopbarViewMask.setAlpha(progress);
        mTopbarBackground.setAlpha(1 - progress);
        mStatusBarMask.setAlpha(1 - progress);
        mTopbarIvSearch.setAlpha(1 - progress);
        mTopbarIvSearchWhite.setAlpha(progress);
        mTopbarIvSearchWhite.setVisibility(View.VISIBLE);
        mTopbarIvMore.setAlpha(1 - progress);
        mTopbarIvMoreWhite.setAlpha(progress);
        mTopbarIvMoreWhite.setVisibility(View.VISIBLE);
    }

    /**
     * Counts FolderItem entries. The select-all handler and updateMultiChoiceTitle take the book
     * count as getItemCount minus this value.
     */
    private int countFolders() {
        int folderCount = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags archItem = (BookShelfFlags) adapter.getItem(i);
            if (archItem instanceof FolderItem) {
                folderCount++;
            }
        }
        return folderCount;
    }

    /**
     * True when any folder is selected. A selected folder switches multi-choice mode to counting
     * folders for titles, tabs and the select-all toggle.
     */
    private boolean hasFolderSelected() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags archItem = (BookShelfFlags) adapter.getItem(i);
            if (archItem instanceof FolderItem) {
                if (archItem.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears pinned on books in edit mode so only folders remain choosable; the select-all handler
     * selects only pinned items.
     */
    private void hideBookCheckBoxes() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
            if (!(flags instanceof ShelfListItem)) {
                continue;
            }
            if (flags.editMode) {
                flags.pinned = false;
            }
        }
    }

    /**
     * Same as hideBookCheckBoxes but for folders, leaving only books choosable.
     */
    private void hideFolderCheckBoxes() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
            if (!(flags instanceof FolderItem)) {
                continue;
            }
            if (flags.editMode) {
                flags.pinned = false;
            }
        }
    }

    /**
     * Creates the adapter and the grid, routes item clicks by action, registers for user changes
     * and attaches the drag helper, which reports back through onItemMoved.
     */
    private void initAdapter() {
        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        adapter.setItemClickListener((action, data, position) -> {
            // The click position can be stale after list updates, so the item's index in the
            // current list is looked up; it is -1 when the item is no longer there.
            int realPosition = adapter.getItems().indexOf(data);
            Logger2.debug(tag, "onclick data : " + data + " position : " + position + " real position : " + realPosition);
            switch (action) {
                case CHARGE_TO_BOOK_SHELF_ITEM:
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM:
                    // In multi-choice mode a click recounts the selection from the items' selected
                    // flags. While something is selected, the kind that does not match the
                    // selection is made unchoosable; when the count falls to 0, every item is
                    // pinned again so books and folders can both be chosen.
                    if (multiChoiceMode) {
                        int choicedNum = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            BookShelfFlags item = (BookShelfFlags) adapter.getItem(i);
                            if (item.selected) {
                                choicedNum++;
                            }
                        }
                        if (hasFolderSelected()) {
                            hideBookCheckBoxes();
                        } else {
                            hideFolderCheckBoxes();
                        }
                        if (choicedNum == 0) {
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                                flags.selected = false;
                                flags.pinned = true;
                            }
                        }
                        updateMultiChoiceTitle(choicedNum);
                    } else {
                        // Outside multi-choice mode a folder opens its detail page by name and a
                        // book opens in the reader.
                        if (data instanceof FolderItem) {
                            FolderItem folderData = (FolderItem) data;
                            String folderName = folderData.getFolderName();
                            Logger2.debug(tag, "enter folderName :" + folderName);
                            EmptyActivity.startGroupDetail(activity, folderName);
                        } else {
                            ShelfListItem bookdata = (ShelfListItem) data;
                            Logger2.debug(tag, "click record: {id=" + bookdata.bookId +
                                    ", path=" + bookdata.path + "}");
                            // An empty path opens the reader by book id; otherwise the path
                            // decides between the removal prompt and opening the file.
                            if (TextUtils.isEmpty(bookdata.path)) {
                                ReaderActivity.startReader(getActivity(), bookdata.bookId, 2);
                            } else {
                                Uri uri = Uri.parse(bookdata.path);
                                // Removal is offered when the URI has a scheme, the position is in
                                // range and no file path resolves from it. For a path without a
                                // scheme it is offered whenever no file exists at the raw path.
                                if (uri.getScheme() != null ? ((realPosition > -1 && realPosition < adapter.getItemCount())
                                        && FileUtil.getPathFromUri(getContext(), uri) == null) : !new File(bookdata.path).exists()) {
                                    showRemoveConfirm(realPosition, bookdata);
                                } else {
                                    ReaderActivity.startReaderByPath(getActivity(), bookdata.path, 2);
                                }
                            }
                            // The read-click event is logged for every book click outside
                            // multi-choice mode, including when the removal prompt is shown
                            // instead of the reader.
                            Map<String, String> args = new HashMap<>();
                            args.put("book_id", String.valueOf(bookdata.bookId));
                            args.put("path", String.valueOf(bookdata.path));
                            args.put("book_name", bookdata.name);
                            args.put("position", String.valueOf(realPosition));
                            args.put("type", String.valueOf(bookdata.bookType));
                            StatsUtils.logEvent("book_shelf_start_read_click", "book_shelf", args);
                        }
                    }
                    break;
                case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK:
                    // Ignored unless the fragment is resumed. Otherwise the grid gets the
                    // multi-choice bottom padding, the pressed book is marked hidden and redrawn,
                    // and dragging starts; onItemMoved clears hidden again.
                    if (!isResumed())
                        break;
                    if (realPosition > -1 && realPosition < adapter.getItemCount()) {
                        mListview.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.distance_16), 0,
                                ResourceUtil.getDimensionPixelSize(R.dimen.distance_16),
                                ResourceUtil.getDimensionPixelSize(R.dimen.distance_96));
                        ((ShelfListItem) adapter.getItems().get(realPosition)).hidden = true;
                        adapter.notifyItemChanged(realPosition);
                        touchHelper.startDrag(realPosition);
                    }
                    break;
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK:
                    // Folder long clicks do nothing in multi-choice mode. Otherwise every item
                    // enters edit mode pinned and the pressed folder is selected; because a folder
                    // is now selected, the books are then unpinned.
                    if (multiChoiceMode) {
                        break;
                    }
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                        flags.editMode = true;
                        flags.pinned = true;
                        if (realPosition == i) {
                            flags.selected = true;
                        }
                    }
                    if (hasFolderSelected()) {
                        hideBookCheckBoxes();
                    } else {
                        hideFolderCheckBoxes();
                    }
                    adapter.notifyDataSetChanged();
                    enterMultiChoiceMode();
                    updateMultiChoiceTitle(1);
                    StatsUtils.reportEventOnPage("book_shelf_long_click", "book_shelf");
                    break;
                default:
                    break;
            }

        });
        // Three columns; positions in the drag callbacks refer to this flat list, in which each
        // folder takes one cell.
        mListview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        UserManager.getInstance().addUserChangeListener(this);
        touchHelper = new RecyclerViewDragHelper(mListview, this);
    }

    /**
     * Called when a drag of the book at lastPosition ends over targetPosition. An out-of-range
     * source or target leaves multi-choice mode and stops. A target of -1 or the same position
     * counts as a long press without a move; any other target groups the two items into a folder.
     */
    @Override
    public void onItemMoved(int lastPosition, int targetPosition) {
        if (lastPosition < 0 || lastPosition >= adapter.getItemCount() || targetPosition >= adapter.getItemCount()) {
            exitMultiChoice();
            return;
        }
        if (targetPosition == -1 || lastPosition == targetPosition) {
            // The dragged cell is drawn again, since the long-click handler hid it when the drag
            // started.
            ShelfListItem shelfListItem = (ShelfListItem) adapter.getItem(lastPosition);
            shelfListItem.hidden = false;
            adapter.notifyItemChanged(lastPosition);
            // Already in multi-choice mode, the press only restores the cell. Otherwise the mode
            // starts with the pressed book selected and, since no folder is selected, the folders
            // are unpinned.
            if (multiChoiceMode) {
                return;
            }
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                flags.editMode = true;
                flags.pinned = true;
                if (lastPosition == i) {
                    flags.selected = true;
                }
            }
            if (hasFolderSelected()) {
                hideBookCheckBoxes();
            } else {
                hideFolderCheckBoxes();
            }
            enterMultiChoiceMode();
            updateMultiChoiceTitle(1);
            StatsUtils.reportEventOnPage("book_shelf_long_click", "book_shelf");
            adapter.notifyDataSetChanged();
        } else {
            // Dropping on another item first leaves multi-choice mode. If the target is a folder,
            // its name replaces the generated one and its books are saved along with the dragged
            // book; dropping on a book puts both books into a newly named folder.
            exitMultiChoice();
            List<BookShelfFlags> items = new ArrayList<>();
            String folderName = generateFolderName();
            ShelfListItem shelfListItem = (ShelfListItem) adapter.getItem(lastPosition);
            items.add(shelfListItem);
            // This changes only the in-memory item; the name stored is the folderName passed to
            // saveRecordsToFolder below.
            shelfListItem.folderName = folderName;
            BookShelfFlags targetListItem = (BookShelfFlags) adapter.getItem(targetPosition);
            if (targetListItem instanceof FolderItem) {
                folderName = ((FolderItem) targetListItem).getFolderName();
                items.add(targetListItem);
            } else {
                items.add(targetListItem);
            }
            saveRecordsToFolder(folderName, items);
        }
    }

    /**
     * Tries the literal prefix followed by 1, 2 and so on up to 999 and returns the first name
     * that no folder uses; with folders 1 and 2 present it returns the prefix plus 3. If all 999
     * are taken, the last candidate tried is returned.
     */
    private String generateFolderName() {
        String result = "";
        for (int i = 1; i < 1000; i++) {
            result = "分类文件夹" + i;
            if (!hasFolderNamed(result)) {
                break;
            }
        }
        return result;
    }

    /**
     * Reads each folder's name from its first book, which relies on every FolderItem holding at
     * least one book, as buildFolderItems ensures.
     */
    private boolean hasFolderNamed(String folderName) {
        for (ArchItem item : adapter.getItems()) {
            if (item instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.books.get(0).folderName.equals(folderName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches sign-in status on the io thread and fills the panel on the main thread. showAsYes
     * goes to fillSignIn unchanged: loadData passes false and requestSignInInfo passes true. The
     * fragment is registered with SigninManager here and removed in onDestroyView.
     */
    private void loadSignInStatus(boolean showAsYes) {
        SigninManager.getInstance().addListener(this);
        addDisposable(Single.just(Boolean.TRUE)
                .map(b -> ApiClient.getInstance().getService(SigninApiService.class).getSigninStatus().getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The link, refresh time and info are saved only when the response carries
                    // link info; the panel is filled in either case, and on error it receives
                    // null.
                    if (info != null && info.linkInfo != null) {
                        SigninManager.getInstance().saveUrl(info.linkInfo.url, info.linkInfo.enableRefresh);
                        SigninManager.getInstance().saveRefreshTime();
                        SigninManager.getInstance().saveSignInInfo(info);
                    }
                    mRecommendLayout.fillSignIn(showAsYes, info);
                }, e -> {
                    Logger2.error(tag, "load signIn error", e);
                    mRecommendLayout.fillSignIn(showAsYes, (SigninInfo) null);
                }));
    }

    /**
     * Asks whether to drop a shelf record whose file cannot be found. On confirm the record is
     * deleted in the background and the item is removed from the adapter at once, with
     * realPosition used for the removal animation.
     */
    private void showRemoveConfirm(int realPosition, ShelfListItem bookdata) {
        dismissDialog(dialog);
        dialog = new CommonDialog.Builder(getActivity())
                .setCanceledOnTouchOutside(true)
                .setMessage(R.string.remove_error_bookshelfrecord)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            BookShelfRecord record = new BookShelfRecord(
                                    bookdata.bookId, bookdata.name, bookdata.path, bookdata.cover,
                                    bookdata.bookType, bookdata.bookMark, 0);
                            BookShelfManager.getInstance().deleteRecordAsync(record, getUserId());
                            // The adapter is updated directly, so the cell disappears without
                            // waiting for a shelf callback.
                            adapter.removeItem(bookdata);
                            adapter.notifyItemRemoved(realPosition);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }


    /**
     * Showing the page again logs an exposure and restores the status bar mode from topBarAlpha,
     * because that mode is window-wide and nothing else restores it here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsUtils.pageExposedWithoutProps("book_shelf");
            StatusBarUtils.setStatusBarLightMode(activity, topBarAlpha < 1);
        }
        onVisibilityChanged(!hidden);
    }

    /**
     * Called by a view pager when the visibility of this page changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("book_shelf");
        }
    }

    /**
     * Visibility changes from both hide/show and setUserVisibleHint arrive here. On show the panel
     * resumes and the red point refreshes; on hide the panel pauses. The null checks cover calls
     * that arrive before the views are bound.
     */
    private void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            if (mRecommendLayout != null) {
                mRecommendLayout.resume();
            }
            updateRedPoint();
        } else {
            if (mRecommendLayout != null) {
                mRecommendLayout.pause();
            }
        }
    }

    /**
     * Shows the avatar red point when feedback has unread replies or RedPointStore has any point
     * for the user; both are read on the io thread. Each call also reloads the avatar.
     */
    private void updateRedPoint() {
        // The view is null until binding, and setUserVisibleHint can be called before that.
        if (mTopBarRedPoint == null)
            return;
        addDisposable(Observable.fromCallable(() -> {
            int unreadCount = FeedbackManager.getInstance().getUnreadCount();
            boolean needShowAll = RedPointStore.hasAnyPoint(getUserId());
            Logger2.debug(tag, "updateRedPoint needShowAll " + needShowAll + " count : " + unreadCount);
            return needShowAll || unreadCount > 0;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((needShowAll) -> {
                    mTopBarRedPoint.setVisibility(needShowAll ? View.VISIBLE : View.GONE);
                }, (e) -> Logger2.logError(tag, e)));
        loadUserAvatar();
    }

    /**
     * If any of the user's records already has a folder name, opens the group picker with request
     * code 200, which onActivityResult answers; otherwise offers to create a folder. The record
     * query runs on the io thread.
     */
    private void onEnterGroupClick() {
        StatsUtils.reportEventOnPage("group_book_shelf_click", "book_shelf");
        Single.just(Boolean.TRUE)
                .subscribeOn(Schedulers.io())
                .map((flag) -> {
                    List<BookShelfRecord> records = BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId());
                    for (BookShelfRecord record : records) {
                        if (!TextUtils.isEmpty(record.folderName)) {
                            return true;
                        }
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess((hasFolder) -> {
                    if (hasFolder) {
                        EmptyActivity.startGroupSelect(activity, this, "选择分组", 200);
                    } else {
                        showCreateFolderDialog();
                    }
                })
                .subscribe(new LoggingSingleObserver<Boolean>());
    }

    /**
     * Creates a folder from the selected books. Names are trimmed; empty names and names longer
     * than 64 characters are refused with a toast and the dialog stays open. Only selected
     * ShelfListItem entries are saved, so selected folders are not included.
     */
    private void showCreateFolderDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.common_create_dialog);
        EditText etInput = dialog.findViewById(R.id.et_input);
        View ivClear = dialog.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(v -> {
            etInput.setText("");
            // After clearing, the soft keyboard is requested again for the focused view.
            showSoftInput();
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            String folderName = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtil.showShortToast("文件夹名不能为空");
                return;
            }
            if (folderName.length() > 64) {
                ToastUtil.showShortToast("文件夹名太长");
                return;
            }
            Logger2.debug(tag, "createFolder : " + folderName);
            List<BookShelfFlags> items = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                if (flags.selected && flags instanceof ShelfListItem) {
                    items.add(flags);
                }
            }
            saveRecordsToFolder(folderName, items);
            dialog.dismiss();

        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = s.toString().trim();
                // The clear button is visible only while the trimmed text is non-empty.
                ivClear.setVisibility(TextUtils.isEmpty(trim) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any dismissal, including the one after a successful save, leaves multi-choice mode.
        dialog.setOnDismissListener((dialog) -> {
            exitMultiChoice();
        });
        dialog.show();
    }

    /**
     * Does nothing when the window has no focused view or the input method service is unavailable.
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Turns books, and folders expanded into their books, into records and hands them to
     * BookShelfManager with folderName. Order ids count down from the current time, so with clock
     * value T three books get T, T-1 and T-2 in list order. An empty name, as moveBackBooks
     * passes, leaves the books ungrouped when buildShelfItems next runs.
     */
    private void saveRecordsToFolder(String folderName, List<BookShelfFlags> items) {
        Logger2.debug(tag, "renameFolder : " + folderName + " listItems : " + items);
        List<BookShelfRecord> records = new ArrayList<>();
        long orderId = System.currentTimeMillis();
        for (BookShelfFlags item : items) {
            if (item instanceof FolderItem) {
                for (ShelfListItem book : ((FolderItem) item).books) {
                    records.add(new BookShelfRecord(book.bookId, book.name, book.path, book.cover, book.bookType, book.bookMark, book.updateChapters, orderId--));
                }
            } else {
                ShelfListItem book = (ShelfListItem) item;
                records.add(new BookShelfRecord(book.bookId, book.name, book.path, book.cover, book.bookType, book.bookMark, book.updateChapters, orderId--));
            }
        }
        BookShelfManager.getInstance().updateFolderName(records, folderName, getUserId());
    }

    /**
     * Bottom menu for selected folders. Without cached books it offers remove, move back and
     * cancel at 0 to 2. When any selected folder holds a book of type 0 with a non-empty path,
     * remove-and-delete-cache is inserted at 1, shifting move back to 2 and cancel to 3, so the
     * switch tests finalHasCached.
     */
    private void showGroupActionDialog() {
        dismissDialog(dialog);
        boolean hasCached = false;
        flag:
        {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                if (!flags.selected) {
                    continue;
                }
                if (!(flags instanceof FolderItem)) {
                    continue;
                }
                for (ShelfListItem shelfListItem : ((FolderItem) flags).books) {
                    //本地文件路径
                    if (shelfListItem.bookType == 0 && !TextUtils.isEmpty(shelfListItem.path)) {
                        hasCached = true;
                        // The labelled break leaves both loops at the first match.
                        break flag;
                    }
                }
            }
        }
        String[] deleteStr = {ResourceUtil.getString(R.string.bookshelf_remove),
                ResourceUtil.getString(R.string.bookshelf_move_back),
                ResourceUtil.getString(R.string.cancel)};
        int[] colors = new int[]{
                ResourceUtil.getColor3(R.color.color_red_100),
                ResourceUtil.getColor3(R.color.color_black_33),
                ResourceUtil.getColor3(R.color.color_black_40)};
        if (hasCached) {
            deleteStr = new String[]{ResourceUtil.getString(R.string.bookshelf_remove),
                    ResourceUtil.getString(R.string.bookshelf_remove_delete_cache),
                    ResourceUtil.getString(R.string.bookshelf_move_back),
                    ResourceUtil.getString(R.string.cancel)};
            colors = new int[]{
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_black_33),
                    ResourceUtil.getColor3(R.color.color_black_40)
            };
        }
        boolean finalHasCached = hasCached;
        dialog = new CommonDialog.Builder(getActivity())
                .setItems(deleteStr)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((dialogInterface, which) -> {
                    switch (which) {
                        case 0:
                            deleteSelected(false);
                            break;
                        case 1:
                            if (finalHasCached) {
                                deleteSelected(true);
                            } else {
                                moveBackBooks();
                                dismissDialog(dialog);
                            }
                            break;
                        case 2:
                            if (finalHasCached) {
                                moveBackBooks();
                            } else {
                                exitMultiChoice();
                            }
                            dismissDialog(dialog);
                            break;
                        case 3:
                            exitMultiChoice();
                            dismissDialog(dialog);
                            break;
                        default:
                            break;
                    }
                })
                .create()
                .show();
        // Set after show, so every way the menu closes, including its item actions, ends
        // multi-choice mode.
        dialog.setOnDismissListener((dialog) -> {
            exitMultiChoice();
        });
    }

    /**
     * Collects the selected folders and saves all their books under an empty folder name, which
     * ungroups them.
     */
    private void moveBackBooks() {
        List<BookShelfFlags> folders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
            if (flags.selected && flags instanceof FolderItem) {
                folders.add(flags);
                Logger2.debug(tag, "moveBackBooks folderName : " + flags);
            }
        }
        saveRecordsToFolder("", folders);
        dismissDialog(dialog);
    }

    /**
     * Bottom menu for selected books, with remove and cancel. Remove-and-delete-cache is inserted
     * at 1 when a selected book has type 0 and a non-empty path, moving cancel from 1 to 2, so
     * case 1 checks finalHasCached. Selected folders are not examined for the cache check.
     */
    private void showDeleteDialog() {
        dismissDialog(dialog);
        boolean hasCached = false;
        flag:
        {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                if (!(flags instanceof ShelfListItem)) {
                    continue;
                }
                ShelfListItem shelfListItem = (ShelfListItem) flags;
                if (!shelfListItem.selected) {
                    continue;
                }
                if (shelfListItem.bookType == 0 && !TextUtils.isEmpty(shelfListItem.path)) {
                    hasCached = true;
                    break flag;
                }
            }
        }
        String[] deleteStr = {
                ResourceUtil.getString(R.string.bookshelf_remove),
                ResourceUtil.getString(R.string.cancel)
        };
        int[] colors = new int[]{
                ResourceUtil.getColor3(R.color.color_red_100),
                ResourceUtil.getColor3(R.color.color_black_40)
        };
        if (hasCached) {
            deleteStr = new String[]{
                    ResourceUtil.getString(R.string.bookshelf_remove),
                    ResourceUtil.getString(R.string.bookshelf_remove_delete_cache),
                    ResourceUtil.getString(R.string.cancel)
            };
            colors = new int[]{
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_black_40)
            };
        }
        boolean finalHasCached = hasCached;
        dialog = new CommonDialog.Builder(getActivity())
                .setItems(deleteStr)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((dialogInterface, which) -> {
                    switch (which) {
                        case 0:
                            deleteSelected(false);
                            break;
                        case 1:
                            if (finalHasCached) {
                                deleteSelected(true);
                            } else {
                                exitMultiChoice();
                                dismissDialog(dialog);
                            }
                            break;
                        case 2:
                            exitMultiChoice();
                            dismissDialog(dialog);
                            break;
                        default:
                            break;
                    }
                })
                .create()
                .show();
        // As in showGroupActionDialog, closing the menu in any way ends multi-choice mode.
        dialog.setOnDismissListener((dialog) -> {
            exitMultiChoice();
        });
    }

    /**
     * Builds one record per book, keeping its folder name, logs a delete event for each book and,
     * when deleteCache is set, deletes the book's cache and zeroes the preference keyed by name
     * followed by id. The whole list then goes to BookShelfManager for asynchronous deletion and
     * to SyncManager, both with the same user id.
     */
    private void deleteBooks(boolean deleteCache, List<ShelfListItem> itemsToDelete) {
        List<BookShelfRecord> records = new ArrayList<>();
        for (ShelfListItem item : itemsToDelete) {
            BookShelfRecord record = new BookShelfRecord(item.bookId, item.name, item.path, item.cover, item.bookType, item.bookMark, 0);
            record.folderName = item.folderName;
            Map<String, String> args = new HashMap<>();
            args.put("book_id", String.valueOf(item.bookId));
            args.put("book_name", item.name);
            StatsUtils.logEvent("del_book_shelf_click", "book_shelf", args);
            records.add(record);
            if (deleteCache) {
                BookManager.getInstance().deleteBookCache(item.bookId, item.path);
                PreferenceUtil.putInt(item.name + item.bookId, 0);
            }
        }
        BookShelfManager.getInstance().deleteRecordsAsync(records, getUserId());
        SyncManager.getInstance().removeRecords(records, getUserId());
        dismissDialog(dialog);
        ToastUtil.showToastWithIcon("已删除", R.drawable.ic_toast_success);
    }

    /**
     * Collects the selected books plus every book of each selected folder, so deleting a folder
     * deletes its contents.
     */
    private void deleteSelected(boolean deleteCache) {
        List<ShelfListItem> itemsToDelete = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
            if (flags.selected) {
                if (flags instanceof ShelfListItem) {
                    itemsToDelete.add((ShelfListItem) flags);
                } else {
                    itemsToDelete.addAll(((FolderItem) flags).books);
                }
            }
        }
        deleteBooks(deleteCache, itemsToDelete);
    }

    /**
     * Clears selected and editMode on every item and redraws before removing the overlay. It does
     * nothing outside multi-choice mode, so the repeated calls from dismiss listeners have no
     * effect.
     */
    private void exitMultiChoice() {
        if (multiChoiceMode) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                flags.selected = false;
                flags.editMode = false;
            }
            adapter.notifyDataSetChanged();
            exitMultiChoiceMode();
        }
    }

    /**
     * Emits the shelf twice from the io thread: first from local records so the grid fills
     * quickly, then after a blocking sync and the inner-book import. Completion registers for
     * BookShelfManager callbacks and loads recommendations; on error neither happens and only a
     * log line is written.
     */
    void loadShelf() {
        addDisposable(Observable.create((emitter) -> {
            // user is set on the io thread here, before getUserId is used for the queries.
            user = UserManager.getInstance().getCurrentUser();
            List<BookShelfRecord> records = BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId());
            Logger2.debug(tag, "loadData first records : " + records);
            emitter.onNext(buildShelfItems(records));
            mRecommendLayout.onShelfSync(records);
            // Blocks this io thread until the sync finishes or fails; the second query below reads
            // whatever the sync and the import wrote.
            getShelfRecords();
            InnerBookHelper.getInstance().importInnerBooks(getUserId());
            records = BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId());
            if (records != null) {
                Logger2.debug(tag, "loadData second records : " + records);
                emitter.onNext(buildShelfItems(records));
                mRecommendLayout.onShelfSync(records);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // refreshItems replaces the adapter contents, so each emission redraws the
                    // whole grid.
                    refreshItems((List<ArchItem>) items);
                }, e -> Logger2.error(tag, "load data error : " + e), () -> {
                    BookShelfManager.getInstance().addListener(this);
                    loadRecommendData();
                }));
    }

    //显示用户信息
    private void loadUserAvatar() {
        // Reads the current user on the io thread, fetching grant types when they are missing. The
        // placeholder is the guest avatar when a guest is saved for that id, and the fail avatar
        // otherwise.
        addDisposable(Single.just(Boolean.TRUE)
                .map(b -> {
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    if (currentUser == null) {
                        return null;
                    }
                    if (currentUser.grantTypes == null) {
                        currentUser = UserManager.getInstance().refreshGrantTypes(currentUser);
                    }
                    return currentUser;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> {
                    if (userInfo != null) {
                        int defaultAvatar = GuestManager.getInstance().hasSavedGuest(userInfo.id) ? R.drawable.icon_avatar_guest_32 : R.drawable.icon_avatar_fail_32;
                        ImageUtils.loadUrlCrossFadeWithPlaceholder(mTopbarIvUser, userInfo.icon, defaultAvatar);
                    } else {
                        ImageUtils.loadUrlCrossFadeWithPlaceholder(mTopbarIvUser, "", R.drawable.icon_avatar_fail_32);
                    }
                }, e -> {
                    Logger2.error(tag, "loadUser exception : " + e);
                }));
    }

    /**
     * Waits on the sync future and returns its records, or returns null after logging when the
     * sync throws or the wait is interrupted.
     */
    @Nullable
    private List<BookShelfRecord> getShelfRecords() {
        List<BookShelfRecord> shelfRecords = null;
        try {
            shelfRecords = BookShelfManager.getInstance().syncBookShelf(getUserId()).toFuture().get();
        } catch (Exception e) {
            Logger2.error(tag, "syncBookShelf error : " + e);
        }
        return shelfRecords;
    }

    /**
     * Replaces the list with items and switches between the empty view and the content. The
     * overlay is torn down first without clearing flags, because the old items are about to be
     * dropped.
     */
    private void refreshItems(List<ArchItem> items) {
        exitMultiChoiceMode();
        if (mRefreshLayout != null) {
            // During pull to refresh the new items are compared with the current ones, so the
            // count must be taken before the adapter is cleared. A book counts if it is new or its
            // updateChapters changed: an old A with 3 and a new A with 5 plus a new B give 2.
            if (mRefreshLayout.isRefreshing()) {
                int updateCount = 0;
                for (ArchItem i : items) {
                    if (i instanceof FolderItem) {
                        for (ShelfListItem shelfListItem : ((FolderItem) i).books) {
                            ShelfListItem item = findSameBook(shelfListItem);
                            if (item == null || (item.updateChapters != shelfListItem.updateChapters)) {
                                updateCount++;
                            }
                        }
                    } else {
                        ShelfListItem shelfListItem = (ShelfListItem) i;
                        ShelfListItem item = findSameBook(shelfListItem);
                        if (item == null || (item.updateChapters != shelfListItem.updateChapters)) {
                            updateCount++;
                        }
                    }
                }
                Logger2.debug(tag, "bookshelf refresh updateCount " + updateCount);
                if (updateCount > 0) {
                    mRefreshLayout.updateRefreshing(false, String.format(ResourceUtil.getString(R.string.bookshelf_update_success), updateCount));
                } else {
                    mRefreshLayout.updateRefreshing(false, ResourceUtil.getString(R.string.bookshelf_update_none));
                }
            }
        }
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
        }
    }

    /**
     * Finds the current item with the same bookId and an equal path, searching inside folders too;
     * returns null when there is none.
     */
    private ShelfListItem findSameBook(ShelfListItem shelfListItem) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof FolderItem) {
                for (ShelfListItem shelfItem : ((FolderItem) item).books) {
                    if (shelfItem.bookId == shelfListItem.bookId && shelfItem.path.equals(shelfListItem.path)) {
                        return shelfItem;
                    }
                }
            } else {
                ShelfListItem shelfItem = (ShelfListItem) item;
                if (shelfItem.bookId == shelfListItem.bookId && shelfItem.path.equals(shelfListItem.path)) {
                    return shelfItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for records with neither a book name nor auth, which drops them from the shelf.
     * Every item gets the same fixed bookshelf stat info.
     */
    @Nullable
    private ShelfListItem toBookItem(BookShelfRecord record) {
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }
        ShelfListItem bookItem = new ShelfListItem();
        bookItem.bookId = record.bookId;
        bookItem.name = record.bookName;
        bookItem.cover = record.image;
        bookItem.path = record.path;
        bookItem.bookType = record.bookType;
        bookItem.updateChapters = record.updateChapters;
        bookItem.bookMark = record.bookMark;
        bookItem.folderName = record.folderName;
        bookItem.stat = new StatModuleInfo(0, "bookshelf", 0, "bookshelf", "bookshelf");
        return bookItem;
    }

    //显示列表
    private List<ArchItem> buildShelfItems(List<BookShelfRecord> records) {
        // Keeps record order, placing each folder where its first record appears and skipping its
        // later members. Records A in f1, ungrouped B and C in f1 give [folder f1 with A and C,
        // B]. A record whose named folder is absent is logged and skipped.
        List<ArchItem> listItems = new ArrayList<>();
        List<FolderItem> folderItems = buildFolderItems(records);

        for (BookShelfRecord record : records) {
            if (!TextUtils.isEmpty(record.folderName)) {
                FolderItem folderItem = findFolderByName(folderItems, record.folderName);
                if (folderItem != null) {
                    if (!listItems.contains(folderItem)) {
                        listItems.add(folderItem);
                    }
                } else {
                    // Reached when every record of that folder failed toBookItem, so
                    // buildFolderItems never created it.
                    Logger2.error(tag, "getBookshelfItem error");
                }
            } else {
                ShelfListItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    listItems.add(bookItem);
                }
            }
        }
        return listItems;
    }

    //获取分组list
    private List<FolderItem> buildFolderItems(List<BookShelfRecord> records) {
        // Groups records by folderName. A folder is created only once a member converts to a book,
        // so every FolderItem holds at least one book, which findFolderByName and hasFolderNamed
        // rely on.
        List<FolderItem> folderItems = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (TextUtils.isEmpty(record.folderName)) {
                continue;
            }
            FolderItem folderItem = findFolderByName(folderItems, record.folderName);
            if (folderItem == null) {
                folderItem = new FolderItem();
                ShelfListItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    folderItem.addBook(bookItem);
                    folderItems.add(folderItem);
                }
            } else {
                ShelfListItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    folderItem.addBook(bookItem);
                }
            }
        }
        return folderItems;
    }

    /**
     * Compares against each folder's first book; returns null for an empty list or when no name
     * matches.
     */
    private FolderItem findFolderByName(List<FolderItem> folderItems, String folderName) {
        if (folderItems.isEmpty()) {
            return null;
        }
        for (FolderItem item : folderItems) {
            if (item.books.get(0).folderName.equals(folderName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * -1 means no user and is passed on to every query and delete made here.
     */
    private long getUserId() {
        return user == null ? -1 : user.id;
    }

    //region 点击监听

    @OnClick({R.id.iv_ad, R.id.iv_user, R.id.search_input, R.id.iv_search, R.id.iv_search_white, R.id.iv_more, R.id.iv_more_white, R.id.tv_pick_book})
    public void onViewClicked(View view) {
        // Handles the top bar, banner and empty-view buttons; both more icons open the same popup.
        int id = view.getId();
        if (id == R.id.iv_more) {
            showPopupMenu(mLlTopBar);
        } else if (id == R.id.iv_more_white) {
            showPopupMenu(mLlTopBar);
        } else if (id == R.id.iv_search || id == R.id.iv_search_white) {
            SearchActivity.start(activity);
        } else if (id == R.id.search_input) {
            // While the bar is fading the input is partly transparent and ignores taps; it opens
            // search only at full opacity.
            if (mTopbarSearchInput.getAlpha() == 1) {
                SearchActivity.start(activity);
            }
        } else if (id == R.id.iv_user) {
            UserInfoActivity.start(activity);
        } else if (id == R.id.tv_pick_book) {
            MainActivity.start(activity);
        } else if (id == R.id.iv_ad) {
            // Routes the banner's link when present; a missing link is logged and nothing opens.
            BookShelfRecommendBean.DataBean imgDataBean = getImgDataBean(recommendBean);
            if (imgDataBean != null) {
                String linkUrl = imgDataBean.linkUrl;
                if (!TextUtils.isEmpty(linkUrl)) {
                    UriRouter.route(activity, Uri.parse(linkUrl));
                    Map<String, String> args = new HashMap<>();
                    args.put("id", String.valueOf(imgDataBean.id));
                    StatsUtils.onEvent("recommend_img_click", "book_shelf", args);
                } else {
                    Logger2.error(tag, "banner onClick linkUrl null");
                }
            }
        }
    }

    /**
     * Full-width menu shown below the top bar, with a height of the screen minus the status bar
     * minus 48 dp so it covers the rest of the screen; a tap on the container outside the items
     * dismisses it. SDK-channel builds hide the import and sync entries.
     */
    private void showPopupMenu(View view) {
        final PopupWindow window = new PopupWindow();
        View contentView = LayoutInflater.from(
                view.getContext()).inflate(R.layout.layout_bookshelf_item_popup_window, null);
        if (BuildFlags.isSdkChannel) {
            contentView.findViewById(R.id.tv_import).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_sync).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.tv_batch_manage).setOnClickListener((v) -> {
            // Batch manage enters multi-choice mode with every item pinned and none selected, so
            // the title starts at 0.
            if (!multiChoiceMode) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                    flags.editMode = true;
                    flags.pinned = true;
                }
                adapter.notifyDataSetChanged();
                enterMultiChoiceMode();
                updateMultiChoiceTitle(0);
                StatsUtils.reportEventOnPage("book_shelf_long_click", "book_shelf");
            }
            window.dismiss();
        });
        contentView.findViewById(R.id.tv_import).setOnClickListener((v) -> {
            StatsUtils.reportEventOnPage("book_shelf_add_img_click", "book_shelf");
            startActivity(new Intent(getActivity(), LocalImportActivity.class));
            window.dismiss();
        });
        contentView.findViewById(R.id.fl_container).setOnClickListener(v -> window.dismiss());
        contentView.findViewById(R.id.tv_sync).setOnClickListener(v -> {
            window.dismiss();
            StatsUtils.onEvent("click_bookshelf_sync_local", "book_shelf", null);
            // The activity is captured before login; subscribe starts the login flow, and
            // SyncListActivity opens only when the action runs with a non-null activity.
            FragmentActivity activity = getActivity();
            UserManager.getInstance().loginForAction(activity, () -> {
                if (activity != null) {
                    SyncListActivity.start(activity);
                }
            }).subscribe();
        });

        int screenWidthPixels = ScreenUtil.getScreenWidth(activity);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        int topBarHeight = ScreenUtil.dpToPx(activity, 48);
        int screenHeightPixels = ScreenUtil.getScreenHeight(activity);
        window.setContentView(contentView);
        window.setWidth(screenWidthPixels);
        window.setHeight(screenHeightPixels - statusBarHeight - topBarHeight);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);
        window.showAsDropDown(view);
    }

    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listeners added in loadSignInStatus, loadShelf, initAdapter and
        // onCreateView.
        SigninManager.getInstance().removeListener(this);
        BookShelfManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
        FeedbackManager.getInstance().removeMessageListener(this);
        FeedbackManager.getInstance().removeClosedListener(this);
        dismissDialog(dialog);
    }

    /**
     * Rebuilds the shelf from the database and passes the sync result and the removed records to
     * the recommendation panel.
     */
    @Override
    public void onSyncResult(boolean success, List<BookShelfRecord> removedRecords) {
        refreshShelf();
        mRecommendLayout.onBookShelfChange(success, removedRecords);
    }

    private void showContent() {
        mStateLayout.clear();
        mLlEmpty.setVisibility(View.GONE);
    }

    /**
     * Only shows the empty layout; showContent hides it again.
     */
    private void showEmptyView() {
        mLlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the list when the panel's height changes with sign-in status, unless the panel has no
     * content. The new offset is the status bar plus 204 dp when a sign-in is needed, or plus 112
     * dp otherwise. A scrolled list keeps its scroll distance: with an old offset of 136, a
     * translation of 100 and a new offset of 224, it moves to 224 - 36 = 188.
     */
    @Override
    public void onSignStatusChanged(boolean needSign, boolean emptyContent) {
        if (!emptyContent) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
            float offset;
            if (needSign) {
                offset = statusBarHeight + ScreenUtil.dpToPx(activity, 104 + 100);
            } else {
                offset = statusBarHeight + ScreenUtil.dpToPx(activity, 112);
            }
            if (recommendOffset != offset) {
                int translationYPixel = (int) mRefreshLayout.getTranslationY();
                if (translationYPixel != recommendOffset) {
                    float v = recommendOffset - translationYPixel;
                    mRefreshLayout.setTranslationY(offset - v);
                } else {
                    mRefreshLayout.setTranslationY(offset);
                }
                recommendOffset = offset;
                // The new offset also becomes the refresh behavior's limit.
                refreshBehavior.setMaxTranslation((int) recommendOffset);
            }
        }
    }

    /**
     * Rebuilds the items off the main thread and animates the change with DiffUtil. The old items
     * are copied from the adapter's list, which is then cleared in place and refilled before the
     * updates are dispatched. Unlike refreshItems, this neither leaves multi-choice mode nor
     * toggles the empty view.
     */
    @Override
    public void onBooksAdded(List<BookShelfRecord> updateRecord) {
        Logger2.debug(tag, "onBookUpdate updateRecord : " + updateRecord);
        addDisposable(
                Observable.fromCallable(() -> {
                    user = UserManager.getInstance().getCurrentUser();
                    return buildShelfItems(BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId()));
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((items) -> {
                            Logger2.debug(tag, "onBookUpdate new item : " + items);
                            List<ArchItem> oldItems = new ArrayList<>(adapter.getItems());
                            Logger2.debug(tag, "onBookUpdate old item : " + oldItems);
                            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BookDiffCallback(oldItems, items));
                            adapter.getItems().clear();
                            adapter.addItems(items);
                            result.dispatchUpdatesTo(adapter);
                        }, (e) -> Logger2.error(tag, "refresh error : " + e))
        );
    }

    /**
     * Runs the same query as onBooksAdded but replaces the whole list through refreshItems, which
     * also ends multi-choice mode and stops a running refresh.
     */
    void refreshShelf() {
        addDisposable(
                Observable.fromCallable(() -> {
                    user = UserManager.getInstance().getCurrentUser();
                    return buildShelfItems(BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId()));
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((items) -> {
                            refreshItems(items);
                        }, (e) -> Logger2.error(tag, "refresh error : " + e))
        );
    }

    /**
     * Tells the panel about the removed records, then rebuilds the shelf the same way refreshShelf
     * does.
     */
    @Override
    public void onBooksRemoved(List<BookShelfRecord> removedRecords) {
        mRecommendLayout.onShelfSync(removedRecords);
        addDisposable(
                Observable.fromCallable(() -> {
                    user = UserManager.getInstance().getCurrentUser();
                    return buildShelfItems(BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId()));
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((f) -> {
                            refreshItems(f);
                        }, (e) -> Logger2.error(tag, "onShelfSync exception : " + e))
        );
    }

    /**
     * Logged as a failed refresh; a running pull to refresh stops with the no-update message.
     */
    @Override
    public void onDataChanged() {
        Logger2.error(tag, "bookshelf refresh fail ");
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.updateRefreshing(false, ResourceUtil.getString(R.string.bookshelf_update_none));
        }
    }

    /**
     * Refills the panel with showAsYes false.
     */
    @Override
    public void onSigninInfoChanged(SigninInfo signinInfo) {
        Logger2.debug(tag, "onSignChanged info : " + signinInfo);
        mRecommendLayout.fillSignIn(false, signinInfo);
    }

    /**
     * Resumes the panel, refreshes the red point and avatar, refreshes sign-in when SigninManager
     * asks for it, and closes any dialog still open from before the pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(tag, "onResume: ");
        mRecommendLayout.resume();
        updateRedPoint();
        if (SigninManager.getInstance().shouldRefresh()) {
            SigninManager.getInstance().refresh();
        }
        dismissDialog(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecommendLayout != null)
            mRecommendLayout.pause();
    }

    /**
     * Clears the grid at once for the new user, which shows the empty view; later shelf queries
     * read the current user again and load that user's records.
     */
    @Override
    public void onUserChanged(User newUser) {
        user = newUser;
        List<ArchItem> items = new ArrayList<>();
        refreshItems(items);
    }

    //region 多选

    private void updateMultiChoiceTabs() {
        // Shows the books action row when no folder is selected and the group row when one is;
        // does nothing while there is no overlay.
        if (multiChoiceView != null) {
            multiChoiceView.findViewById(R.id.ll_books).setVisibility(hasFolderSelected() ? View.GONE : View.VISIBLE);
            multiChoiceView.findViewById(R.id.ll_group).setVisibility(!hasFolderSelected() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Collapses the header, hides the activity's bottom view and adds a newly inflated overlay
     * padded below the status bar, wiring cancel, delete, group, ungroup, move-to-group and
     * select-all. It casts the host activity to MainActivity.
     */
    public void enterMultiChoiceMode() {
        enterMultiChoiceLayout();
        ((MainActivity) activity).setBottomViewVisible(false);
        multiChoiceMode = true;
        // Bottom padding of distance_96 applies for the mode; exitMultiChoiceMode sets it back to
        // 0.
        mListview.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.distance_16), 0,
                ResourceUtil.getDimensionPixelSize(R.dimen.distance_16),
                ResourceUtil.getDimensionPixelSize(R.dimen.distance_96));
        //inflate delete views
        multiChoiceView = LayoutInflater.from(activity).inflate(R.layout.view_multi_choice, mCoordinatorLayoutRoot, false);
        multiChoiceView.setPadding(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
        updateMultiChoiceTabs();
        mCoordinatorLayoutRoot.addView(multiChoiceView);
        multiChoiceView.findViewById(R.id.tv_cancel).setOnClickListener(v -> exitMultiChoice());
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(v -> showDeleteDialog());
        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener(v -> onEnterGroupClick());
        multiChoiceView.findViewById(R.id.fl_cancel_group).setOnClickListener(v -> showGroupActionDialog());
        // Request code 200 is answered in onActivityResult.
        multiChoiceView.findViewById(R.id.fl_enter_group).setOnClickListener((v) -> {
            EmptyActivity.startGroupSelect(activity, this, "选择分组", 200);
        });

        TextView tvChoiceAll = multiChoiceView.findViewById(R.id.tv_choice_all);
        tvChoiceAll.setOnClickListener(v -> {
            // The toggle's action depends on the label updateMultiChoiceTitle last set. To select
            // all: when a folder is selected or there are no books, books are unpinned and every
            // folder is picked; otherwise folders are unpinned and every book is picked. With 2
            // folders, 3 books and nothing selected, the 3 books are selected and the title shows
            // 3.
            if ("全选".equals(tvChoiceAll.getText().toString())) {
                int selectableNum = adapter.getItemCount() - countFolders();
                if (hasFolderSelected() || selectableNum == 0) {
                    hideBookCheckBoxes();
                } else {
                    hideFolderCheckBoxes();
                }
                selectableNum = 0;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                    if (flags.pinned) {
                        flags.selected = true;
                        selectableNum++;
                    }
                }
                adapter.notifyDataSetChanged();
                updateMultiChoiceTitle(selectableNum);
            } else {
                // The other label clears every selection and pins every item again, so either kind
                // can be chosen.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                    flags.selected = false;
                    flags.pinned = true;
                }
                adapter.notifyDataSetChanged();
                updateMultiChoiceTitle(0);
            }
        });

    }

    /**
     * Undoes only the layout changes of enterMultiChoiceMode and leaves item flags alone;
     * exitMultiChoice clears them first. It requires both the overlay and the flag, so a second
     * call does nothing.
     */
    public void exitMultiChoiceMode() {
        if (multiChoiceView != null && multiChoiceMode) {
            multiChoiceMode = false;
            recommendBehavior.setScrollEnabled(true);
            refreshBehavior.setScrollEnabled(true);
            imageBehavior.setScrollEnabled(true);
            mRefreshLayout.setEnabled(true);
            mListview.setPadding(ResourceUtil.getDimensionPixelSize(R.dimen.distance_16), 0,
                    ResourceUtil.getDimensionPixelSize(R.dimen.distance_16), 0);
            mCoordinatorLayoutRoot.removeView(multiChoiceView);
            multiChoiceView = null;
            ((MainActivity) activity).setBottomViewVisible(true);
        }
    }

    /**
     * Writes the count into the folder or book title and enables and colors the delete and group
     * buttons only when choiceNum is above 0. With folders selected the toggle compares choiceNum
     * with the folder count; otherwise it compares with the book count, which must be non-zero, so
     * 3 of 3 books switches the label.
     */
    public void updateMultiChoiceTitle(int choiceNum) {
        if (multiChoiceView != null) {
            TextView tvChoice = multiChoiceView.findViewById(R.id.tv_choice);
            if (hasFolderSelected()) {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d个分组", choiceNum));
            } else {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d本书籍", choiceNum));
            }
            TextView tvChoiceAll = multiChoiceView.findViewById(R.id.tv_choice_all);
            TextView tvDelete = multiChoiceView.findViewById(R.id.tv_delete);
            final ImageView ivDelete = multiChoiceView.findViewById(R.id.iv_delete);
            TextView tvGroup = multiChoiceView.findViewById(R.id.tv_group);
            final ImageView ivGroup = multiChoiceView.findViewById(R.id.iv_group);
            if (choiceNum > 0) {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtil.getColor3(R.color.color_red_tag_bg));
                ImageUtils.setViewTintColor(ivDelete, ResourceUtil.getColor3(R.color.color_red_tag_bg));
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtil.getColor3(R.color.color_black_33));
                ImageUtils.setViewTintColor(ivGroup, ResourceUtil.getColor3(R.color.color_black_33));
            } else {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtil.getColor3(R.color.color_black_40));
                ImageUtils.setViewTintColor(ivDelete, ResourceUtil.getColor3(R.color.color_black_40));
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtil.getColor3(R.color.color_black_40));
                ImageUtils.setViewTintColor(ivGroup, ResourceUtil.getColor3(R.color.color_black_40));
            }
            //all check box
            if (hasFolderSelected()) {
                if (choiceNum == countFolders()) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            } else {
                int selectableNum = adapter.getItemCount() - countFolders();
                if (choiceNum == selectableNum && selectableNum != 0) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            }
            updateMultiChoiceTabs();
        }
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feedback listeners are registered before the view is built and removed in onDestroyView;
        // their callbacks refresh the red point.
        FeedbackManager.getInstance().addMessageListener(this);
        FeedbackManager.getInstance().addClosedListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Back is consumed only when multi-choice mode was on, and in that case it leaves the mode.
     */
    @Override
    public boolean handleBackPressed() {
        boolean beProcessed = multiChoiceMode;
        exitMultiChoice();
        return beProcessed;
    }

    /**
     * Called by the panel; true is forwarded as showAsYes.
     */
    @Override
    public void requestSignInInfo() {
        loadSignInStatus(true);
    }


    @Override
    public void onFeedbackChosen(FeedbackMessage message) {
        updateRedPoint();
    }

    @Override
    public void onFeedbackReplied(long messageId) {
        updateRedPoint();
    }

    /**
     * Handles the group picker opened with request 200. Result 201 carries the chosen folder in
     * folder_name. Selected books and the books of selected folders are collected before
     * exitMultiChoice clears the selected flags, then saved under that name. Any other result only
     * leaves the mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                if (resultCode == 201) {
                    String folder = data.getStringExtra("folder_name");
                    List<BookShelfFlags> flags = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BookShelfFlags flag = (BookShelfFlags) adapter.getItem(i);
                        if (flag.selected) {
                            if (flag instanceof ShelfListItem) {
                                flags.add(flag);
                            } else {
                                flags.addAll(((FolderItem) flag).books);
                            }
                        }
                    }
                    exitMultiChoice();
                    saveRecordsToFolder(folder, flags);
                } else {
                    exitMultiChoice();
                }

                break;
        }
    }

    /**
     * Null-tolerant dismiss; the parameter shadows the dialog field, so callers pass the field in.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Diffs two item lists for onBooksAdded. Items count as the same when their classes match, so
     * a changed book is a content change of the cell at that position rather than a move; contents
     * are compared with equals.
     */
    private class BookDiffCallback extends DiffUtil.Callback {
        List<ArchItem> oldItems;
        List<ArchItem> newItems;

        BookDiffCallback(List<ArchItem> oldItems, List<ArchItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getClass().equals(newItems.get(newItemPosition).getClass());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }
    }
}
