/*
 * Full-screen activity that shows a book's bookmarks, notes and catalog as three swipeable tabs
 * inside a drawer layout. The static start helpers pack the book id, name, path and display
 * options into the intent and hand the book model to CatalogFragment separately; onCreate reads
 * the extras back into fields, and initViews copies them into one argument bundle shared by all
 * three fragments. Tab title colors follow the reader theme and are redrawn on each page
 * selection, and drawer swiping is turned on only for the catalog tab.
 */
package com.lanrera.zxbook.book.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.reader.bookmark.BookmarkFragment;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.note.NoteListFragment;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.widget.ZXDrawerlayout;

import java.util.List;

public class ReaderCatalogActivity extends BaseActivity {
    private static final String TAG = "ReaderCatalogActivity";
    /**
     * Request code passed to startActivityForResult when launched from an Activity.
     */
    private static final int REQUEST_CATALOG = 3444;
    /**
     * These keys name the intent extras and are reused as the fragment argument keys in initViews.
     */
    public static final String EXTRA_BOOKMARK_BOOK_ID = "bookId";
    public static final String EXTRA_BOOKMARK_BOOK_NAME = "bookName";
    public static final String EXTRA_CHAPTER_ID = "chapterId";
    public static final String EXTRA_CATALOG_THEME = "catalogTheme";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_SUBSIDY_BOOK = "subsidy_book";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_WORDS = "words";
    public static final String EXTRA_BOOKMARK = "bookmark";
    public static final String EXTRA_BOOK_TYPE = "type";

    /**
     * Set by ReaderCatalogActivity_ViewBinding from the layout and nulled again by its unbind.
     */
    @BindView(R.id.smart_tab_layout)
    SmartTabLayout mSmartTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.drawer_layout)
    ZXDrawerlayout mDrawerLayout;

    private long bookId;
    private long chapterId;
    private String bookName;
    private int catalogTheme;
    /**
     * Taken from ReadingConfig at creation, not from the intent; tab, background and navigation
     * bar colors all come from it.
     */
    private ReaderTheme2 readerTheme;
    private String path;
    private int words;
    private int source;
    private boolean subsidyBook;
    /**
     * Set to the page count in initViews; while it is 0, updateTabColors ignores every call.
     */
    private int tabCount;

    /**
     * Accepts any Context and falls back to a plain start when it is not an Activity, in which
     * case no result comes back.
     */
    public static void startForResult(Context context, long chapterId, int catalogTheme, int words, int
            source, BookModel2 bookModel, boolean openBookmarkList, int type) {
        if (context instanceof Activity) {
            // The cast makes this resolve to the Activity overload instead of calling itself.
            startForResult((Activity) context, chapterId, catalogTheme, words, source, bookModel, openBookmarkList, type);
        } else {//safe,防止context 不是Activity类型的情况
            Logger2.error(TAG, "startForResult: context not a activity, replace with start");
            startActivityDirect(context, chapterId, catalogTheme, words, source, bookModel, openBookmarkList, type);
        }
    }

    private static void startActivityDirect(Context context, long chapterId, int catalogTheme, int words, int source, BookModel2 bookModel, boolean openBookmarkList, int type) {
        Intent intent = createIntent(context, chapterId, catalogTheme, words, source, bookModel, openBookmarkList, type);
        // The book model travels through a static setter on CatalogFragment, not the intent, and
        // is set before the activity starts.
        CatalogFragment.setSharedBookModel(bookModel);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, long chapterId, int catalogTheme, int words, int source,
                                      BookModel2 bookModel, boolean openBookmarkList, int type) {
        Intent intent = createIntent(activity, chapterId, catalogTheme, words, source, bookModel, openBookmarkList, type);
        CatalogFragment.setSharedBookModel(bookModel);
        activity.startActivityForResult(intent, REQUEST_CATALOG);
    }

    /**
     * Dereferences bookModel, so it must not be null; only its id, name and path are copied into
     * the intent.
     */
    @NonNull
    private static Intent createIntent(Context context, long chapterId, int catalogTheme, int words, int source,
                                       BookModel2 bookModel, boolean openBookmarkList, int type) {
        Intent intent = new Intent(context, ReaderCatalogActivity.class);
        intent.putExtra(EXTRA_BOOKMARK_BOOK_ID, bookModel.getBookId());
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_BOOKMARK_BOOK_NAME, bookModel.getBookName());
        intent.putExtra(EXTRA_CATALOG_THEME, catalogTheme);
        intent.putExtra(EXTRA_PATH, bookModel.getPath());
        intent.putExtra(EXTRA_WORDS, words);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_BOOKMARK, openBookmarkList);
        intent.putExtra(EXTRA_BOOK_TYPE, type);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_reader_catalog;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation follows the reader's landscape setting and is applied before the base setup.
        setRequestedOrientation(ReadingConfig.getInstance().isReaderLandscape() ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        // Missing extras give book id 0, chapter id -1, source 0 and subsidyBook false.
        bookId = intent.getLongExtra(EXTRA_BOOKMARK_BOOK_ID, 0L);
        chapterId = intent.getLongExtra(EXTRA_CHAPTER_ID, -1);
        bookName = intent.getStringExtra(EXTRA_BOOKMARK_BOOK_NAME);
        source = intent.getIntExtra(EXTRA_SOURCE, 0);
        subsidyBook = intent.getBooleanExtra(EXTRA_SUBSIDY_BOOK, false);
        // A null or empty name falls back to the catalog string.
        if (TextUtils.isEmpty(bookName)) {
            bookName = getString(R.string.catalog);
        }
        // Defaults to 1, the code CatalogThemeFactory maps to the reader-based catalog theme.
        catalogTheme = intent.getIntExtra(EXTRA_CATALOG_THEME, 1);
        readerTheme = ReadingConfig.getInstance().getThemeStyle();
        path = intent.getStringExtra(EXTRA_PATH);
        words = intent.getIntExtra(EXTRA_WORDS, 0);

        // All fields above are set before super.onCreate runs; initViews reads them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // ORs the new flags into the current ones so flags already set stay in place.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        //安卓P,处理挖孔屏显示问题
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and above the window may lay out into the short-edge display cutout; the
            // padding set further down keeps content clear of it.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(currentVisibility | 0x80);
        }

        // Each tab uses a custom view whose tab_title text view updateTabColors recolors.
        mSmartTabLayout.setCustomTabView(R.layout.reader_catalog_top_tab_view, R.id.tab_title);

        // Recolors the tab titles whenever a page is selected, by swipe or by tapping a tab.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger2.debug(TAG, "onPageScrolled: ");
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Uses the same page number color that ReaderThemeCatalogTheme uses as its background.
        mLlContent.setBackgroundColor(readerTheme.getPageNumberColor());

        Window window = getWindow();
        // Night themes get a black navigation bar; every other theme gets white, with true passed
        // for the icon color flag.
        NavigationBarUtil.setNavBarColor(window, readerTheme instanceof NightTheme ? Color.BLACK : Color.WHITE);
        NavigationBarUtil.setNavBarIconColor(window, !(readerTheme instanceof NightTheme));

        // One bundle is shared by all three fragments, so each sees the same book, chapter, theme
        // and source values.
        Bundle args = new Bundle();
        args.putLong(EXTRA_BOOKMARK_BOOK_ID, bookId);
        args.putLong(EXTRA_CHAPTER_ID, chapterId);
        args.putString(EXTRA_BOOKMARK_BOOK_NAME, bookName);
        args.putInt(EXTRA_SOURCE, source);
        args.putInt(EXTRA_CATALOG_THEME, catalogTheme);
        args.putString(EXTRA_PATH, path);
        args.putInt(EXTRA_WORDS, words);
        args.putBoolean(EXTRA_SUBSIDY_BOOK, subsidyBook);
        int defaultItem;

        // Page order is bookmark 0, note 1, catalog 2; the default item and the drawer rule below
        // depend on it.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of(ResourceUtil.getString(R.string.bookmark), BookmarkFragment.class, args));
        pages.add(FragmentPagerItem.of(ResourceUtil.getString(R.string.note), NoteListFragment.class, args));
        pages.add(FragmentPagerItem.of(ResourceUtil.getString(R.string.catalog), CatalogFragment.class, args));
        // Three pages here, so valid tab positions are 0 to 2.
        tabCount = pages.size();
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mViewPager.setAdapter(adapter);
        mSmartTabLayout.setViewPager(mViewPager);
        boolean openBookmarkList = getIntent().getBooleanExtra(EXTRA_BOOKMARK, false);
        //标题栏选中书签/目录
        defaultItem = openBookmarkList ? 0 : 2;
        // Colors are set directly for the initial tab; when that tab is page 0 the pager is
        // already on it and reports no selection change.
        updateTabColors(defaultItem);
        mViewPager.setCurrentItem(openBookmarkList ? 0 : 2);
        // A limit of 2 with three pages keeps every page alive from any position, so switching
        // tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(2);
        // Separate listener on the pager itself: the drawer is enabled only when position equals
        // tabCount - 1, which is 2, the catalog tab; it changes only on selection, not at start.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //只有第三个才开启滑动返回
                mDrawerLayout.setEnabled(position == tabCount - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tapping the space beside the content closes the drawer, or finishes directly if the
        // drawer is not bound.
        findViewById(R.id.right_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.close();
                } else {
                    finish();
                }
            }
        });

        // Ends the activity when the drawer reports it has finished.
        mDrawerLayout.setOnFinishListener(new ZXDrawerlayout.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });

        final View rootView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 28) {
            // Posted so the root window insets are read once the decor view is attached; before
            // that getRootWindowInsets returns null.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = rootView.getRootWindowInsets();
                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            // Only when the cutout has at least one bounding rect is content
                            // padded by the status bar height: on the left in landscape, on top in
                            // portrait.
                            if (rects != null && rects.size() > 0) {
                                int inset = StatusBarUtils.getStatusBarHeight(ReaderCatalogActivity.this);
                                if (ReadingConfig.getInstance().isReaderLandscape()) {
                                    mLlContent.setPadding(inset, 0, 0, 0);
                                } else {
                                    mLlContent.setPadding(0, inset, 0, 0);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Gives the selected tab title the theme color and every other title the border color; tabs or
     * titles not found are logged and skipped.
     */
    private void updateTabColors(int tabHoverPosition) {
        if (mSmartTabLayout == null) {//确保不崩溃
            Logger2.warn(TAG, "smartTabLayout is null");
            return;
        }
        // With tabCount 3, positions 0 to 2 are accepted and 3 or -1 return without changes.
        if (tabCount < 0 || tabHoverPosition < 0 || tabHoverPosition >= tabCount) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            View view = mSmartTabLayout.getTabAt(i);
            if (view != null) {
                TextView titleTv = view.findViewById(R.id.tab_title);
                if (titleTv != null) {
                    titleTv.setTextColor(i == tabHoverPosition ? readerTheme.getThemeColor() : readerTheme.getBorderColor());
                } else {
                    Logger2.logDebug("onPageSelected --- titleTv is null in tab position " + i);
                }
            } else {
                Logger2.logDebug("onPageSelected --- view is null " + i);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the drawer rather than finishing at once when it is bound.
        if (mDrawerLayout != null) {
            mDrawerLayout.close();
        } else {
            finish();
        }
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }
}
