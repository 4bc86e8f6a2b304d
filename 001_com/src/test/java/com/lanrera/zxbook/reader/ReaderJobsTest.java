/*
 * Tests reading book 101 from the backend. A host activity starts reader intents, which are taken
 * from its shadow and built into ReaderActivity instances. open() waits until a page is laid out
 * and stores the activity and its ReaderView in fields the tests use for turns and touches. The
 * class's own until() idles the main looper between polls and fails after about 10 seconds, and
 * io() runs storage and user calls on a new thread and waits for the result. The tests cover the
 * saved reading record across a reopen, bookmarks made three ways, the ending page and long-press
 * selection on the cover.
 */
package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.CtaManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** Reading an online book from the backend: open at a chapter, turn pages, reopen there, bookmark. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * The host activity whose started intents are captured through its shadow.
     */
    private android.app.Activity app;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        app = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CtaManager.getInstance().grantPermission();
    }

    /** Opens book 101 at the chapter the way the detail page does; returns the reader when it shows that chapter. */
    private ReaderPresenter open(long chapterId) throws Exception {
        // Chapter ids embed the book id, so integer division gives it: 101002 / 1000 = 101.
        ReaderActivity.startReaderAtChapter(app, chapterId / 1000, chapterId, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        ReaderPresenter reader = ReflectionHelpers.getField(activity, "bookReader");
        // The position is known before the page is laid out; wait for the page itself.
        until(() -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null
                && ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
        // Confirms that the reader opened at the requested chapter.
        assertEquals(chapterId, reader.getBookInfo().getCurrentPosition().chapterId);
        view = activity.findViewById(R.id.readerView);
        return reader;
    }

    private ReaderView view;
    private ReaderActivity activity;

    /**
     * Creates a new single-thread executor on each call and blocks on get(); an exception thrown
     * by the call surfaces wrapped in an ExecutionException.
     */
    private static <T> T io(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Up to 200 polls with a 50 ms sleep each, about 10 s in all; the last call decides, so a
     * condition met in the final round still passes.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void turnsPagesSavesAndReopensAtPosition() throws Exception {
        ReaderPresenter first = open(101002);
        long uid = io(() -> UserManager.getInstance().getCurrentUserId());
        // Turning forward over the chapter's pages reaches the next chapter, and that is saved.
        until(() -> {
            // Each poll turns one page forward while still in 101002, then reads the saved record
            // through io; turning stops once the position leaves 101002, and the loop ends when
            // the stored record shows 101003.
            if (first.getBookInfo().getCurrentPosition().chapterId == 101002) view.setTurnForward(true);
            ReadingRecord r = io(() -> ReadingRecordManager.getInstance().getRecordFromDb(uid, 101, ""));
            return r != null && r.chapterId == 101003;
        });
        // Reopening with startReader and no chapter must resume from the saved record, so the
        // position is expected at 101003.
        ReaderActivity.startReader(app, 101, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReaderPresenter reader = ReflectionHelpers.getField(
                Robolectric.buildActivity(ReaderActivity.class, intent).setup().get(), "bookReader");
        until(() -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null);
        assertEquals(101003, reader.getBookInfo().getCurrentPosition().chapterId);
    }

    @Test
    public void menuBookmarkIsStoredAtThePage() throws Exception {
        ReaderPresenter reader = open(101001);
        long uid = io(() -> UserManager.getInstance().getCurrentUserId());
        reader.addBookmark();
        // The bookmark is saved asynchronously, so storage is polled before its chapter is
        // checked.
        until(() -> !io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
        assertEquals(101001, io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).get(0).chapterId);
    }

    @Test
    public void bookmarkOnAChaptersLastPageIsFoundAndDeleted() throws Exception {
        ReaderPresenter reader = open(101003);
        long uid = io(() -> UserManager.getInstance().getCurrentUserId());
        // Bookmarks of book 101 persist between tests in this class, so they are removed first and
        // the removal is awaited.
        BookmarkManager.getInstance().removeBookmarks(uid, 101, "");  // those of the other tests
        until(() -> io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
        // Turning back from 101003's first page enters 101002 at a position flagged as the
        // chapter's last page.
        view.setTurnForward(false);  // back into 101002 at its last-page position
        until(() -> reader.getBookInfo().getCurrentPosition().isChapterLastPage());
        reader.addBookmark();
        until(reader::hasBookmark);
        until(() -> !io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
        ReaderPresenter again = open(101002);  // its last page, reached by turning from the chapter's start
        while (!again.getBookInfo().getChapterById(101002).isLastPage(again.getBookInfo().getCurrentPosition())) view.setTurnForward(true);
        // The position reached by turning forward is not flagged as chapter-last-page, unlike the
        // one the bookmark was saved at.
        assertFalse(again.getBookInfo().getCurrentPosition().isChapterLastPage());
        // Even so, hasBookmark must find the bookmark on that page, and deleting it must empty the
        // stored list.
        until(again::hasBookmark);
        again.deleteBookmark();
        until(() -> io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
    }

    @Test
    public void aForwardTouchOnTheBooksLastPageOpensTheEndingPage() throws Exception {
        ReaderPresenter reader = open(101003);
        while (!reader.getBookInfo().getChapterById(101003).isLastPage(reader.getBookInfo().getCurrentPosition())) view.setTurnForward(true);
        android.view.View container = activity.findViewById(R.id.readerContainerLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // Sends ACTION_DOWN (0), then ACTION_UP (1) 50 ms later, at 90% width and 70% height: a
        // tap on the right side, which on the book's last page must open the ending page.
        for (int action = 0; action <= 1; action++) {
            container.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * action, action, container.getWidth() * 0.9f, container.getHeight() * 0.7f, 0));
        }
        // Advancing the clock one second lets tap handling and any delayed work finish before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent ending = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lanrera.zxbook.reader.page.ReadRecommendActivity.class.getName(), ending.getComponent().getClassName());
        // The ending page receives the book id in the "bookId" extra.
        assertEquals(101, ending.getLongExtra("bookId", 0));
    }

    @Test
    public void pullDownBookmarksThePageAndTheCatalogOpensIt() throws Exception {
        ReaderPresenter reader = open(101002);
        long uid = io(() -> UserManager.getInstance().getCurrentUserId());
        android.view.View container = activity.findViewById(R.id.readerContainerLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // Generates a drag at x=200 from y=300 to y=800 in steps of 100. The first event is
        // ACTION_DOWN (0), y=400 to 700 are ACTION_MOVE (2), and y=800 is sent as ACTION_UP (1);
        // an event time of t + y puts each step 100 ms after the last.
        for (int y = 300, action = 0; y <= 800; y += 100, action = 2) {
            container.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, y < 800 ? action : 1, 200, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        until(() -> !io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
        // The reader is still in 101002 here, so hasBookmark refers to the page that was pulled
        // down.
        assertTrue(reader.hasBookmark());  // the page's bookmark mark

        // Moves to 101003, so that opening the bookmark later must bring the reader back to
        // 101002.
        until(() -> {
            if (reader.getBookInfo().getCurrentPosition().chapterId == 101002) view.setTurnForward(true);
            return reader.getBookInfo().getCurrentPosition().chapterId == 101003;
        });
        // A tap at mid-width and 70% height comes before the click on ll_catalog, which must then
        // start the catalog activity that ReaderNotesTest.start picks up.
        view.onTap(new android.graphics.PointF(view.getWidth() / 2f, view.getHeight() * 0.7f), false);
        activity.findViewById(R.id.ll_catalog).performClick();
        // ReaderNotesTest.start builds the activity that the given activity started.
        android.app.Activity catalog = ReaderNotesTest.start(activity);
        // Touching tab 1 must move the pager to item 1 without closing the catalog.
        com.lanrera.zxbook.CoreTests.touch(((com.ogaclejapan.smarttablayout.SmartTabLayout) catalog.findViewById(R.id.smart_tab_layout)).getTabAt(1));
        assertEquals(1, ((android.support.v4.view.ViewPager) catalog.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(catalog.isFinishing());
        // The RecyclerView is searched for with ReaderNotesTest.find inside the view of the
        // adapter's page 0 fragment.
        android.support.v7.widget.RecyclerView list = ReaderNotesTest.find(((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter)
                ((android.support.v4.view.ViewPager) catalog.findViewById(R.id.view_pager)).getAdapter()).getPage(0).getView(), android.support.v7.widget.RecyclerView.class);
        // One row is awaited; clicking it starts a new reader, taken from the catalog's started
        // intent.
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ReaderPresenter again = ReflectionHelpers.getField(ReaderNotesTest.start(catalog), "bookReader");
        until(() -> again.getBookInfo() != null && again.getBookInfo().getCurrentPosition() != null);
        // The reader opened from the entry lands on 101002, where the pull-down bookmark was made,
        // not on 101003, where the reader was left.
        assertEquals(101002, again.getBookInfo().getCurrentPosition().chapterId);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // text measured as drawn
    public void aLongPressOnTheCoverSelectsItsTitleWhereItIsDrawn() throws Exception {
        ReaderPresenter reader = open(101001);
        // Turning back from chapter 101001's start reaches the cover, whose chapter id is 0.
        view.setTurnForward(false);  // back to the book's cover
        until(() -> reader.getBookInfo().getCurrentPosition().chapterId == 0);
        // The view is drawn into an off-screen canvas before the long press and again after it,
        // with NATIVE graphics, so text is measured as it is drawn.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(screen);
        view.onLongPress(new android.graphics.PointF(view.getWidth() / 2f, view.getHeight() / 2f));
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(screen);
        // The selection's rectangles come from the page state; the first and the last are compared
        // below.
        java.util.List<android.graphics.Rect> rects = reader.getPageState().getBookmarkRects();
        assertFalse(rects.isEmpty());
        // the title's first line, drawn from distance_348 down, the author line below it
        android.graphics.Rect title = rects.get(0);
        // The first rect must start at or below distance_348 and end at or above the last rect's
        // top, so the title line sits above the author line.
        assertTrue(title.toString(), title.top >= com.lanrera.zxbook.utils.ResourceUtil.getDimensionPixelSize(R.dimen.distance_348)
                && title.bottom <= rects.get(rects.size() - 1).top);
    }
}
