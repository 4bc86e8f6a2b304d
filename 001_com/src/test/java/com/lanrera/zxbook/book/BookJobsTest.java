/*
 * Runs the book screens against the shared test backend: the shelf, home tabs, search, detail,
 * list page, catalog, history and download. Each screen is started the way the app starts it, and
 * the tests wait for text or views to appear in its window. Most tests first sign in a guest. A
 * screen opened from another screen is built from the intent the first one recorded on its shadow.
 * The view helpers search a window's decor view recursively, and tapText clicks the nearest
 * clickable ancestor. Two tests work on plain objects only: the catalog merge and the list row's
 * saved download state.
 */
package com.lanrera.zxbook.book;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.touch;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.book.homepage.HomePageFragment;
import com.lanrera.zxbook.book.homepage.PageListActivity;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.free.FreeFragment;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.backend.Backend;

/** The book screens against the backend replacement, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.shared();
    }

    /** The app's own auto-login: a guest account from the server. */
    private static long guest() throws Exception {
        // The sign-in and the id read run together inside bg, so the id returned is the id of the
        // guest that was just signed in.
        return bg(() -> {
            UserManager.getInstance().autoLogin();
            return UserManager.getInstance().getCurrentUserId();
        });
    }

    /**
     * Matches on substring (contains), unlike find, and walks only through views whose own
     * visibility is VISIBLE; a gone or invisible group hides its whole subtree.
     */
    static boolean hasText(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean hasView(View v, Class<?> cls) {
        // The first matching instance decides its branch through isShown; siblings are still
        // searched if that one is hidden.
        if (cls.isInstance(v)) return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (hasView(((ViewGroup) v).getChildAt(i), cls)) return true;
        return false;
    }

    static View root(Activity a) {
        // Searching from the decor view covers everything in the window, fragments included.
        return a.getWindow().getDecorView();
    }

    /**
     * Each call builds a fresh MainActivity and switches it to the fragment with the given class
     * name.
     */
    private static Activity tab(String fragment) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.selectTab(fragment, true);
        return a;
    }

    @Test
    public void shelfShowsBundledAndDefaultBooks() throws Exception {
        long uid = guest();
        Activity a = tab(BookShelfFragment.class.getName());
        until("bundled book on the shelf", () -> hasText(root(a), "朝夕入门指南"));
        // Book 900001 must also be recorded on the shelf under the guest's uid.
        assertTrue(bg(() -> BookShelfManager.getInstance().hasRecord(900001, "", uid)));
    }

    @Test
    public void featuredStoreAndFreeTabsListBooks() throws Exception {
        guest();
        Activity home = tab(HomePageFragment.class.getName());
        // The home tab is ready once a BannerView is shown and the 热门榜 entry text is visible.
        until("featured banner and entries", () -> hasView(root(home), com.lanrera.zxbook.book.widget.BannerView.class) && hasText(root(home), "热门榜"));
        Activity store = tab(BookStoreFragment.class.getName());
        until("store list", () -> hasText(root(store), "雾中钟声"));
        touch(find(root(store), "女生"));
        // The tab counts as picked when its label's typeface is the default bold typeface, which
        // is compared by identity.
        until("女生 picked", () -> ((TextView) find(root(store), "女生")).getTypeface() == android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
        Activity free = tab(FreeFragment.class.getName());
        until("free list and its 热门推荐 row", () -> hasText(root(free), "星河旅人") && hasText(root(free), "热门推荐"));
        assertFalse(hasText(root(free), "雾中钟声")); // its rows hold free books alone
    }

    /** The featured entries open their own lists: 新书榜 the store at that rank, 玄幻 its list under its name. */
    @Test
    public void featuredEntriesOpenTheirLists() throws Exception {
        guest();
        Activity home = tab(HomePageFragment.class.getName());
        until("entries", () -> hasText(root(home), "新书榜"));
        tapText(root(home), "新书榜");
        // The 新书榜 entry starts MainActivity again, and a MainActivity built from that intent must
        // show the store at that rank.
        Activity store = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        until("新书榜 picked", () -> {
            View title = find(root(store), "新书榜");
            // The marker is looked up from the title's parent, so the check applies to the row
            // that holds 新书榜.
            return title != null && ((View) title.getParent()).findViewById(R.id.rank_selected).getVisibility() == View.VISIBLE;
        });
        tapText(root(home), "玄幻");
        // The 玄幻 entry starts an activity whose "title" extra is the category name.
        assertEquals("玄幻", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
    }

    /** A pull to refresh on a featured page that opened from the cached sections: still one footer. */
    @Test
    public void featuredPageRefreshKeepsOneFooter() throws Exception {
        guest();
        MainActivity home = (MainActivity) tab(HomePageFragment.class.getName());
        until("entries", () -> hasText(root(home), "热门榜"));
        // The loop keeps the last resumed HomePageChildFragment it finds inside HomePageFragment's
        // child manager.
        com.lanrera.zxbook.book.homepage.HomePageChildFragment page = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof HomePageFragment)
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof com.lanrera.zxbook.book.homepage.HomePageChildFragment && c.isResumed())
                        page = (com.lanrera.zxbook.book.homepage.HomePageChildFragment) c;
        page.refresh();
        // Idles the main looper so the refresh's main-thread work has run before the items are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int footers = 0;
        // TitleItem rows count as footers; a refresh that added its footer again would make this
        // count 2.
        for (Object item : page.getAdapter().getItems()) if (item instanceof com.lanrera.zxbook.book.title.TitleItem) footers++;
        assertEquals(1, footers);
    }

    static View find(View v, String text) {
        // Exact match, ignoring visibility; returns the first match in depth-first order, or null
        // if there is none.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** A tap on the text's row, as the user taps it. */
    static void tapText(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void searchShowsHotWordsThenResults() throws Exception {
        guest();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        until("hot words", () -> hasText(root(a), "热门搜索"));
        // The search is submitted with source "input"; the result line "共找到2本" means two books
        // were found.
        a.submitSearch("input", "林远");
        until("results", () -> hasText(root(a), "共找到2本")); // the hot words list the book too
    }

    @Test
    public void detailAddsToShelf() throws Exception {
        long uid = guest();
        // bookId is put as a long (102L) and source as a string.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", 102L).putExtra("source", "test");
        Activity a = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
        until("detail", () -> hasText(root(a), "城南旧事录"));
        // A true result means the add-to-shelf view has a click listener that ran.
        assertTrue(root(a).findViewById(R.id.ll_add_shelf).performClick());
        // The record check runs through bg on each wait until book 102 is on the guest's shelf.
        until("on shelf", () -> bg(() -> BookShelfManager.getInstance().hasRecord(102, "", uid)));
    }

    /** A list_page link (the router's "more" target) opens PageListActivity with the page's books. */
    @Test
    public void listPageLinkOpensItsList() throws Exception {
        guest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // route returns true when a handler took the /list_page link with pageType booklist.
        assertTrue(UriRouter.route(main, UriRouter.route("/list_page").appendQueryParameter("pageType", "booklist").build()));
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(PageListActivity.class.getName())) ;
        Activity a = Robolectric.buildActivity(PageListActivity.class, i).setup().get();
        until("page list", () -> hasText(root(a), "星河旅人"));
    }

    @Test
    public void catalogListsChapters() throws Exception {
        guest();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CatalogActivity.start(host, 103, "雾中钟声", -1L, 0, 1);
        Intent i = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(CatalogActivity.class, i).setup().get();
        until("chapters", () -> hasText(root(a), "第二章 钟楼"));
    }

    @Test
    public void catalogIncrementMergesAfterCachedChapters() {
        // The cached catalog holds chapters 1 and 2 and the increment holds chapter 3; after
        // insert(old) the increment must list ids 1, 2 and 3, so the size is 3 and the latest id
        // is 3.
        CatalogBean old = new CatalogBean();
        old.chapters = Arrays.asList(chapter(1), chapter(2));
        CatalogBean inc = new CatalogBean();
        inc.chapters = Arrays.asList(chapter(3));
        inc.insert(old);
        assertEquals(3, inc.getChaptersIgnoreVolume().size());
        assertEquals(3, inc.getLatestChapter().id);
    }

    @Test
    public void listRowRestoresTheDownloadedStateItSaved() {
        // The saved state key is the book's name followed by its id, matching the name and id of
        // the row built below, and the saved value is 2.
        com.lanrera.zxbook.utils.PreferenceUtil.putInt("星河旅人101", 2);
        com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean.ItemsBean book = new com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean.ItemsBean();
        book.bookId = 101;
        book.name = "星河旅人";
        com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean module = new com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean();
        // A column booklist module with a download button, so that mapping turns its book into a
        // downloadable row.
        module.type = "booklist";
        module.showType = "column";
        module.btn = "download";
        module.linkUrl = "lanrera://booklist";
        module.items = Arrays.asList(book);
        com.lanrera.zxbook.book.homepage.HomePageBean page = new com.lanrera.zxbook.book.homepage.HomePageBean();
        page.modules = Arrays.asList(module);
        // The loop checks the first DownloadableBookItem and returns there; fail is reached only
        // if no such row is produced.
        for (com.lanrera.zxbook.base.arch.ArchItem item : com.lanrera.zxbook.book.list.BaseItemMapper.mapHomePage(page, new com.lanrera.zxbook.base.stat.SearchKeywordInfo("test"))) {
            if (item instanceof com.lanrera.zxbook.book.list.e.DownloadableBookItem) {
                com.lanrera.zxbook.book.list.e.DownloadableBookItem row = (com.lanrera.zxbook.book.list.e.DownloadableBookItem) item;
                assertEquals("星河旅人", row.bookName);
                assertEquals(2, row.downloadState);
                return;
            }
        }
        fail("no book row");
    }

    /**
     * Only the id is set, which is all the merge test reads.
     */
    private static CatalogBean.ChapterBean chapter(long id) {
        CatalogBean.ChapterBean c = new CatalogBean.ChapterBean();
        c.id = id;
        return c;
    }

    @Test
    public void historyListsReadBooks() throws Exception {
        com.lanrera.zxbook.reader.model.book.ChargeableBook book = new com.lanrera.zxbook.reader.model.book.ChargeableBook(101);
        book.setBookName("星河旅人");
        // Book 101 is tracked as read before the history screen opens, so the list has a row to
        // show.
        bg(() -> { ReadTrackManager.getInstance().trackRead(book); return null; });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyActivity.startHistory(host, "阅读历史");
        Intent i = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(EmptyActivity.class, i).setup().get();
        until("history row", () -> hasText(root(a), "星河旅人"));
    }

    @Test
    public void historyShowsOneListAfterRecreate() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyActivity.startHistory(host, "阅读历史");
        Intent i = shadowOf(host).getNextStartedActivity();
        // recreate() tears down the activity and builds it again, as a configuration change does,
        // before the fragments are counted.
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, i).setup().recreate().get();
        int lists = 0;
        // Fragments with the container id are counted; a second creation that added its own list
        // again would give 2.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.container) lists++;
        assertEquals(1, lists);
    }

    @Test
    public void downloadScreenBuysSelectedChapters() throws Exception {
        // This test signs in through UserTests.guest instead of the class's own guest().
        com.lanrera.zxbook.user.UserTests.guest();
        // Here bookId is a long (103L) and source is an int.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("bookId", 103L).putExtra("source", 2);
        Activity a = Robolectric.buildActivity(DownloadActivity.class, i).setup().get();
        until("download page", () -> hasText(root(a), "雾中钟声"));
        until("choices", () -> find(root(a), "自选章节") != null);
        tapText(root(a), "自选章节");
        until("chapter groups", () -> find(root(a), "1-3 章") != null);
        touch(find(root(a), "1-3 章"));
        until("the group open", () -> a.findViewById(R.id.download_chapter_item_name) != null);
        // The box's state is recorded before its row (the box's parent) is touched, and afterwards
        // it must have flipped.
        boolean picked = box(a).isChecked();
        touch((View) box(a).getParent());
        assertNotEquals(picked, box(a).isChecked());
    }

    /** The first chapter row's box. */
    private static android.widget.CheckBox box(Activity a) {
        // Only the first row found by id is used: its parent holds the checkbox.
        return ((View) a.findViewById(R.id.download_chapter_item_name).getParent()).findViewById(R.id.download_chapter_item_checkbox);
    }
}
