/*
 * Runs the reader's overlay menu: a top bar, a bottom row of menu items, a floating "more" panel,
 * five bottom sub-menus (setting, reading, progress, auto-read, speech) and two one-time guide
 * bubbles. showMenu resets every area through hideAllMenus, applies the ReadingConfig theme, swaps
 * in the auto-read or speech menu when those modes are on, and then slides the visible parts in.
 * dismiss slides them out and ends in onMenuHidden, which hides the view and notifies the listener
 * and the presenter. Moving from the item row to a sub-menu takes two stages: animateMenuOut
 * slides out, then a posted runnable swaps visibility and calls animateMenuIn. setReader must run
 * before showMenu or dismiss, because the status bar helpers call reader.getActivity() directly.
 */
package com.lanrera.zxbook.reader.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ReaderCatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformCallback;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderMode;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.book.OnlineBook;
import com.lanrera.zxbook.user.feedback.ChapterFeedbackActivity;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.OrientationLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读器 - 菜单管理view
 */
public class MenuView extends RelativeLayout {
    private final String TAG = "MenuView";

    /**
     * The first two keys are only ever removed, in checkGuides. Each _600 key is written true when
     * its guide is closed, and once it is true that guide is not shown again.
     */
    private final String KEY_THEME_GUIDE = "reader_theme_guide";
    private final String KEY_SYNC_GUIDE = "reader_sync_guide";
    private final String KEY_GIFT_GUIDE_600 = "reader_gift_guide_600";
    private final String KEY_THEME_GUIDE_600 = "reader_theme_guide_600";

    /**
     * Both listeners are optional. onShowListener is called from showMenu and onDismissListener
     * from onMenuHidden.
     */
    private OnShowListener onShowListener;
    private OnDismissListener onDismissListener;

    /**
     * The bound views are filled by ButterKnife.bind in initView, which runs in both constructors,
     * so they are set once construction returns.
     */
    @BindView(R.id.layout_top_bar)
    View mLayoutTopBar;
    @BindView(R.id.top_bar)
    ReaderTopBar mTopBar;
    @BindView(R.id.buttons)
    OrientationLinearLayout mBottomMenu;
    @BindView(R.id.ll_menu_items)
    LinearLayout mLlMenuItems;
    @BindView(R.id.ll_float_menu)
    LinearLayout mLlFloatMenu;
    @BindView(R.id.iv_float_up)
    ImageView mIvFloatUp;
    @BindView(R.id.ll_book_detail)
    View mLlBookDetail;
    @BindView(R.id.iv_book_detail)
    ImageView mIvBookDetail;
    @BindView(R.id.tv_book_detail)
    TextView mTvBookDetail;
    @BindView(R.id.iv_catalog)
    ImageView mIvCatalog;
    @BindView(R.id.iv_progress)
    ImageView mIvProgress;
    @BindView(R.id.tv_catalog)
    TextView mTvCatalog;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.iv_reader)
    ImageView mIvReader;
    @BindView(R.id.tv_reader)
    TextView mTvReader;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_setting)
    TextView mTvSetting;
    @BindView(R.id.iv_night)
    ImageView mIvNight;
    @BindView(R.id.tv_night)
    TextView mTvNight;
    @BindView(R.id.iv_bookmark)
    ImageView mIvBookmark;

    @BindView(R.id.tv_book_mark)
    TextView mTvBookmark;

    /**
     * This field is not final: onConfigurationChanged replaces it with a new SettingMenu. Its tag
     * holds a Boolean that records whether it was built for landscape.
     */
    @BindView(R.id.setting_menu)
    SettingMenu mSettingMenu;
    @BindView(R.id.reading_menu)
    ReadingMenu mReadingMenu;
    @BindView(R.id.progress_menu)
    ProgressMenu mProgressMenu;
    @BindView(R.id.auto_read_menu)
    AutoReadMenu mAutoReadMenu;
    @BindView(R.id.tts_menu)
    TtsMenu mTtsMenu;

    /**
     * The floating "more" panel. While it is open, most item taps only close it instead of running
     * their action.
     */
    @BindView(R.id.float_view)
    View mFloatView;
    @BindView(R.id.top_guide)
    View mTopGuide;
    @BindView(R.id.theme_guide)
    View mThemeGuide;
    @BindView(R.id.fl_add_bookshelf)
    FrameLayout mFlAddBookshelf;
    @BindView(R.id.tv_add_bookshelf)
    TextView mTvAddBookshelf;
    @BindView(R.id.iv_add_bookshelf)
    ImageView mIvAddBookshelf;

    // 分享
    @BindView(R.id.iv_book_share)
    ImageView mIvBookShare;
    @BindView(R.id.tv_book_share)
    TextView mTvBookShare;
    @BindView(R.id.ll_book_share)
    View mLlBookShare;

    // 章节反馈
    @BindView(R.id.iv_chapter_feedback)
    ImageView mIvChapterFeedback;
    @BindView(R.id.tv_chapter_feedback)
    TextView mTvChapterFeedback;
    @BindView(R.id.ll_chapter_feedback)
    View mLlChapterFeedback;
    @BindView(R.id.ll_hprof)
    View mLlHprof;

    /**
     * The single animation set that is running. Every method that builds a new set cancels this
     * one first, and onDetachedFromWindow cancels it as well.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * A Chronometer used as a countdown chip for the score notice. It is looked up by id rather
     * than bound.
     */
    private Chronometer mTopNotify;
    /**
     * Shown only when setTopBarAction reports that the top bar holds a sync action.
     */
    private View mEndSpace;
    /**
     * Set by setReader and shared with the sub-menus. Many paths here dereference it without a
     * null check.
     */
    private ReaderPresenter reader;

    public MenuView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view itself and binds the fields. The setting menu is tagged
     * with the landscape flag so a later configuration change can tell which layout it was built
     * for. Top padding grows by the status bar height so the top bar sits below the status bar.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_menu_view, this);
        ButterKnife.bind(this);
        mSettingMenu.setTag(ReadingConfig.getInstance().isReaderLandscape());
        // A tap on any part of the overlay that no child consumes dismisses the menu.
        setOnClickListener(v -> dismiss());
        // The back button first closes the menu, then forwards the back press to the host when the
        // context is an Activity.
        mTopBar.setOnBackClickListener(v -> {
            dismiss();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        mTopNotify = (Chronometer) findViewById(R.id.tv_top_notify);
        mEndSpace = findViewById(R.id.guide_end_space);
        setPadding(getPaddingLeft(),
                getPaddingTop() + StatusBarUtils.getStatusBarHeight(context),
                getPaddingRight(),
                getPaddingBottom());
    }

    /**
     * Clears the two older guide keys and shows the theme guide unless it was closed before. When
     * the score entrance is enabled, it either hides the gift guide and starts the score
     * countdown, or tries the gift guide. showTopGuide refuses while the theme guide is visible,
     * so on a first run only the theme guide appears; closing it offers the gift guide.
     */
    private void checkGuides() {
        PreferenceUtil.remove(KEY_SYNC_GUIDE);
        PreferenceUtil.remove(KEY_THEME_GUIDE);
        showThemeGuide();
        if (!reader.isScoreEntranceEnabled()) {
            return;
        }

        if (reader != null && reader.shouldShowScoreNotify()) {
            hideTopGuideAndShowScore();
        } else {
            showTopGuide();
        }
    }

    /**
     * Records the current total as notified and shows the score gained since reading started. For
     * example, a total of 150 with a start of 100 gives currentScore 50. The chip hides itself
     * about three seconds later.
     */
    private void showScoreNotify() {
        if (reader == null) {
            return;
        }
        long totalScore = reader.getTotalScore();
        reader.setNotifiedScore(totalScore);
        long currentScore = totalScore - reader.getStartScore();
        // The base is used as a deadline three seconds ahead rather than as a start time. Each
        // tick compares the clock against it.
        mTopNotify.setBase(SystemClock.elapsedRealtime() + 3000);
        mTopNotify.setOnChronometerTickListener(chronometer -> {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Once the deadline passes, the chip is hidden, its tick listener is removed and it
            // stops, so it cannot tick again.
            if (elapsedRealtime > mTopNotify.getBase()) {
                mTopNotify.setVisibility(View.GONE);
                mTopNotify.setOnChronometerTickListener(null);
                mTopNotify.stop();
            } else {
                // Remaining seconds are rounded up. 2001 ms left gives (2001+999)/1000 = 3, 1000
                // ms gives 1, and 1 ms still gives 1, so the label never reads 0 while it is
                // visible.
                long last = (mTopNotify.getBase() - elapsedRealtime + 999) / 1000;
                mTopNotify.setText(getContext().getString(R.string.reader_award_notify, currentScore, last));
            }
        });
        mTopNotify.setOnClickListener(v -> reader.openScoreEntrance());
        mTopNotify.start();
        // Sets the first label by hand with 3 seconds so the text is right before the first tick
        // arrives.
        mTopNotify.setText(getContext().getString(R.string.reader_award_notify, currentScore, 3));
        mTopNotify.setVisibility(View.VISIBLE);
        StatsUtils.onEvent("show_score_entrance_notify", "reader", null);
    }

    /**
     * The gift guide needs a presenter with the score entrance enabled, no visible theme guide,
     * and no earlier close recorded under KEY_GIFT_GUIDE_600.
     */
    private void showTopGuide() {
        if (reader == null || !reader.isScoreEntranceEnabled()
                || isViewVisible(mThemeGuide)
                || PreferenceUtil.getBoolean(KEY_GIFT_GUIDE_600, false)) {
            return;
        }

        mTopGuide.setVisibility(View.VISIBLE);
    }

    private void showThemeGuide() {
        if (PreferenceUtil.getBoolean(KEY_THEME_GUIDE_600, false)) {
            return;
        }
        mThemeGuide.setVisibility(View.VISIBLE);
    }

    /**
     * Only a guide that is visible at this moment is recorded as seen. Any menu action that calls
     * this therefore retires the guides on screen for good, just as closing them would.
     */
    private void dismissGuides() {
        if (isViewVisible(mThemeGuide)) {
            mThemeGuide.setVisibility(View.GONE);
            PreferenceUtil.putBoolean(KEY_THEME_GUIDE_600, true);
        }
        if (isViewVisible(mTopGuide)) {
            mTopGuide.setVisibility(View.GONE);
            PreferenceUtil.putBoolean(KEY_GIFT_GUIDE_600, true);
        }
    }

    private void hideTopGuideAndShowScore() {
        mTopGuide.setVisibility(View.GONE);
        showScoreNotify();
    }

    /**
     * If the float panel is open, the tap only closes it. Otherwise a day theme switches to NIGHT,
     * and a night theme returns to the last day mode that ReadingConfig stored.
     */
    private void toggleNightMode() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }
        dismissGuides();

        String theme = "";
        ReaderTheme2 theme1 = ReadingConfig.getInstance().getThemeStyle();

        if (theme1 instanceof DayTheme) {
            theme = "night_theme";
            ReadingConfig.getInstance().changeTheme(ReaderMode.NIGHT);
        } else if (theme1 instanceof NightTheme) {
            theme = "day_theme";
            ReaderMode themeType = ReadingConfig.getInstance().getLastDayTheme();
            ReadingConfig.getInstance().changeTheme(themeType);
        }

        // theme stays empty when the current style is neither DayTheme nor NightTheme. In that
        // case the theme is left unchanged and an error is logged instead of a stats event.
        if (!TextUtils.isEmpty(theme)) {
            Map<String,String> paramMap = new HashMap<>();
            paramMap.put("theme",theme);
            StatsUtils.reportReaderEventWithProps("click_change_theme_in_reader_setting",paramMap);
        }else {
            Logger2.logError("error in get theme str");
        }

    }

    /**
     * 设置
     */
    private void showSettingMenu() {
        // The first tap with the float panel open only closes the panel. Otherwise the visible
        // parts slide out. After animateMenuOut's delay, the runnable hides the item row and top
        // bar and shows the setting menu, so animateMenuIn then takes the setting menu's height
        // from getBottomMenuHeight.
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }
        animateMenuOut(() -> {
            dismissGuides();
            mLlMenuItems.setVisibility(GONE);
            mLayoutTopBar.setVisibility(GONE);
            mSettingMenu.setVisibility(VISIBLE);
            mReadingMenu.setVisibility(GONE);
            animateMenuIn();
        });
    }

    /**
     * 自动阅读
     */
    private void showAutoReadMenu() {
        // Has no animation of its own. showMenu calls it before animateMenuIn, so the swap is
        // already in place when the slide-in measures what is visible. It also hides the
        // add-to-bookshelf button.
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mFlAddBookshelf.setVisibility(GONE);
        mAutoReadMenu.setVisibility(VISIBLE);
    }

    /**
     * 听书菜单
     */
    private void showTtsMenu() {
        // Mirrors showAutoReadMenu for the speech menu and is also called only from showMenu,
        // before the slide-in starts.
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mFlAddBookshelf.setVisibility(GONE);
        mTtsMenu.setVisibility(VISIBLE);
    }

    /**
     * 进入目录
     */
    private void openCatalog(boolean autoScrollToCurChapter) {

        // Does nothing but log when there is no presenter or no book. In that case the menu stays
        // open and the guides are kept.
        if (reader == null) {
            Logger2.logWarn("catalog: mReader == null");
            return;
        }

        BookModel2 book = reader.getBook();
        if (book == null) {
            Logger2.logWarn("catalog: book == null");
            return;
        }

        dismissGuides();

        Chapter currentChapter = book.getCurrentChapter();
        // The catalog opens on tab 1 under a day theme and on tab 2 under any other theme.
        int tabPosition = ReadingConfig.getInstance().getThemeStyle() instanceof DayTheme? 1 : 2;
        // -1 is passed when the book has no current chapter.
        long chapterId = currentChapter == null ? -1 : currentChapter.getChapterId();
        ReaderCatalogActivity.startForResult(getContext(), chapterId, tabPosition, 0, 2, book, autoScrollToCurChapter, 0);
        // The catalog starts before the menu is dismissed, so the menu's slide-out runs while the
        // new screen opens.
        dismiss();
    }

    /**
     * 书籍详情
     */
    private void openBookDetail() {
        // Dismisses first, so the menu closes even when there is no presenter or book. Only an
        // OnlineBook has a detail screen; for any other book the tap just closes the menu.
        dismiss();

        if (reader == null) {
            Logger2.logWarn("bookDetail: mReader == null");
            return;
        }

        BookModel2 book = reader.getBook();
        if (book == null) {
            Logger2.logWarn("bookDetail: book == null");
            return;
        }

        if (book instanceof OnlineBook) {
            long bookId = ((OnlineBook) book).getBookId();
            BookDetailActivity.start(getContext(), bookId, "MenuView");
        }
    }

    /**
     * 添加或删除书签
     */
    private void toggleBookmark() {
        // Dismisses before toggling. The bookmark label is set only in showMenu, so a changed
        // state shows the next time the menu opens.
        dismiss();
        if (reader == null) {
            Logger2.logWarn("bookDetail: mReader == null");
            return;
        }

        if (reader.getBook() == null) {
            Logger2.logWarn("bookDetail: book == null");
            return;
        }

        // Adds a bookmark when the presenter reports none here and deletes it when one exists.
        if (reader.hasBookmark()) {
            reader.deleteBookmark();
        } else {
            reader.addBookmark();
        }
    }

    /**
     * 添加书籍到书架
     */
    private void addToBookshelf() {
        // Plays a confirmation animation and changes the label. The icon drops from -16dp to 0
        // during 100–400 ms and rotates from 30° to 0 during 200–500 ms. The button slides from
        // -30dp, its resting spot, to -130dp during 600–1200 ms. The curve's negative second value
        // makes the slide first ease back slightly before moving out.
        dismissGuides();
        cancelAnimator(mAnimatorSet);
        List<Animator> animatorList = new ArrayList<>();
        mTvAddBookshelf.setText("已加入");
        float startX = -ScreenUtil.dpToPx(getContext(), 30);
        float endX = -ScreenUtil.dpToPx(getContext(), 130);
        ObjectAnimator bookLayoutAnim = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX", startX, endX);
        bookLayoutAnim.setDuration(600);
        bookLayoutAnim.setInterpolator(PathInterpolatorCompat.create(0.55f, -0.44f, 0.5f, 1.0f));
        bookLayoutAnim.setStartDelay(600);
        bookLayoutAnim.addListener(new AnimatorListenerAdapter() {
            // Once the button has slid to -130dp it is hidden, so it does not sit half out.
            // hideAllMenus makes it visible again the next time the menu opens.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mFlAddBookshelf != null) {
                    mFlAddBookshelf.setVisibility(View.GONE);
                }
            }
        });
        animatorList.add(bookLayoutAnim);

        float startY = ScreenUtil.dpToPx(getContext(), 16);
        ObjectAnimator animY = ObjectAnimator.ofFloat(mIvAddBookshelf, "TranslationY", -startY, 0);
        animY.setDuration(300);
        animY.setInterpolator(new LinearInterpolator());
        animY.setStartDelay(100);
        animatorList.add(animY);

        ObjectAnimator anim = ObjectAnimator.ofFloat(mIvAddBookshelf, "rotation", 30, 0);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setStartDelay(200);
        animatorList.add(anim);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
        // The presenter is told after the animation starts; nothing here waits for the animation
        // to finish.
        reader.showMessage("reader_menu_more");

    }

    /**
     * Passes the same presenter to four of the sub-menus and gives the reading menu a back
     * reference to this view. The setting menu receives neither.
     */
    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
        mProgressMenu.setReader(reader);
        mReadingMenu.setReader(reader);
        mReadingMenu.setMenuView(this);
        mAutoReadMenu.setReader(reader);
        mTtsMenu.setReader(reader);
    }

    /**
     * 隐藏所有菜单区域，恢复到初始状态，菜单的显示和初始化使用
     */
    private void hideAllMenus() {
        // Resets the overlay to the base layout of top bar, item row and add-to-bookshelf button,
        // with every sub-menu and the float panel hidden. applyTheme may hide the bookshelf button
        // again right after this if the book is already on the shelf.
        mFloatView.setVisibility(GONE);
        mSettingMenu.setVisibility(GONE);
        mReadingMenu.setVisibility(GONE);
        mProgressMenu.setVisibility(GONE);
        mAutoReadMenu.setVisibility(GONE);
        mTtsMenu.setVisibility(GONE);
        mLlMenuItems.setVisibility(VISIBLE);
        mLayoutTopBar.setVisibility(VISIBLE);
        mFlAddBookshelf.setVisibility(VISIBLE);
    }

    /**
     * 根据当前状态显示或隐藏菜单
     */
    public void toggle() {
        // Uses this view's own visibility as the menu state, the same test as isShowing.
        if (getVisibility() == VISIBLE) {
            dismiss();
        } else {
            showMenu();
        }
    }

    /**
     * 显示菜单
     */
    public void showMenu() {
        // The order matters. Visibility is reset and the auto-read or speech swap is applied
        // before animateMenuIn, because that method reads visibility to choose which parts to
        // slide. The view becomes visible only after each part has been moved to its start offset,
        // so nothing shows at rest for a frame.
        if (reader == null) {
            Logger2.error(TAG, "show: mReader == null");
            return;
        }

        BookModel2 book = reader.getBook();
        if (book == null) {
            Logger2.error(TAG, "show: book == null");
            return;
        }
        hideStatusBar();

        StatsUtils.reportReaderEvent("click_reader_to_show_menu");

        hideAllMenus();

        applyTheme();

        // If both auto-read and speech are on, both calls run and both menus end up visible.
        if (ReadingConfig.getInstance().isAutoReading()) {
            showAutoReadMenu();
        }

        if (ReadingConfig.getInstance().isSpeaking()) {
            showTtsMenu();
        }

        animateMenuIn();

        setVisibility(VISIBLE);

        if (onShowListener != null) {
            onShowListener.onShown(this);
        }

        // Guides are checked after the view is visible and the listener has run, so the guides
        // appear on a menu that is already on screen.
        checkGuides();

        reader.onMenuShow();


        mTopBar.setTitle(book.getBookName());
        // The more button is set up again on each show. Its handler recolors the float panel from
        // the current theme, because the theme can change while the menu is open.
        mTopBar.showMoreButton((v) -> {
            StatsUtils.reportReaderEvent("click_reader_menu_more");
            refreshFloatMenu();
        });

        Chapter chapter = book.getCurrentChapter();
        // With no current chapter the method returns before the bookmark label, which keeps
        // whatever text the last show left.
        if (chapter == null) {
            Logger2.logError("onShow: currentChapter == null");
            return;
        }


        //书签设置
        if (reader.hasBookmark()) {
            //当前页已添加书签
            mTvBookmark.setText("删除书签");
        } else {
            mTvBookmark.setText("添加书签");
        }
    }

    /**
     * 隐藏状态栏
     */
    private void hideStatusBar() {
        StatusBarUtils.onMenuShow(reader.getActivity());
    }

    /**
     * 菜单进入的动画
     */
    private void animateMenuIn() {
        // For each visible part, the start offset is applied before the animator is built so it
        // does not draw at rest for one frame. A hidden part gets offset 0 so a later show does
        // not inherit a stale value. The top bar enters from -48dp and the bottom area from
        // getBottomMenuHeight, both over 200 ms.
        cancelAnimator(mAnimatorSet);

        List<Animator> animatorList = new ArrayList<>();

        if (isViewVisible(mLayoutTopBar)) {
            float startY = -ScreenUtil.dpToPx(getContext(), 48);
            mLayoutTopBar.setTranslationY(startY);
            ObjectAnimator topAnim = ObjectAnimator.ofFloat(mLayoutTopBar, "TranslationY", startY, 0);
            topAnim.setDuration(200);
            topAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorList.add(topAnim);
        } else {
            mLayoutTopBar.setTranslationY(0);
        }

        //底部控制菜单
        if (isViewVisible(mBottomMenu)) {
            float startY = getBottomMenuHeight();
            mBottomMenu.setTranslationY(startY);
            ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(mBottomMenu, "TranslationY", startY, 0);
            bottomAnim.setDuration(200);
            bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorList.add(bottomAnim);
        } else {
            mBottomMenu.setTranslationY(0);
        }


        if (isViewVisible(mFlAddBookshelf)) {
            // The bookshelf button slides from -130dp to its resting -30dp over 300 ms after a 200
            // ms delay. -30dp is also where addToBookshelf and animateMenuOut start from.
            float startX = -ScreenUtil.dpToPx(getContext(), 130);
            int endX = -ScreenUtil.dpToPx(getContext(), 30);
            mFlAddBookshelf.setTranslationX(startX);
            ObjectAnimator bookLayoutAnim = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX", startX, endX);
            bookLayoutAnim.setDuration(300);
            bookLayoutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            bookLayoutAnim.setStartDelay(200);
            animatorList.add(bookLayoutAnim);
        } else {
            mFlAddBookshelf.setTranslationX(0);
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * 获取底部菜单当前状态的高度
     *
     * @return 底部菜单当前状态的高度
     */
    private int getBottomMenuHeight() {
        // Returns a fixed dp height for the first visible sub-menu, checked in the order setting,
        // reading, progress, auto-read, speech, and 56dp when only the item row shows. The setting
        // menu is 264dp in portrait and 168dp in landscape. Unlike animateMenuOut, which reads
        // getHeight(), this does not depend on layout having run after the visibility change.
        if (isViewVisible(mSettingMenu)) {
            return ScreenUtil.dpToPx(getContext(), ReadingConfig.getInstance().isReaderLandscape() ?
                    168 : 264);
        } else if (isViewVisible(mReadingMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape()
                    ? ScreenUtil.dpToPx(getContext(), 158)
                    : ScreenUtil.dpToPx(getContext(), 160);
        } else if (isViewVisible(mProgressMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape()
                    ? ScreenUtil.dpToPx(getContext(), 158)
                    : ScreenUtil.dpToPx(getContext(), 160);
        } else if (isViewVisible(mAutoReadMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape()
                    ? ScreenUtil.dpToPx(getContext(), 168)
                    : ScreenUtil.dpToPx(getContext(), 200);
        } else if (isViewVisible(mTtsMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape()
                    ? ScreenUtil.dpToPx(getContext(), 168)
                    : ScreenUtil.dpToPx(getContext(), 200);
        } else {
            return ScreenUtil.dpToPx(getContext(), 56);
        }
    }

    /**
     * 菜单出去的动画（菜单即将隐藏时调用）
     *
     * @param runnable 动画结束后延迟执行的回调
     * @return true - 底部菜单有动画， false - 底部菜单无动画
     */
    private boolean animateMenuOut(Runnable runnable) {
        // Only visible parts move. The top bar rises by its laid-out height and the bottom area
        // drops by its own, both over 200 ms. The bookshelf button returns to -130dp over 300 ms
        // after a 200 ms delay. The return value is true only when the bottom area animated.
        cancelAnimator(mAnimatorSet);
        List<Animator> animatorList = new ArrayList<>();
        boolean hasAnim = false;
        if (isViewVisible(mLayoutTopBar)) {
            float endY = mLayoutTopBar.getHeight();
            ObjectAnimator topAnim = ObjectAnimator.ofFloat(mLayoutTopBar, "TranslationY", 0, -endY);
            topAnim.setDuration(200);
            topAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorList.add(topAnim);
        }
        if (isViewVisible(mBottomMenu)) {
            float endY = mBottomMenu.getHeight();
            ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(mBottomMenu, "TranslationY", 0, endY);
            bottomAnim.setDuration(200);
            bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorList.add(bottomAnim);
            hasAnim = true;
        }

        // The runnable delay matches the longest animation: 300 ms when only the 200 ms bars move,
        // and 500 ms (200 ms delay plus 300 ms) when the bookshelf button also slides.
        int delay = 300;
        if (isViewVisible(mFlAddBookshelf)) {
            float startX = -ScreenUtil.dpToPx(getContext(), 30);
            int endX = -ScreenUtil.dpToPx(getContext(), 130);
            ObjectAnimator bookLayoutAnim = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX", startX, endX);
            bookLayoutAnim.setDuration(300);
            bookLayoutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            bookLayoutAnim.setStartDelay(200);
            animatorList.add(bookLayoutAnim);
            delay = 500;
        }

        if (runnable != null) {
            // postDelayed runs the runnable on the UI thread after the delay, separately from the
            // animator set.
            postDelayed(runnable, delay);
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
        return hasAnim;
    }

    /**
     * 取消执行中动画
     *
     * @param anim 动画
     */
    private void cancelAnimator(Animator anim) {
        if (anim != null) {
            anim.cancel();
        }
    }

    /**
     * 菜单是否已显示
     */
    public boolean isShowing() {
        // Visibility is the only record of whether the menu is open. It turns GONE only in
        // onMenuHidden, after the slide-out delay.
        return getVisibility() == VISIBLE;
    }

    /**
     * 浮窗刷新
     */
    private void refreshFloatMenu() {
        // Recolors the float panel and its rows from the current theme each time it opens. The
        // detail, feedback and share rows appear only for an OnlineBook, and the heap-dump row
        // only when MemoryUtil.isDumpDue() is true.
        dismissGuides();
        BookModel2 book = reader.getBook();
        mFloatView.setVisibility(VISIBLE);
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        mLlFloatMenu.setBackground(theme.getFloatMenuBackground());
        ImageUtils.setViewTintColor(mIvFloatUp, theme.getMenuBackgroundColor());
        ImageUtils.setViewTintColor(mIvBookmark, theme.getMenuIconColor());
        ImageUtils.setViewTintColor(mIvBookDetail, theme.getMenuIconColor());
        ImageUtils.setViewTintColor(mIvChapterFeedback, theme.getMenuIconColor());
        ImageUtils.setViewTintColor(mIvBookShare, theme.getMenuIconColor());
        mTvBookDetail.setTextColor(theme.getMenuTextColor());
        mTvBookmark.setTextColor(theme.getMenuTextColor());
        mTvChapterFeedback.setTextColor(theme.getMenuTextColor());
        mTvBookShare.setTextColor(theme.getMenuTextColor());

        if (book instanceof OnlineBook) {
            mLlBookDetail.setVisibility(View.VISIBLE);
            mLlChapterFeedback.setVisibility(View.VISIBLE);
            mLlBookShare.setVisibility(View.VISIBLE);
        } else {
            mLlChapterFeedback.setVisibility(View.GONE);
            mLlBookDetail.setVisibility(View.GONE);
            mLlBookShare.setVisibility(View.GONE);
        }
        mLlHprof.setVisibility(MemoryUtil.isDumpDue()? VISIBLE:GONE);

    }

    /**
     * 设置云同步状态
     *
     * @param state 云同步状态
     */
    public void setTopBarAction(int state, OnClickListener listener) {
        // setSyncState reports whether a sync action was placed in the top bar. With one, the end
        // spacer shows and the notify chip uses its centered background; without one, the spacer
        // is gone and the right-aligned background is used.
        boolean containsSync = mTopBar.setSyncState(state, listener);
        if (containsSync) {
            mEndSpace.setVisibility(VISIBLE);
            mTopNotify.setBackgroundResource(R.drawable.ic_bg_reader_menu_top_notify);
        } else {
            mEndSpace.setVisibility(GONE);
            mTopNotify.setBackgroundResource(R.drawable.ic_bg_reader_menu_top_notify_right);
        }
    }

    /**
     * 设置上方bar的更多中的赚阅入口
     */
    public void setTopBarMoreMenu(OnClickListener listener, HashMap<String, String> paramsMap) {
        mTopBar.setScoreEntrance(listener, paramsMap);
    }


    /**
     * 设置上方bar的listener
     */
    public void setTopBarListener(OnClickListener listener) {
        mTopBar.showDownloadButton(listener);
    }

    /**
     * 隐藏菜单
     *
     * @return 之前是否有子菜单或浮窗可见
     */
    public boolean dismiss() {
        // Always animated; callers that need an immediate hide use dismissMenu(false).
        return dismissMenu(true);
    }

    public boolean dismissMenu(boolean anim) {
        // Restoring the status bar, hiding the guides and hiding the score chip all happen before
        // the visibility check, so they run even when the menu is already hidden. In that case the
        // method returns false.
        hideStatusBarForDismiss();
        dismissGuides();
        mTopNotify.setVisibility(View.GONE);
        if (getVisibility() == GONE) {
            return false;
        }

        // Computed before the float panel is hidden. With the float panel open the result is true;
        // with only the item row showing it is false. The auto-read and speech menus are not
        // counted.
        boolean hasSubmenu = isViewVisible(mFloatView)
                || isViewVisible(mProgressMenu)
                || isViewVisible(mSettingMenu)
                || isViewVisible(mReadingMenu);

        mFloatView.setVisibility(GONE);

        // Without animation the menu hides at once. With animation, animateMenuOut posts
        // onMenuHidden for after its delay.
        if (!anim) {
            onMenuHidden();
        } else {
            boolean hasAnim = animateMenuOut(this::onMenuHidden);
            if (!hasAnim) {
                onMenuHidden();
            }
        }

        return hasSubmenu;
    }

    /**
     * 恢复状态栏
     */
    private void hideStatusBarForDismiss() {
        StatusBarUtils.onMenuDismiss(reader.getActivity());
    }

    /**
     * 恢复界面
     */
    private void onMenuHidden() {
        // Hides the view first, then re-applies the setting menu's padding, then notifies the
        // listener and the presenter in that order.
        setVisibility(GONE);
        mSettingMenu.applyPadding();
        if (onDismissListener != null) {
            onDismissListener.onDismissed(this);
        }
        if (reader != null) {
            reader.onMenuDismiss();
        }
    }

    /**
     * @return view是否可见
     */
    private boolean isViewVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }

    /**
     * Colors the top bar, the item row and each icon and label from the current theme. The night
     * item takes its text and icon from the theme's mode. The system bars follow: the status bar
     * takes the top bar color, and the navigation bar takes the menu background, with icons
     * flagged by whether the theme is a DayTheme. Needs a presenter, since reader.getBook() is
     * called directly.
     */
    public void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();

        mLayoutTopBar.setBackgroundColor(theme.getTopBarBackgroundColor());

        mLlMenuItems.setBackgroundColor(theme.getMenuBackgroundColor());

        mTopBar.applyTheme();

        mTvCatalog.setTextColor(theme.getMenuTextColor());
        ImageUtils.setViewTintColor(mIvCatalog, theme.getMenuIconColor());

        mTvProgress.setTextColor(theme.getMenuTextColor());
        ImageUtils.setViewTintColor(mIvProgress, theme.getMenuIconColor());

        mTvReader.setTextColor(theme.getMenuTextColor());
        ImageUtils.setViewTintColor(mIvReader, theme.getMenuIconColor());

        mTvSetting.setTextColor(theme.getMenuTextColor());
        ImageUtils.setViewTintColor(mIvSetting, theme.getMenuIconColor());

        //阅读器的模式变更
        mTvNight.setTextColor(theme.getMenuTextColor());
        mTvNight.setText(theme.getModeDescription());
        mIvNight.setBackground(theme.getModeIconDrawable());
        ImageUtils.setViewTintColor(mIvNight, theme.getMenuIconColor());

        BookModel2 book = reader.getBook();
        if (book != null) {
            // A book already on the shelf loses the add button. Otherwise the button gets the
            // theme's background.
            if (!book.isInBookshelf()) {
                mTvAddBookshelf.setBackground(theme.getAddToShelfBackground());
            } else {
                mFlAddBookshelf.setVisibility(GONE);
            }
        }

        // The setting and speech menus are re-themed, while the other three only re-apply padding.
        mSettingMenu.applyTheme();
        mReadingMenu.applyPadding();
        mAutoReadMenu.applyPadding();
        mProgressMenu.applyPadding();
        mTtsMenu.applyTheme();

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            StatusBarUtils.setStatusBarColor(activity, theme.getTopBarBackgroundColor());
            StatusBarUtils.setStatusBarDarkFont(activity, theme.isStatusBarDarkFont());

            // 设置虚拟按键背景颜色
            Window window = activity.getWindow();
            int color = theme.getMenuBackgroundColor();
            // The decor view background is set to the same color as the navigation bar, so the
            // area around the system bars matches the menu.
            window.getDecorView().setBackgroundColor(color);
            NavigationBarUtil.setNavBarColor(window, color);
            NavigationBarUtil.setNavBarIconColor(window, theme instanceof DayTheme);
        }
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }


    /**
     * One handler serves every bound tap and dispatches on the view id. The setting, progress,
     * reading, night and catalog items only close the float panel when it is open; the other
     * branches ignore that state.
     */
    @OnClick({R.id.ll_book_share, R.id.ll_setting, R.id.ll_progress,
            R.id.ll_reader, R.id.ll_night, R.id.ll_catalog, R.id.ll_book_detail,
            R.id.ll_chapter_feedback,
            R.id.ll_book_mark, R.id.iv_theme_guide_close, R.id.iv_gift_guide_close, R.id.fl_add_bookshelf, R.id.ll_hprof})
    public void onViewClicked(View view) {
        Logger2.debug(TAG, "onViewClicked()");
        int viewId = view.getId();
        if (viewId == R.id.ll_setting) {
            StatsUtils.reportReaderEvent("click_menu_setting_in_reader");
            showSettingMenu();

        } else if (viewId == R.id.ll_progress) {
            StatsUtils.reportReaderEvent("click_menu_progress_in_reader");
            showProgressMenu();

        } else if (viewId == R.id.ll_reader) {
            StatsUtils.reportReaderEvent("click_menu_reading_in_reader");
            showReadingMenu();

        } else if (viewId == R.id.ll_night) {
            toggleNightMode();

        } else if (viewId == R.id.ll_catalog) {
            StatsUtils.reportReaderEvent("click_menu_catalog_in_reader");
            if (mFloatView.getVisibility() == VISIBLE) {
                mFloatView.setVisibility(GONE);
            } else {
                openCatalog(false);
            }

        } else if (viewId == R.id.ll_book_mark) {
            toggleBookmark();
        } else if (viewId == R.id.ll_chapter_feedback) {
            StatsUtils.reportReaderEvent("click_chapter_feedback");
            openChapterFeedback();

        } else if (viewId == R.id.ll_book_detail) {
            StatsUtils.reportReaderEvent("click_to_book_detail_reader");
            openBookDetail();
        } else if (viewId == R.id.fl_add_bookshelf) {
            // The add button sits outside the float panel, so this branch runs even while the
            // panel is open.
            addToBookshelf();
        } else if (viewId == R.id.iv_gift_guide_close) {
            mTopGuide.setVisibility(View.GONE);
            PreferenceUtil.putBoolean(KEY_GIFT_GUIDE_600, true);
        } else if (viewId == R.id.iv_theme_guide_close) {
            mThemeGuide.setVisibility(View.GONE);
            PreferenceUtil.putBoolean(KEY_THEME_GUIDE_600, true);
            // Closing the theme guide immediately offers the gift guide, which showTopGuide
            // blocked while the theme guide was visible.
            showTopGuide();
        } else if (viewId == R.id.ll_hprof) {
            // Closes the float panel before dumping the heap.
            mFloatView.setVisibility(GONE);
            MemoryUtil.dumpHprof(getContext());
        }else if (viewId == R.id.ll_book_share) {
            shareBook();

        }
    }

    /**
     * The dialog opens for any book. Only a ChargeableBook produces a share. That path logs the
     * share, fills the title, text, cover and a link built from the book id, then closes the
     * dialog. For any other book a failure toast appears and the dialog stays open.
     */
    private void shareBook() {
        StatsUtils.reportEventOnPage("click_share_book_button", "reader");
        ShareDialog dialog = new ShareDialog(reader.getActivity());
        dialog.setListener(new SharePlatformCallback() {
            @Override
            public void onPlatformSelected(SharePlatform item) {
                BookModel2 book = reader.getBook();
                if (book instanceof ChargeableBook) {
                    // 分享埋点
                    Map<String, String> map = new HashMap<>();
                    map.put("source", "reader");
                    map.put("platform", item.name());
                    StatsUtils.onEvent("share_book", "reader", map);

                    ChargeableBook book1 = (ChargeableBook) book;
                    ShareInfo shareInfo = new ShareInfo(item);
                    shareInfo.setTitle(AppHelper.getFormattedString(R.string.share_book_title, book1.getBookName()));
                    shareInfo.setText(book1.getDescription());
                    shareInfo.setImgUrl(book1.getCoverUrl());
                    shareInfo.setTitleUrl(ShareManager.getInstance().buildShareUrl(book1.getBookId(), "reader_menu"));
                    ShareManager.getInstance().share(shareInfo);
                    dialog.dismiss();
                } else {
                    ToastUtil.showShortToast(R.string.share_fail);
                }
            }
        });
        dialog.show();
    }

    /**
     * Closes the float panel first, then takes the chapter from the page manager rather than from
     * the book. It returns silently when either the book or the chapter is missing.
     */
    private void openChapterFeedback() {
        mFloatView.setVisibility(GONE);
        BookModel2 book = reader.getBook();
        Chapter chapter = reader.getPageManager().getCurrentChapter();
        if (book == null || chapter == null) return;
        ChapterFeedbackActivity.start(getContext(), book.getBookId(), book.getBookName(), chapter.getChapterId());
    }

    /**
     * Follows the same two-stage swap as showSettingMenu. showProgress runs after the menu becomes
     * visible and before the slide-in, so the menu enters already refreshed.
     */
    private void showProgressMenu() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }

        animateMenuOut(() -> {
            dismissGuides();
            mLlMenuItems.setVisibility(GONE);
            mLayoutTopBar.setVisibility(GONE);
            mProgressMenu.setVisibility(VISIBLE);
            mProgressMenu.showProgress();
            animateMenuIn();
        });
    }

    /**
     * Follows the same two-stage swap as showSettingMenu, this time for the reading menu.
     */
    private void showReadingMenu() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }

        animateMenuOut(() -> {
            dismissGuides();
            mLlMenuItems.setVisibility(GONE);
            mLayoutTopBar.setVisibility(GONE);
            mReadingMenu.setVisibility(VISIBLE);
            animateMenuIn();
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Expects the Boolean tag set in initView or below; a missing tag would fail on unboxing.
        boolean settingMenuWideMode = (Boolean) mSettingMenu.getTag();
        // When the reader's landscape flag no longer matches the tag, the old setting menu is
        // removed from the bottom container. A new one is built from the context, tagged with the
        // new flag and appended as the last child. Later calls then use the new instance through
        // the field.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            if (!settingMenuWideMode) {
                mBottomMenu.removeView(mSettingMenu);
                mSettingMenu = null;
                mSettingMenu = new SettingMenu(getContext());
                mSettingMenu.setTag(true);
                mBottomMenu.addView(mSettingMenu);
            }
        } else {
            if (settingMenuWideMode) {
                mBottomMenu.removeView(mSettingMenu);
                mSettingMenu = null;
                mSettingMenu = new SettingMenu(getContext());
                mSettingMenu.setTag(false);
                mBottomMenu.addView(mSettingMenu);
            }
        }
    }

    public void updateProgressMenu() {
        // Refreshes the progress menu whether or not it is visible.
        if (mProgressMenu != null) {
            mProgressMenu.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any slide still running once the view leaves the window.
        cancelAnimator(mAnimatorSet);
    }

    /**
     * Called from onMenuHidden after the view is already GONE and before the presenter's
     * onMenuDismiss.
     */
    public interface OnDismissListener {
        void onDismissed(MenuView menuView);
    }

    /**
     * Called from showMenu after the view becomes visible, before the guides and title are set.
     */
    public interface OnShowListener {
        void onShown(MenuView menuView);
    }
}
