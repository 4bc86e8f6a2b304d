/*
 * Shows the page a reader lands on after the last available chapter, or when a book can no longer
 * be read, and fills it with two optional book grids. The static starters put book id, name,
 * finished flag and page type into the intent. initData reads them back, picks the headline text
 * and status icon, paints the views and the window from the current reader theme, then calls
 * loadRecommendations. That method runs two independent Rx chains: one builds up to three shelf
 * books, only for the ending type, and the other fetches up to four suggested books. Each chain
 * shows its section on success and hides it on error.
 */
package com.lanrera.zxbook.reader.page;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.detail.RecommendBookItem;
import com.lanrera.zxbook.book.detail.RecommendBookItemWithDesc;
import com.lanrera.zxbook.book.detail.SimpleRecommendBookItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.GridSpacingItemDecoration;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 阅读器结尾页推荐
 */
public class ReadRecommendActivity extends SwipeBackActivity {

    /**
     * Values carried in the "type" extra; initData compares against them to choose the headline
     * and to decide whether the shelf grid is loaded at all.
     */
    private static final String TYPE_ENDING = "ending";
    private static final String TYPE_NO_COPYRIGHT = "no_copyright";

    @BindView(R.id.top_bar)
    ReaderTopBar mTopBar;
    @BindView(R.id.tv_main_info)
    TextView mTvMainInfo;
    @BindView(R.id.tv_sub_info)
    TextView mTvSubInfo;
    @BindView(R.id.ll_info)
    LinearLayout mLlInfo;
    @BindView(R.id.tv_shelf)
    TextView mTvShelf;
    @BindView(R.id.tv_to_book_shelf)
    TextView mTvToShelf;
    @BindView(R.id.listview_shelf)
    RecyclerView mListviewShelf;
    @BindView(R.id.tv_recommend)
    TextView mTvRecommend;
    @BindView(R.id.tv_recommend_more)
    TextView mTvRecommendMore;
    @BindView(R.id.iv_recommend_arrow_right)
    ImageView mIvRecommendArrowRight;
    @BindView(R.id.listview_recommend)
    RecyclerView mListviewRecommend;
    @BindView(R.id.ll_recommend_book)
    LinearLayout mLlRecommendBook;
    @BindView(R.id.ll_shelf_book)
    LinearLayout mLlShelfBook;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.top_divider)
    View mTopDivider;
    @BindView(R.id.go_bookstore)
    View mGoBookStore;
    @BindView(R.id.iv_book_status)
    ImageView mIvBookStatus;
    /**
     * Obtained in initData and used by loadRecommendations for the suggestion request.
     */
    BookApiService bookApiService;
    User user;
    long bookId;
    boolean bookFinished;
    String bookName;
    /**
     * Defaults to ending, but initData overwrites it with the intent extra. A start intent without
     * "type" leaves it null, so neither headline branch nor the shelf chain runs; only the
     * recommendation request still fires.
     */
    private String type = TYPE_ENDING;

    /**
     * Starts the page for a book whose readable chapters are used up. FLAG_ACTIVITY_CLEAR_TOP
     * drops activities above an existing instance of this page in the task, and the caller gets a
     * result back under request code 3005.
     */
    public static void startEndingPage(Activity activity, long bookId, boolean bookFinished, String bookName) {
        Intent starter = new Intent(activity, ReadRecommendActivity.class);
        starter.putExtra("bookId", bookId);
        starter.putExtra("book_finished", bookFinished);
        starter.putExtra("bookName", bookName);
        starter.putExtra("type", TYPE_ENDING);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(starter, 3005);
    }

    /**
     * Starts the page for a book whose rights ended. No finished flag is sent, so initData reads
     * it as false, and no result is requested.
     */
    public static void startNoCopyrightPage(Context context, long bookId, String bookName) {
        Intent starter = new Intent(context, ReadRecommendActivity.class);
        starter.putExtra("bookId", bookId);
        starter.putExtra("bookName", bookName);
        starter.putExtra("type", TYPE_NO_COPYRIGHT);
        context.startActivity(starter);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is only enabled while the reader theme is a light one.
        return ReadingConfig.getInstance().getThemeStyle().isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_recommend;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fills the @BindView fields; they stay null until this runs.
        ButterKnife.bind(this);
        // Both item classes map to the same holder but to different row layouts, so the adapter
        // picks the layout from the item's class. Recommendations with a description use the
        // medium layout, and shelf items use the large one.
        ViewHolderFactory.getInstance().register(RecommendBookItemWithDesc.class, R.layout.item_book_list_none_medium, ReadRecommendListItemHolder.class);
        ViewHolderFactory.getInstance().register(SimpleRecommendBookItem.class, R.layout.item_book_list_none_large, ReadRecommendListItemHolder.class);
    }

    @Override
    public void initData() {
        ReaderTheme2 theme2 = ReadingConfig.getInstance().getThemeStyle();
        bookApiService = ApiClient.getInstance().getService(BookApiService.class);
        Intent intent = getIntent();
        // Missing extras fall back to 0, false and null.
        bookId = intent.getLongExtra("bookId", 0);
        bookFinished = intent.getBooleanExtra("book_finished", false);
        bookName = intent.getStringExtra("bookName");
        type = intent.getStringExtra("type");
        mTopBar.setTitle(bookName);

        if (TYPE_NO_COPYRIGHT.equals(type)) {
            mTvMainInfo.setText("本书暂不提供阅读");
            mTvSubInfo.setText("版权方已终止合作");
            mLlShelfBook.setVisibility(View.GONE);
            mGoBookStore.setVisibility(View.VISIBLE);
            mGoBookStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.openBookStore(ReadRecommendActivity.this);
                }
            });
        } else if (TYPE_ENDING.equals(type)) {
            if (bookFinished) {
                mTvMainInfo.setText("这本书已经读完啦");
                mTvSubInfo.setText("继续看看别的书吧");
                mIvBookStatus.setImageResource(theme2.getBookEndIconRes());
            } else {
                mTvMainInfo.setText("最新章节已经看完啦");
                mTvSubInfo.setText("作者正在努力更新中");
                mIvBookStatus.setImageResource(theme2.getReadEndIconRes());
            }
        }

        // All colours and icons come from the theme ReadingConfig holds now; the root background
        // and the window share getPageNumberColor.
        mTvMainInfo.setTextColor(theme2.getSelectedTextColor());
        mTvSubInfo.setTextColor(theme2.getSliderColor());
        mTvShelf.setTextColor(theme2.getSelectedTextColor());
        mTvToShelf.setTextColor(theme2.getBorderColor());
        mLlRoot.setBackgroundColor(theme2.getPageNumberColor());
        mTvRecommend.setTextColor(theme2.getSelectedTextColor());
        mTvRecommendMore.setTextColor(theme2.getBorderColor());
        mIvRecommendArrowRight.setImageResource(theme2.getNextIconRes());
        mTopDivider.setBackgroundColor(theme2.getLineColor());
        mTvToShelf.setBackgroundResource(theme2.getRecommendBackgroundRes());

        // The decor view and navigation bar take the same colour as the root. The nav bar icon
        // flag is true only for a DayTheme instance.
        Window window = getWindow();
        int color = theme2.getPageNumberColor();
        window.getDecorView().setBackgroundColor(color);
        NavigationBarUtil.setNavBarColor(window, color);
        NavigationBarUtil.setNavBarIconColor(window, theme2 instanceof DayTheme);

        // Loading starts only after type and bookId are read, because both chains depend on them.
        loadRecommendations();

        // book_status comes from bookFinished, which is false, and so "updating", whenever the
        // extra was not sent.
        Map<String, String> ext = new HashMap<>();
        ext.put("book_status", bookFinished ? "finished" : "updating");
        StatsUtils.onEvent("page_exposed", "reader_end", ext);
    }

    /**
     * Runs the shelf chain only for ending pages, then always requests recommendations. The two
     * chains may finish in either order, and each touches only its own section.
     */
    private void loadRecommendations() {
        if (TYPE_ENDING.equals(type)) {
            // Starting from Observable.just lets the shelf query and the mapping run on the io
            // scheduler instead of the main thread.
            addDisposable(Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    //查询书架
                    .flatMap(new Function<Boolean, ObservableSource<List<BookShelfRecord>>>() {
                        @Override
                        public ObservableSource<List<BookShelfRecord>> apply(Boolean aBoolean) throws Exception {
                            // user is cached here for getCurrentUserId; with no signed-in user the
                            // query uses -1.
                            user = UserManager.getInstance().getCurrentUser();
                            return BookShelfManager.getInstance().queryRecordsAsync(getCurrentUserId());
                        }
                    })
                    //转换
                    .map(new Function<List<BookShelfRecord>, List<SimpleRecommendBookItem>>() {
                        @Override
                        public List<SimpleRecommendBookItem> apply(List<BookShelfRecord> bookShelfRecords) throws Exception {
                            List<SimpleRecommendBookItem> items = new ArrayList<>();
                            // Keeps a record only if it has a book name or an author and its
                            // bookType is not 0. Each kept record becomes a shelf item tagged with
                            // shelf stat info.
                            for (BookShelfRecord record : bookShelfRecords) {
                                if (!TextUtils.isEmpty(record.bookName) || !TextUtils.isEmpty(record.auth)) {
                                    if (record.bookType != 0) {
                                        StatModuleInfo statModuleInfo = new StatModuleInfo(0, "shelf", 0, "ReaderRecommendActivity", "shelf");
                                        items.add(new SimpleRecommendBookItem(record.image, record.bookId, record.bookName, statModuleInfo));
                                    }
                                }
                            }
                            return items;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<SimpleRecommendBookItem>>() {
                        @Override
                        public void accept(List<SimpleRecommendBookItem> bookShelfRecords) throws Exception {
                            // The empty check runs before the current book is removed. Throwing
                            // from this consumer makes RxJava hand the error to the error consumer
                            // below, which hides the shelf.
                            int len = bookShelfRecords.size();
                            if (len == 0) {
                                throw new Exception("bookShelf records is empty");
                            } else {
                                // Drops the book just read. A shelf holding only this book passes
                                // the empty check, becomes empty here, and ends in the hide branch
                                // below.
                                for (Iterator<SimpleRecommendBookItem> iterator = bookShelfRecords.iterator(); iterator.hasNext(); ) {
                                    SimpleRecommendBookItem recommendListData = iterator.next();
                                    if (recommendListData.bookId == bookId) {
                                        iterator.remove();
                                    }
                                }
                                // Caps the count at maxShelfBooks: 5 remaining items give
                                // min(3,5)=3, and 2 give 2. subList needs an end no larger than
                                // the size, which this guarantees.
                                int realLength = maxShelfBooks > bookShelfRecords.size() ? bookShelfRecords.size() : maxShelfBooks;
                                ItemAdapter itemAdapter = new ItemAdapter();
                                itemAdapter.addItems(bookShelfRecords.subList(0, realLength));

                                if (itemAdapter.getItemCount() > 0) {
                                    mLlShelfBook.setVisibility(View.VISIBLE);
                                    mListviewShelf.setAdapter(itemAdapter);
                                    // Tapping a shelf book opens it straight in the reader, while
                                    // recommendation taps open the detail page.
                                    itemAdapter.setItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onItemAction(ItemAction action, Object data, int position) {
                                            RecommendBookItem bookItem = (RecommendBookItem) data;
                                            ReaderActivity.startReader(ReadRecommendActivity.this, bookItem.bookId, 5);
                                        }
                                    });
                                    // The span count equals the cap, so every shown shelf book
                                    // fits in one row.
                                    mListviewShelf.setLayoutManager(new GridLayoutManager(ReadRecommendActivity.this, maxShelfBooks));
                                    mListviewShelf.addItemDecoration(new GridSpacingItemDecoration((int) ResourceUtil.getDimensionPixelSize(R.dimen.distance_96), ScreenUtil.getScreenWidth(AppHelper.getContext()), (int) ResourceUtil.getDimensionPixelSize(R.dimen.distance_24)));
                                } else {
                                    mLlShelfBook.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any failure in the chain, including the empty-shelf exception and a
                            // failing query, hides the shelf section and is logged.
                            mLlShelfBook.setVisibility(View.GONE);
                            Logger2.error(tag, "get shelf record exception : " + throwable);
                        }
                    })
            );
        }
        // Asks for maxRecommendBooks suggestions for this bookId; this chain runs for both page
        // types.
        addDisposable(bookApiService.getGuestYouLike(bookId, maxRecommendBooks, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                          @Override
                          public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> response) throws Exception {
                              // A failed response or an empty value list is turned into an
                              // exception, so the error consumer hides the section.
                              if (response.isSuccess() && !response.getValue().isEmpty()) {
                                  List<RecommendBookItemWithDesc> bookListItems = new ArrayList<>();

                                  for (HomePageBean.ModuleBean.ItemsBean itemsBean : response.getValue()) {
                                      StatModuleInfo statModuleInfo = new StatModuleInfo(0, "recommend", 0, "ReaderRecommendActivity", "recommend");
                                      RecommendBookItemWithDesc item = new RecommendBookItemWithDesc(itemsBean.coverUrl, itemsBean.bookId, itemsBean.name, itemsBean.bookMark, statModuleInfo);
                                      bookListItems.add(item);
                                  }
                                  // Same cap as the shelf: 6 results give min(4,6)=4, shown in a
                                  // single four-column row.
                                  int realLength = maxRecommendBooks > bookListItems.size() ? bookListItems.size() : maxRecommendBooks;
                                  ItemAdapter itemAdapter = new ItemAdapter();
                                  itemAdapter.addItems(bookListItems.subList(0, realLength));

                                  mListviewRecommend.setAdapter(itemAdapter);
                                  itemAdapter.setItemClickListener(new ItemClickListener() {
                                      @Override
                                      public void onItemAction(ItemAction action, Object data, int position) {
                                          RecommendBookItem bookItem = (RecommendBookItem) data;
                                          BookDetailActivity.start(ReadRecommendActivity.this, bookItem.bookId, "ReadRecommendActivity");
                                      }
                                  });
                                  mListviewRecommend.setLayoutManager(new GridLayoutManager(ReadRecommendActivity.this, maxRecommendBooks));
                                  mListviewRecommend.addItemDecoration(new GridSpacingItemDecoration((int) ResourceUtil.getDimensionPixelSize(R.dimen.distance_84), ScreenUtil.getScreenWidth(AppHelper.getContext()), (int) ResourceUtil.getDimensionPixelSize(R.dimen.distance_24)));
                                  // The section is only made visible after adapter, listener,
                                  // layout manager and decoration are set.
                                  mLlRecommendBook.setVisibility(View.VISIBLE);
                              } else {
                                  throw new Exception(response.getMessage());
                              }
                          }
                      }, new Consumer<Throwable>() {
                          @Override
                          public void accept(Throwable throwable) throws Exception {
                              Logger2.logError("get recommend book exception : " + throwable);
                              mLlRecommendBook.setVisibility(View.GONE);
                          }
                      }
                ));
    }


    @OnClick({R.id.tv_to_book_shelf, R.id.tv_recommend_more, R.id.iv_recommend_arrow_right})
    public void onViewClicked(View view) {
        int id = view.getId();
        // The shelf button opens the bookshelf. The "more" text and its arrow both open the full
        // suggestion list for this book.
        if(id == R.id.tv_to_book_shelf) {
            MainActivity.openBookShelf(this);
        } else if(id == R.id.tv_recommend_more || id == R.id.iv_recommend_arrow_right) {
            // 点击“猜你喜欢”的展开按钮
            BookListFragment.start(this, 6, bookId, 0, "看过本书的人也在看");
        }
    }

    private long getCurrentUserId() {
        // Returns -1 until the shelf chain has loaded a user, and also when there is no current
        // user.
        return user == null ? -1 : user.id;
    }

    /**
     * Caps on shown items, also used as the grid span counts of the two lists.
     */
    private final int maxShelfBooks = 3;
    private final int maxRecommendBooks = 4;

}
