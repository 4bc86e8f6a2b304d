/*
 * Shows one home-page tab as a recycler list built from home-page beans, fetched page by page and
 * mapped into typed list items that ViewHolderFactory turns into views. Before the first request,
 * beans cached as JSON under the tab title are turned back into items so the tab can show content
 * at once; each successful response refreshes that cache. As the list scrolls, a running offset
 * moves the gradient background and is turned into a header alpha for a TranslationListener. Book,
 * download, ad-award and user events are received through listeners that are registered in
 * initViews and removed in onDestroyView, and each event rewrites matching items in place and
 * notifies the adapter.
 */
package com.lanrera.zxbook.book.homepage;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.StringUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoLimiter;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.book.title.TitleItem;
import com.lanrera.zxbook.book.title.TitleViewHolder2;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.ad.GainReadTimeItem;
import com.lanrera.zxbook.book.list.ad.GainReadTimeViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerGroup;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerGroup;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerViewHolder;
import com.lanrera.zxbook.book.list.banner.Selectable;
import com.lanrera.zxbook.book.list.d.CardData;
import com.lanrera.zxbook.book.list.d.CardHolder;
import com.lanrera.zxbook.book.list.c.CarouselData;
import com.lanrera.zxbook.book.list.c.CarouselHolder;
import com.lanrera.zxbook.book.list.c.CarouselItem;
import com.lanrera.zxbook.book.list.c.CarouselItemHolder;
import com.lanrera.zxbook.book.list.rank.CustomDescViewHolder;
import com.lanrera.zxbook.book.list.rank.RankBookItem;
import com.lanrera.zxbook.book.list.rank.RankItemViewHolder;
import com.lanrera.zxbook.book.list.rank.RankSection;
import com.lanrera.zxbook.book.list.rank.RankTabsViewHolder;
import com.lanrera.zxbook.book.list.rank.RankingPage;
import com.lanrera.zxbook.book.list.rank.TabItem;
import com.lanrera.zxbook.book.list.rank.TabViewHolder;
import com.lanrera.zxbook.book.list.e.BookHolder;
import com.lanrera.zxbook.book.list.e.DownloadableBookHolder;
import com.lanrera.zxbook.book.list.e.DownloadableBookItem;
import com.lanrera.zxbook.book.list.e.PairGroupHolder;
import com.lanrera.zxbook.book.list.e.PairGroupModel;
import com.lanrera.zxbook.book.list.e.PairItemRow;
import com.lanrera.zxbook.book.list.e.PairItemRowHolder;
import com.lanrera.zxbook.book.list.e.PlainBookHolder;
import com.lanrera.zxbook.book.list.e.PlainBookItem;
import com.lanrera.zxbook.book.list.e.RankBookHolder;
import com.lanrera.zxbook.book.list.e.ReadProgressHolder;
import com.lanrera.zxbook.book.list.e.ShelfBookItem;
import com.lanrera.zxbook.book.list.e.ShelfData;
import com.lanrera.zxbook.book.list.e.ShelfRecyclerHolder;
import com.lanrera.zxbook.book.list.e.ShelfSection;
import com.lanrera.zxbook.book.list.e.ShelfSectionHolder;
import com.lanrera.zxbook.book.list.e.SimpleDownloadableBookItem;
import com.lanrera.zxbook.book.list.e.TripleGroupHolder;
import com.lanrera.zxbook.book.list.e.TripleGroupModel;
import com.lanrera.zxbook.book.list.e.TripleItemRow;
import com.lanrera.zxbook.book.list.e.TripleItemRowHolder;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.book.list.f.SpaceViewHolder;
import com.lanrera.zxbook.book.list.g.CountdownHolder;
import com.lanrera.zxbook.book.list.g.CountdownLinkItemModel;
import com.lanrera.zxbook.book.list.g.LinkHolder;
import com.lanrera.zxbook.book.list.g.LinkItemModel;
import com.lanrera.zxbook.book.widget.LinearGradientView;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardListener;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Serves as the listener for book, download, ad-award and user-change events, so every callback
 * searches the current adapter items by type and redraws only the matching positions.
 */
public class HomePageChildFragment extends RecyclerFragment implements BookManager.BookListener, DownloadTaskManager.DownloadListener2, Selectable, UserChangeListener, AdAwardListener {
    /**
     * Running scroll offset in pixels, built by subtracting each scroll dy, so it is zero or
     * negative while the list is scrolled down from the top.
     */
    private int translationY = 0;
    /**
     * Holds mapped items between the cache restore in onCreate and the first loadData, and
     * afterwards the last network result.
     */
    private List<ArchItem> items = new ArrayList<>();
    /**
     * Page kind read from the arguments; loadData sends an exposure stat only for values 4 to 7.
     */
    private int pageType;
    private long pageId;
    private TranslationListener translationListener;
    /**
     * When set, only the bean whose linkUrl equals this value is shown, under the "featured"
     * source; when empty, the first bean is shown as "free".
     */
    private String linkUrl;
    private int startColor = 0;
    private int endColor = 0;
    private boolean useTranslation;
    private String title;
    private String emptyMessage;
    /**
     * Static map shared by every instance, keyed by tab title. It is synchronized because the
     * response mapper writes to it on the io thread while onCreate reads it on the main thread.
     * Soft references let the JSON be reclaimed under memory pressure, and in that case
     * restoreFromCache finds nothing and the tab loads from the network.
     */
    private static Map<String, SoftReference<String>> cache = Collections.synchronizedMap(new HashMap<>(5));
    /**
     * Runs on the io scheduler, between subscribeOn and observeOn, so the mapping, the login check
     * and the cache write all happen off the main thread.
     */
    private Function<HttpResultBean<List<HomePageBean>>, List<ArchItem>> responseMapper = new Function<HttpResultBean<List<HomePageBean>>, List<ArchItem>>() {
        @Override
        public List<ArchItem> apply(HttpResultBean<List<HomePageBean>> response) throws Exception {
            // Throwing here sends a failed response to the subscriber's error callback rather than
            // the success path.
            if (!response.isSuccess()) {
                throw new Exception(response.getMessage());
            }
            List<ArchItem> items = new ArrayList<>();
            List<HomePageBean> beans = response.getValue();
            // Only a null or empty bean list produces an empty result, and that is the one case in
            // which loadData shows the empty message.
            if (beans == null || beans.isEmpty()) return items;
            //首页的“精选”特殊处理
            if (!TextUtils.isEmpty(linkUrl)) {
                // If no bean matches linkUrl, nothing is mapped, but the footer is still added
                // below.
                for (HomePageBean bean : beans) {
                    if (TextUtils.equals(linkUrl, bean.linkUrl)) {
                        // The login flag is stamped on the matching bean before mapping so the
                        // mapped items reflect the current account; the cache restore path skips
                        // this step.
                        bean.isLogin = UserManager.getInstance().isLoggedIn();
                        items.addAll(BaseItemMapper.mapHomePageWithSource(bean,"featured"));
                        break;
                    }
                }
            } else {
                items.addAll(BaseItemMapper.mapHomePageWithSource(beans.get(0),"free"));
            }
            // The full bean list is cached, not only the matched bean, so a later restore can
            // repeat the same linkUrl match.
            cacheItems(title, beans);
            // Because the footer is always added, a non-empty response never reaches the
            // subscriber as an empty list, even when no bean matched.
            appendFooter(items);
            return items;
        }
    };
    /**
     * Adds the TitleItem footer as the last row; the cache restore does not call this, so loadData
     * calls it when it shows cached items.
     */
    private void appendFooter(List<ArchItem> items) {
        items.add(new TitleItem());
    }
    @BindView(R.id.lg_back_ground)
    LinearGradientView mLinearGradientView;

    /**
     * Builds fragment arguments from a bean. The page id is the "pageId" query parameter of the
     * bean's link, with 0 passed to parseLong as the default; for example a link ending in
     * "?pageId=12" gives id 12. The type is always 1 and lazy loading is always on.
     */
    public static Bundle buildArguments(HomePageBean bean) {
        String href = bean.linkUrl;
        long pageId = StringUtil.parseLong(Uri.parse(href).getQueryParameter("pageId"), 0L);
        String title = bean.title;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putLong("id", pageId);
        bundle.putString("linkUrl", href);
        bundle.putString("title", title);
        bundle.putBoolean("lazyLoad", true);
        bundle.putBoolean("sign_info", bean.hasSignToday);
        return bundle;
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    /**
     * Lets a parent read the current alpha on demand, using the same rule as dispatchTranslation.
     */
    public float getHeaderAlpha() {
        return alphaForOffset(useTranslation ? translationY : -1000);
    }

    /**
     * Scroll distance in pixels over which the header fades out; set to 80dp in initViews.
     */
    private int gradientHeight;

    private float alphaForOffset(int overallXScroll) {
        // gradientHeight / 3 is integer division that happens before the value is widened to
        // float, so for example 100 becomes 33.
        final float default_alpha_height = gradientHeight / 3;
        if (Math.abs(overallXScroll) < default_alpha_height) {
            return 1f;
        } else if (Math.abs(overallXScroll) <= gradientHeight) {
            final float alpha = (Math.abs(overallXScroll) - default_alpha_height) / (gradientHeight - default_alpha_height);
            return 1f - alpha;
        } else {
            return 0f;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View types are registered before any items exist so that the adapter can resolve a
        // holder for every item class the mappers produce.
        registerItemTypes();
        isLoaded = false;
        // The instance field starts empty on each create, so the isEmpty check below is true and a
        // cache restore is tried every time the arguments are present.
        items.clear();
        // Scroll offset and gradient colours come back from the saved state so that initViews can
        // put the background back where it was.
        if (savedInstanceState != null) {
            translationY = savedInstanceState.getInt("translationY");
            startColor = savedInstanceState.getInt("startColor");
            endColor = savedInstanceState.getInt("endColor");
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasSignToday = bundle.getBoolean("sign_info");
            pageType = bundle.getInt("type");
            pageId = bundle.getLong("id");
            linkUrl = bundle.getString("linkUrl");
            title = bundle.getString("title");
            emptyMessage = bundle.getString("emptyMsg");
            // A restore is attempted only when arguments exist, because the cache key is the title
            // taken from them.
            if (items.isEmpty()) {
                restoreFromCache(title);
            }
        }

    }

    /**
     * Serializes the raw beans rather than the mapped items, so a restore runs them through the
     * same mapper again.
     */
    private void cacheItems(String title, List<HomePageBean> beans) {
        String data = JsonUtil.toJson(beans);
        putCache(title, data);
    }

    /**
     * Public and static so that other code can seed a tab's cache under its title before the
     * fragment is created.
     */
    public static void putCache(String key, String json) {
        cache.put(key, new SoftReference<>(json));
    }

    /**
     * Repeats the response mapping without the login stamp or the footer; a missing, reclaimed or
     * empty entry leaves items unchanged, which makes loadData go to the network.
     */
    private void restoreFromCache(String title) {
        SoftReference<String> reference = cache.get(title);
        if (reference != null) {
            String json = reference.get();
            if (!TextUtils.isEmpty(json)) {
                // An anonymous TypeToken subclass keeps the generic ArrayList<HomePageBean> type
                // for Gson, which a plain class literal would lose.
                List<HomePageBean> beans = JsonUtil.fromJsonType(json, new com.google.gson.reflect.TypeToken<ArrayList<HomePageBean>>() {
                }.getType());
                List<ArchItem> list = new ArrayList<>();
                if (beans != null && !beans.isEmpty()) {
                    if (!TextUtils.isEmpty(linkUrl)) {
                        for (HomePageBean bean : beans) {
                            if (TextUtils.equals(linkUrl, bean.linkUrl)) {
                                list.addAll(BaseItemMapper.mapHomePageWithSource(bean,"featured"));
                                break;
                            }
                        }
                    } else {
                        list.addAll(BaseItemMapper.mapHomePageWithSource(beans.get(0),"free"));
                    }
                }
                items.addAll(list);
            }

        }
    }

    /**
     * Links each item class to a layout and a holder class. Several group models share the
     * book_list_recycler_view layout while keeping different holders. Two different RankBookItem
     * classes are registered, one by its fully qualified name, and each gets its own layout.
     */
    private void registerItemTypes() {
        ViewHolderFactory.getInstance().register(SpaceItemModel.class, R.layout.space, SpaceViewHolder.class);

        ViewHolderFactory.getInstance().register(BannerGroup.class, R.layout.book_list_banner, BannerViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerItem.class, R.layout.book_list_banner_item, BannerItemViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerTimerGroup.class, R.layout.book_list_banner_timer, BannerTimerViewHolder.class);
        ViewHolderFactory.getInstance().register(BannerTimerItem.class, R.layout.book_list_banner_timer_item, BannerTimerItemViewHolder.class);
        ViewHolderFactory.getInstance().register(CarouselData.class, R.layout.book_list_grid, CarouselHolder.class);
        ViewHolderFactory.getInstance().register(CarouselItem.class, R.layout.book_list_grid_item, CarouselItemHolder.class);

        ViewHolderFactory.getInstance().register(LinkItemModel.class, R.layout.book_list_title, LinkHolder.class);
        ViewHolderFactory.getInstance().register(CountdownLinkItemModel.class, R.layout.book_list_title_timer, CountdownHolder.class);
        ViewHolderFactory.getInstance().register(ShelfSection.class, R.layout.book_list_recycler_view, ShelfRecyclerHolder.class);
        ViewHolderFactory.getInstance().register(PairGroupModel.class, R.layout.book_list_recycler_view, PairGroupHolder.class);
        ViewHolderFactory.getInstance().register(PairItemRow.class, R.layout.book_list_two_row_horizontal_scroll_item, PairItemRowHolder.class);
        ViewHolderFactory.getInstance().register(TripleGroupModel.class, R.layout.book_list_recycler_view, TripleGroupHolder.class);
        ViewHolderFactory.getInstance().register(TripleItemRow.class, R.layout.book_list_three_row_horizontal_scroll_item, TripleItemRowHolder.class);

        ViewHolderFactory.getInstance().register(ShelfBookItem.class, R.layout.book_list_image_name, BookHolder.class);
        ViewHolderFactory.getInstance().register(ShelfData.class, R.layout.book_list_four_book_one_row, ShelfSectionHolder.class);
        ViewHolderFactory.getInstance().register(SimpleDownloadableBookItem.class, R.layout.book_list_one_book_try_read, ReadProgressHolder.class);
        ViewHolderFactory.getInstance().register(com.lanrera.zxbook.book.list.e.RankBookItem.class, R.layout.book_list_one_book_popularity_list, RankBookHolder.class);
        ViewHolderFactory.getInstance().register(DownloadableBookItem.class, R.layout.book_list_one_book_download, DownloadableBookHolder.class);
        ViewHolderFactory.getInstance().register(RankingPage.class, R.layout.book_list_ranking, RankTabsViewHolder.class);
        ViewHolderFactory.getInstance().register(TabItem.class, R.layout.book_list_card_tab_item, TabViewHolder.class);
        ViewHolderFactory.getInstance().register(RankSection.class, R.layout.book_list_card, CustomDescViewHolder.class);
        ViewHolderFactory.getInstance().register(RankBookItem.class, R.layout.book_list_image_name_rank_item, RankItemViewHolder.class);

        ViewHolderFactory.getInstance().register(CardData.class, R.layout.book_list_image_name_desc, CardHolder.class);
        ViewHolderFactory.getInstance().register(PlainBookItem.class, R.layout.book_list_image_name_read_count, PlainBookHolder.class);

        ViewHolderFactory.getInstance().register(TitleItem.class, R.layout.footer_choiceneess_view, TitleViewHolder2.class);
        ViewHolderFactory.getInstance().register(GainReadTimeItem.class, R.layout.ad_free_read_item, GainReadTimeViewHolder.class);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page_child;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // Retrying from the error state runs the same loadData path, including the cache check.
        stateLayout.setOnRetryClickListener(this::loadData);
        RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
        // Turning off change animations keeps the frequent notifyItemChanged calls for download
        // progress and ad counts from cross-fading the rows.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // These registrations are paired with the removals in onDestroyView; each callback walks
        // the adapter, so they must not outlive the view.
        BookManager.getInstance().addListener(this);
        DownloadTaskManager.getInstance().addListener(this);
        AdAwardManager.getInstance().addListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        // Old scroll listeners are cleared first so that a repeated initViews does not stack
        // listeners that each subtract dy from translationY.
        getRecyclerView().clearOnScrollListeners();

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling the content down by 30px gives a dy of 30 and moves the offset from 0
                // to -30, so the background rises with the list.
                translationY = translationY - dy;
                mLinearGradientView.setTranslationY(translationY);
                //暂时只对可见View做处理
                if (isVisibleToUser) {
                    dispatchTranslation(translationY);
                }
            }
        });

        // The saved gradient is shown only when both restored colours differ from the view's
        // defaults.
        if (startColor != LinearGradientView.DEFAULT_START_COLOR && endColor != LinearGradientView.DEFAULT_END_COLOR) {
            mLinearGradientView.setVisibility(View.VISIBLE);
            mLinearGradientView.setColors(startColor, endColor);
        }

        // Pushes the refresh layout below a 48 dimen header plus the status bar, and sizes the
        // gradient to 188 dimen plus the status bar so it reaches behind both.
        FrameLayout.LayoutParams refreshLayoutParams = (FrameLayout.LayoutParams) getRefreshLayout().getLayoutParams();
        refreshLayoutParams.topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_48) + ScreenUtil.getStatusBarHeight(activity);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLinearGradientView.getLayoutParams();
        layoutParams.height = ResourceUtil.getDimensionPixelSize(R.dimen.distance_188) + ScreenUtil.getStatusBarHeight(activity);
        gradientHeight = ScreenUtil.dpToPx(activity, 80.0F);
    }

    /**
     * Reports alpha only to a listener that is set; without a banner the fixed -1000 offset is
     * used, so the header is driven by the fade-out end of alphaForOffset instead of the scroll
     * position.
     */
    private void dispatchTranslation(int translationY) {
        if (translationListener != null) {
            float alpha = alphaForOffset(useTranslation ? translationY : -1000);
            translationListener.onTranslationChanged(alpha);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("translationY", translationY);
        // Colours are saved only while the view exists, because they are read from the gradient
        // view and not from a field.
        if (mLinearGradientView != null) {
            int[] colors = mLinearGradientView.getStartAndEndColor();
            outState.putInt("startColor", colors[0]);
            outState.putInt("endColor", colors[1]);
        }
    }

    @Override
    public void onUserChanged(@Nullable User user) {
        // A user id of -1 counts as logged out, the same as a null user.
        boolean isLoggedIn = user != null && user.id != -1;
        ItemAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof GainReadTimeItem) {
                ((GainReadTimeItem) item).loggedIn = isLoggedIn;
                // Each matching ad row is redrawn in place so its login-dependent state changes
                // without a full reload.
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onAwardUpdated(AdAwardBean awardBean) {
        updateAdItems(awardBean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.getInstance().removeListener(this);
        DownloadTaskManager.getInstance().removeListener(this);
        AdAwardManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
    }

    private boolean hasSignToday;

    @Override
    public void loadData() {
        super.loadData();
        if(pageType == 4 || pageType == 5
                || pageType == 6 || pageType == 7) {
            // Exposure stats for page types 4 to 7 are sent on every call, whether the cache or
            // the network path follows.
            StatsUtils.exposeWithProp("booklist", "title", title);
        }
        // With items restored from the cache and no page loaded yet, the cached content is shown
        // once and no request is made; later calls fetch from the network. The footer is appended
        // here because the cache restore does not add it.
        if (!hasLoadedPage() && !items.isEmpty()) {
            List<ArchItem> cached = new ArrayList<>(items);
            // Clearing the field is what makes the cache branch run only once: the next call finds
            // items empty and goes to the network.
            items.clear();
            appendFooter(cached);
            bindItems(cached);
            return;
        }
        // The full-screen loader is shown only before the first page, so later pages and refreshes
        // keep the current list visible.
        if (!hasLoadedPage()) {
            stateLayout.showLoading();
        }
        // The request asks for the current page number, which paging supplies; finishLoading runs
        // through doOnTerminate after both success and error.
        addDisposable(ApiClient.getInstance().getService(BookApiService.class)
                .getHomePage(pageId, getPageNumber())
                .subscribeOn(Schedulers.io())
                .map(responseMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> finishLoading())
                .subscribe(items -> {
                    // The latest response replaces the stored items, so the field always holds the
                    // last network result.
                    this.items.clear();
                    this.items.addAll(items);
                    if (items.isEmpty()) {
                        stateLayout.showEmptyMessage(emptyMessage);
                    } else {
                        bindItems(items);
                    }
                }, error -> {
                    Logger2.error(tag, "initData error: ", error);
                    // After a page has loaded, a failure is only logged and the list already shown
                    // stays in place.
                    if (!hasLoadedPage()) {
                        stateLayout.showError((String) null);
                    }
                }));
    }

    /**
     * Login state is applied before the adapter is filled, and useTranslation is worked out last
     * because hasBannerItem reads the adapter rather than the list passed in.
     */
    private void bindItems(List<ArchItem> items) {
        applyLoginState(items);
        stateLayout.clear();
        getAdapter().clearItems();
        getAdapter().addItems(items);
        getAdapter().notifyDataSetChanged();
        useTranslation = hasBannerItem();
    }

    /**
     * Prefers the parent HomePageFragment's current sign-in state; with any other parent, the
     * value from the arguments or the last call is kept. The flag is then copied onto every
     * carousel and its entries.
     */
    private void applyLoginState(List<ArchItem> items) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomePageFragment) {
            hasSignToday = ((HomePageFragment) parentFragment).hasSignToday();
        }
        for (ArchItem item : items) {
            if (item instanceof CarouselData) {
                CarouselData carouselData = ((CarouselData) item);
                carouselData.showTitles = hasSignToday;
                if (carouselData.items != null && !carouselData.items.isEmpty()) {
                    for (CarouselItem carouselItem : carouselData.items) {
                        carouselItem.signIn = hasSignToday;
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // A refresh goes through loadData, so the cache branch can still run if no page has loaded
        // yet.
        loadData();
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int position) {
        super.onItemAction(action, data, position);
        switch (action) {
            case DOWNLOAD_BOOK:
                DownloadableBookItem bookItem = (DownloadableBookItem) data;
                downloadBook(bookItem);
                break;
            case BANNER_PAGE_SELECTED:
                BannerItem bannerItem = (BannerItem) data;
                // A banner page that has colours switches the background gradient to its first two
                // colours; a banner without colours leaves the current gradient as it is.
                if (bannerItem.colors != null && mLinearGradientView != null) {
                    mLinearGradientView.setVisibility(View.VISIBLE);
                    mLinearGradientView.setColors(bannerItem.colors[0], bannerItem.colors[1]);
                }

                break;
            case GAIN_FREE_READ_TIME:
                if (data instanceof GainReadTimeItem) {
                    GainReadTimeItem readTimeItem = (GainReadTimeItem) data;
                    //检查用户登录
                    if (readTimeItem.loggedIn) {
                        // The award status is loaded on the io thread and then handled on the main
                        // thread, because the handler updates adapter rows and may open a video.
                        addDisposable(Observable.fromCallable(() -> AdAwardManager.getInstance().loadReadFreeTime())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(awardBean -> {
                                    // A true result from the cooldown check means the request is
                                    // blocked, and it stops here before the rows are updated or a
                                    // video is opened.
                                    if (RewardVideoLimiter.getInstance().checkCooldownAndNotify(true, true)) {
                                        return;
                                    }
                                    // The rows are refreshed before the branch below, so the count
                                    // shown is current whether or not a video can be opened.
                                    updateAdItems(awardBean);
                                    if (awardBean.canReceive) {
                                        AdAwardManager.getInstance().openReadTimeVideo(getContext(), "choiceness");
                                    } else {
                                        ToastUtil.showShortToast("今日次数已用完");
                                    }
                                }, (e) -> {
                                    Logger2.logError(tag, e);
                                }));
                    } else {
                        //跳转至登录页面
                        addDisposable(UserManager.getInstance().loginAndGetUserId(getContext())
                                .subscribe((id) -> {
                                    // The login flow returns -1 when no account was obtained,
                                    // which leaves the row in its logged-out state; only the
                                    // clicked position is redrawn.
                                    readTimeItem.loggedIn = id != -1;
                                    getAdapter().notifyItemChanged(position);
                                }, (err) -> {
                                    Logger2.logError(tag, err);
                                    ToastUtil.showShortToast("登录失败,请重新尝试");
                                }));

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null award is ignored. Otherwise every ad row gets its finished count as targetCount minus
     * the remaining receivable times, so a target of 5 with 2 left shows 3 finished, and it also
     * takes the award's end time.
     */
    private void updateAdItems(AdAwardBean awardBean) {
        if(awardBean==null) {
            return;
        }
        ItemAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof GainReadTimeItem) {
                GainReadTimeItem timeItem = ((GainReadTimeItem) item);
                //更新剩余视频
                timeItem.finishedCount = timeItem.targetCount - awardBean.canReceiveTimes;
                timeItem.targetTime = awardBean.getEndTime();
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public boolean isSelectable() {
        //若当前Tab不可见,此方法将返回false
        return isResumed() && isVisibleToUser;
    }

    /**
     * All work happens in doOnNext on the io scheduler, so the empty success consumer only ends
     * the chain and errors are logged. The book is added to the shelf before its chapters are
     * requested.
     */
    private void downloadBook(DownloadableBookItem item) {
        addDisposable(Observable.just(item)
                .subscribeOn(Schedulers.io())
                .doOnNext(bookItem -> {
                    long currentUserId = UserManager.getInstance().getCurrentUserId();
                    boolean isVip = UserManager.getInstance().checkVipStatus(false, currentUserId);
                    BookManager.getInstance().addBookToShelf(bookItem.bookId, bookItem.bookName, bookItem.coverUrl);
                    // Books that are not limited-free, for users who are not VIP, take the plain
                    // chapter download; everything else goes through the user-scoped download with
                    // the current user id.
                    if (!"limited_free".equals(bookItem.subtitle) && !isVip) {
                        BookManager.getInstance().downloadAllChapters(bookItem.bookId, bookItem.bookName);
                    } else {
                        BookManager.getInstance().downloadAllChaptersOfBook(currentUserId, bookItem.bookId, bookItem.bookName);
                    }
                })
                .subscribe(bookItem -> {
                }, throwable -> Logger2.error(tag, "downloadBook error: ", throwable)));
    }

    @Override
    public void onBookUpdated(long bid, String name) {
        // A book update resets matching rows to state 0 with no progress.
        updateDownloadState(bid, 0, 0);
    }

    @Override
    public void onStart(long bid, String name, @NonNull Set<Long> needDownloadCids) {
        // State 1 marks a download in progress; updateDownloadState does not persist it.
        updateDownloadState(bid, 1, 0);
    }

    @Override
    public void onUpdate(long bid, String name, @NonNull Set<Long> needDownloadCids, @NonNull Set<Long> finishedCids, @NonNull Set<Long> errorCids) {
        // Integer percentage: for example 3 finished out of 12 needed gives 3 * 100 / 12 = 25.
        int progress = finishedCids.size() * 100 / needDownloadCids.size();
        updateDownloadState(bid, 1, progress);
    }

    @Override
    public void onFinish(long bid, String name, @NonNull Set<Long> needDownloadCids, @NonNull Set<Long> finishedCids, @NonNull Set<Long> errorCids) {
        // State 2, downloaded, needs a non-empty needed set that is fully finished; for example 10
        // needed and 9 finished gives 0 again.
        int state = needDownloadCids.isEmpty() || needDownloadCids.size() != finishedCids.size() ? 0 : 2;
        updateDownloadState(bid, state, 0);
    }

    /**
     * Updates every downloadable row with the book id, since the same book can appear more than
     * once. Final states 0 and 2 are stored under the book name followed by its id, while the
     * in-progress state 1 is only kept in memory.
     */
    private void updateDownloadState(long bid, int state, int progress) {
        ItemAdapter adapter = getAdapter();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof DownloadableBookItem) {
                DownloadableBookItem book = (DownloadableBookItem) item;
                if (book.bookId == bid) {
                    if (state != 1) {
                        PreferenceUtil.putInt(book.bookName + book.bookId, state);
                    }
                    book.downloadState = state;
                    book.downloadProgress = progress;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Changes only carousels that have entries and whose showTitles differs, and only those rows
     * are redrawn; it does not touch the per-entry signIn flags that applyLoginState sets.
     */
    public void refreshEntry(boolean hasSignToday) {
        Logger2.debug(tag, "HomePageChildFragment---refreshEntry() called with: hasSignToday = [" + hasSignToday + "]");
        ItemAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            ArchItem item = adapter.getItem(i);
            if (item instanceof CarouselData) {
                CarouselData carouselData = ((CarouselData) item);
                if (carouselData.items == null || carouselData.items.isEmpty()) {
                    continue;
                }
                if (carouselData.showTitles != hasSignToday) {
                    carouselData.showTitles = hasSignToday;
                    adapter.notifyItemChanged(i);
                }
            }
        }

    }

    /**
     * A linear scan that returns true at the first BannerGroup; a null adapter counts as having no
     * banner.
     */
    private boolean hasBannerItem() {
        ItemAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                ArchItem item = adapter.getItem(i);
                if (item instanceof BannerGroup) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible it recomputes whether it has a banner and sends its own
        // alpha right away, so the shared header matches this tab and not the one left behind.
        if (isVisibleToUser) {
            useTranslation=hasBannerItem();
            dispatchTranslation(translationY);
        }
    }

    @Override
    public boolean isPagingEnabled() {
        // Paging is turned on, so getPageNumber supplies the page that loadData requests.
        return true;
    }

    /**
     * Receives the header alpha worked out by alphaForOffset, from 1 (opaque) down to 0.
     */
    public interface TranslationListener {
        void onTranslationChanged(float alpha);
    }
}
