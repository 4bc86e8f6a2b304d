/*
 * Robolectric tests that drive ReaderActivity through its menus and check the effects on
 * pagination, theme, brightness, auto-reading, page animation and fonts, and on the stored
 * preferences. Each test starts from a TXT book that open() writes into the host activity's files
 * dir. The reader is built from the intent the host recorded, and start() keeps its controller in
 * the static last so the @After close() can tear it down. Tests that reopen the reader must
 * reassign activity, controller and reader together. State is read by reflection: the activity's
 * bookReader presenter, its currentPage, and the SharedPreferences held by ReadingConfig. until
 * waits on asynchronous layout and loading, and the main looper is idled for posted work.
 */
package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;
import static com.lanrera.zxbook.CoreTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.animation.SlidePageTurn;
import com.lanrera.zxbook.reader.config.PageAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.CtaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** The reader's menus change how a local TXT book is laid out and shown, and what is stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenusTest {
    /**
     * Plain host activity: its files dir holds the book, and the reader is started from it.
     */
    private Activity app;
    private File file;
    /**
     * Controller of the reader under test; close() pauses, stops and destroys it after each test,
     * so any test that opens a new reader must replace it.
     */
    private org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    private ReaderActivity activity;
    /**
     * Presenter taken from the activity's private bookReader field; book model, positions and page
     * counts are all read through it.
     */
    private ReaderPresenter reader;

    @Before
    public void open() throws Exception {
        Backend.shared();
        // Statics outlive a test: ButterKnife's click guard and the config's listeners.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // The host is set up fully so that it can start activities and provide a files dir.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        CtaManager.getInstance().grantPermission();
        // A title line, then a repeated line until the text is at least 3000 characters, so the
        // first chapter spans enough pages for two forward turns and for font changes to alter its
        // page count.
        StringBuilder text = new StringBuilder("第1章 开篇\n");
        while (text.length() < 3000) text.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。寒来暑往，秋收冬藏。闰余成岁，律吕调阳。云腾致雨，露结为霜。\n");
        file = new File(app.getFilesDir(), "menus.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The short second chapter is appended before the whole text is written as UTF-8.
            out.write(text.append("第2章 短章\n金生丽水，玉出昆冈。剑号巨阙，珠称夜光。果珍李柰，菜重芥姜。海咸河淡，鳞潜羽翔。\n").toString().getBytes("UTF-8"));
        }
        // Under Robolectric this only records an intent on app; start(app) builds the reader from
        // it.
        ReaderActivity.startReaderByPath(app, file.getPath(), 6);
        activity = (ReaderActivity) start(app);
        // The controller must be captured right after start, because the next start call
        // overwrites last.
        controller = last;
        reader = ReflectionHelpers.getField(activity, "bookReader");
        // Layout is asynchronous: once currentPage reports a position, the first page exists and
        // positions and page counts can be read.
        until("page laid out", () -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
    }

    @org.junit.After
    public void close() {
        // Pause, stop and destroy run in lifecycle order. Tests that close early and reopen have
        // reassigned controller, so this tears down the newest reader.
        controller.pause().stop().destroy();
    }

    /**
     * Set by each start call, so it always holds the most recently built activity's controller.
     */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> last;

    /**
     * Pops the next intent recorded on from, builds the activity class it names with that intent,
     * and runs setup (create, start, resume, visible). If nothing was started, the intent is null
     * and this throws.
     */
    private static Activity start(Activity from) throws Exception {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return last.get();
    }

    /**
     * Reading the prefs themselves checks what was persisted, not only what ReadingConfig holds in
     * memory.
     */
    private static android.content.SharedPreferences prefs() {
        return ReflectionHelpers.getField(ReadingConfig.getInstance(), "prefs");
    }

    private int pages() {
        BookModel2 book = reader.getBookInfo();
        // Returns 0 while the book or its current chapter is still null, so until conditions can
        // poll this before layout finishes.
        return book == null || book.getCurrentChapter() == null ? 0 : book.getCurrentChapter().getPages().size();
    }

    /**
     * Depth-first search for TextViews whose text equals text; each match climbs to its first
     * clickable ancestor and clicks it. The search continues after a match, so every matching view
     * is clicked.
     */
    private static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            while (!root.isClickable()) root = (View) root.getParent();
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void catalogOpensTheChapterAtItsFirstPage() throws Exception {
        ReaderView view = activity.findViewById(R.id.readerView);
        // Two forward turns move to the third page of the first chapter.
        view.setTurnForward(true);
        view.setTurnForward(true);
        ReadPosition third = reader.getBookInfo().getCurrentPosition();
        // A nonzero paragraph means the saved position is not at the chapter start, so a page
        // index of 0 after reopening shows the chapter was opened at its beginning rather than at
        // the last position read.
        assertTrue(third.paragraphIndex > 0);
        close();
        // What the catalog does for a local book: the reader opens at the chosen chapter.
        ReaderActivity.startLocalReaderAtChapter(app, file.getPath(), third.chapterId, 7);
        // The reopened reader replaces activity, controller and reader, so the later close() tears
        // down this instance.
        activity = (ReaderActivity) start(app);
        controller = last;
        reader = ReflectionHelpers.getField(activity, "bookReader");
        until("page laid out", () -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
        // The page index of the current position within the chapter must be 0, the chapter's first
        // page.
        assertEquals(0, reader.getBookInfo().getCurrentChapter().getPageIndex(reader.getBookInfo().getCurrentPosition()));
        assertEquals(third.chapterId, reader.getBookInfo().getCurrentPosition().chapterId);
    }

    @Test
    public void fontSizeAndLineSpacingRepaginate() throws Exception {
        // The page count and font size index are captured before any change, as the baselines for
        // both waits and for the stored-index check.
        int before = pages(), index = ReadingConfig.getInstance().getFontSizeIndex();
        // A larger font fits less text per page, so the chapter needs more pages; repagination is
        // asynchronous, hence the wait.
        activity.findViewById(R.id.iv_font_size_increase).performClick();
        until("more pages", () -> pages() > before);
        int larger = pages();
        // Tighter line spacing fits more lines per page, so the count must drop below the enlarged
        // count.
        activity.findViewById(R.id.fl_line_space_decrease).performClick();
        until("fewer pages", () -> pages() < larger);
        // The stored index is exactly one step above the start, so the line-spacing change did not
        // touch it.
        assertEquals(index + 1, prefs().getInt("font_size_index", -1));
    }

    @Test
    public void fontSizeBarReleasedOnAStageMarkKeepsThatSize() throws Exception {
        ((com.lanrera.zxbook.reader.menu.MenuView) activity.findViewById(R.id.menuView)).showMenu();
        // A second of looper time lets the menu's posted work finish before its buttons are
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ll_setting).performClick();
        SeekBar bar = activity.findViewById(R.id.sb_font);
        // The font bar is only touched once the setting panel actually shows it.
        until("setting menu", bar::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a finger lifted at the middle of the bar: 50, the mark of size 4
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same centre point with no move between them: a tap at half the bar's
        // width.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertEquals(50, bar.getProgress());
        until("size saved", () -> prefs().getInt("font_size_index", -1) == 4);
    }

    @Test
    public void themeAndBrightnessApply() throws Exception {
        // The day theme's text colour is the baseline; it falls back to 0 when no book is loaded.
        int day = reader.getBookInfo() == null ? 0 : ReadingConfig.getInstance().getThemeStyle().getBaseTextColor();
        activity.findViewById(R.id.rb_theme_dark).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The theme is stored by its name.
        assertEquals("DARK", prefs().getString("theme", ""));
        assertNotEquals(day, ReadingConfig.getInstance().getThemeStyle().getBaseTextColor());

        // The follow-system switch is clicked only while it is on, so the test turns it off
        // instead of turning it back on.
        if (ReadingConfig.getInstance().isBrightnessFollowSystem()) {
            activity.findViewById(R.id.ll_brightness_follow_system).performClick();
        }
        ((SeekBar) activity.findViewById(R.id.sb_brightness)).setProgress(30);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void autoReadTurnsPages() throws Exception {
        // A copy is taken, so the later comparison is not against an object the reader may change
        // in place.
        ReadPosition first = new ReadPosition(reader.getBookInfo().getCurrentPosition());
        activity.findViewById(R.id.fl_auto_page).performClick();
        assertTrue(ReadingConfig.getInstance().isAutoReading());
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // At most 60 rounds, each giving one second of looper time, one drawn frame and 20 ms of
        // real time, ending as soon as the position moves.
        for (int i = 0; i < 60 && first.equals(reader.getBookInfo().getCurrentPosition()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(screen);  // the frames the screen shows drive the scroll
            Thread.sleep(20);
        }
        assertNotEquals(first, reader.getBookInfo().getCurrentPosition());
        // Leaving the reader must switch auto-reading off in the config.
        activity.onBackPressed();
        assertFalse(ReadingConfig.getInstance().isAutoReading());
    }

    @Test
    public void autoReadGoesOnWhenTheNextChapterLoadsAfterItsPageIsSet() throws Exception {
        // The reader opened in setUp is closed before this test opens book 101.
        close();
        // An online book at a chapter's last page: the next page is the next chapter's start, set before that chapter has loaded.
        ReaderActivity.startReaderWithPosition(app, 101, null, ReadPosition.chapterLastPage(101001), 0);
        activity = (ReaderActivity) start(app);
        controller = last;
        reader = ReflectionHelpers.getField(activity, "bookReader");
        // Chapter 101002 must finish loading, so auto-reading starts after the next chapter's page
        // was set and that chapter loaded.
        until("next chapter loaded", () -> reader.getBookInfo() != null && reader.getBookInfo().getChapterById(101002).isLoaded());
        activity.findViewById(R.id.fl_auto_page).performClick();
        // Two seconds of looper time give auto-reading room to scroll or to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ReadingConfig.getInstance().isAutoReading());  // scrolling the page, not stopped and turned at once
        // Still in chapter 101001: the current page is being scrolled, not replaced by the next
        // chapter.
        assertEquals(101001, reader.getBookInfo().getCurrentPosition().chapterId);
        activity.onBackPressed();
        assertFalse(ReadingConfig.getInstance().isAutoReading());
    }

    @Test
    public void moreSettingsSetPageAnimation() throws Exception {
        // More settings starts a separate activity, built here from the reader's recorded intent.
        activity.findViewById(R.id.tv_more_setting).performClick();
        Activity settings = start(activity);
        // The page-animation entry is found by its label and clicked; it starts the detail
        // activity built next.
        tap(settings.getWindow().getDecorView(), settings.getString(R.string.reader_click_page_animation));
        Activity detail = start(settings);
        tap(detail.getWindow().getDecorView(), detail.getString(R.string.reader_animation_up_down));
        // The config reflects the choice as soon as the tap returns.
        assertEquals(PageAnimation.UPDOWN, ReadingConfig.getInstance().getAnimation());
        View view = activity.findViewById(R.id.readerView);
        // A frame is drawn on an offscreen bitmap before the view's private animation field is
        // read.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // The up-down choice must leave a SlidePageTurn as the view's animation.
        assertTrue(ReflectionHelpers.getField(view, "animation") instanceof SlidePageTurn);
    }

    @Test
    public void upDownFlingOntoAChapterStillLoadingShowsTheEmptyPageTip() throws Exception {
        close();
        // Three short chapters of 20 lines each.
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            text.append("第").append(i).append("章 短章\n");
            for (int line = 0; line < 20; line++) text.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\n");
        }
        file = new File(app.getFilesDir(), "chapters.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // The loader runs on its own thread and its result is awaited; index 1 gives the second
        // chapter's id.
        long second = java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> com.lanrera.zxbook.reader.parse.LocalChapterLoader.loadChapters(file.getPath())).get().get(1).getChapterId();
        // Set before opening, so the reader starts with the up-down animation.
        ReadingConfig.getInstance().setAnimation(PageAnimation.UPDOWN);
        // The neighbour chapters load on the computation scheduler: held, the chapter before stays loading.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> new io.reactivex.schedulers.TestScheduler());
        // The finally block resets RxJava plugins, so the held computation scheduler does not leak
        // into later tests.
        try {
            // Opening at the second chapter leaves a previous chapter, which the held scheduler
            // keeps loading.
            ReaderActivity.startLocalReaderAtChapter(app, file.getPath(), second, 7);
            activity = (ReaderActivity) start(app);
            controller = last;
            reader = ReflectionHelpers.getField(activity, "bookReader");
            until("page laid out", () -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
            View view = activity.findViewById(R.id.readerView);
            long t = android.os.SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            // Fractions of the view height: the finger moves from 0.3 to 0.7, downward by 40
            // percent, in events at t, t+20, t+40 and t+60 ms.
            float[] ys = {0.3f, 0.4f, 0.55f, 0.7f};
            for (int i = 0; i < ys.length; i++) {  // a quick swipe down, toward the previous page
                // The first event is a down, the last an up, and the rest are moves.
                int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, action, x, ys[i] * view.getHeight(), 0));
            }
            // Idling runs the posted work that shows the toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.reader_empty_page_tips), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    @Test
    public void fontChosenFromTheListApplies() throws Exception {
        // Both permissions are granted on the application before the permission grant below.
        shadowOf(app.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        CtaManager.getInstance().grantPermission();  // with the permissions, the server's settings are fetched
        // Waits until the stored font list refers to the backend's url, so the list comes from the
        // fetched settings.
        until("settings", () -> com.lanrera.zxbook.base.config.Config.FONT_LIST.getValue().contains(Backend.shared().url));
        ((com.lanrera.zxbook.reader.menu.MenuView) activity.findViewById(R.id.menuView)).showMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ll_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes one click a frame
        // The font entry of the setting panel opens the list of fonts.
        activity.findViewById(R.id.ll_font_system).performClick();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
        until("font list", list::isShown);
        // The first font in the stored list is what choosing row 1 is expected to apply.
        com.lanrera.zxbook.base.config.FontList.Font listed = com.lanrera.zxbook.base.config.Config.FONT_LIST
                .getObjectValue(com.lanrera.zxbook.base.config.FontList.class).fonts.get(0);
        // The list shows two rows; the one at index 1 is used below.
        until("fonts listed", () -> list.getChildCount() == 2);
        int before = pages();
        TextView use = list.getChildAt(1).findViewById(R.id.button);
        use.performClick();  // download the font from the server
        // The button reads as the normal-font label once the download is done; only then can the
        // font be applied.
        until("ready to use", () -> activity.getString(R.string.reader_font_normal).equals(use.getText().toString()));
        // The second click applies the downloaded font.
        use.performClick();
        // The chosen font is stored by its md5, and its name is shown on the setting panel.
        assertEquals(listed.md5, prefs().getString("font", ""));
        assertEquals(listed.name, ((TextView) activity.findViewById(R.id.tv_font_system)).getText().toString());
        // A different typeface lays out the chapter again, so the page count changes.
        until("laid out again in the font", () -> pages() != before);
    }

    @Test
    public void nightModeToggleReturnsToTheLastDayTheme() throws Exception {
        // A non-default day theme is chosen first, so the return to it is distinguishable.
        activity.findViewById(R.id.rb_theme_yellow).performClick();
        ((com.lanrera.zxbook.reader.menu.MenuView) activity.findViewById(R.id.menuView)).showMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The night entry of the shown menu switches the theme to NIGHT.
        activity.findViewById(R.id.ll_night).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("NIGHT", prefs().getString("theme", ""));
        // The second click must restore the day theme chosen before, YELLOW, and store it.
        activity.findViewById(R.id.ll_night).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("YELLOW", prefs().getString("theme", ""));
    }
}
