/*
 * Robolectric tests drive the search screen, the book detail page, the batch download page, the
 * filter tag view and a category link against the backend started once for the class. Most tests
 * sign in a fresh guest, build an activity, then pass until a condition that reads text out of the
 * view tree, because the screens load their data after setup returns. The detail and results
 * helpers supply the two screens that several tests reuse, and hasText and root come from
 * BookJobsTest.
 */
package com.lanrera.zxbook.book;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.book.BookJobsTest.hasText;
import static com.lanrera.zxbook.book.BookJobsTest.root;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.bookstore.filter.ExpandTagView;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.search.items.ListItem;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.common.router.handlers.ConditionQueryUriHandler;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Search suggestions and filters, the detail page's read and download, a custom chapter purchase, a category link. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, so every test here talks to the same backend and its
        // shared state.
        UserTests.startBackend();
    }

    /**
     * Builds the detail page for one book and returns it only once it shows its chapter total;
     * detail(101, 3) waits for 共3章, so later clicks act on a loaded page.
     */
    private static Activity detail(long bookId, int chapters) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", bookId).putExtra("source", "test");
        Activity a = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
        until("detail", () -> hasText(root(a), "共" + chapters + "章"));
        return a;
    }

    @Test
    public void typingShowsSuggestionsForTheWord() throws Exception {
        UserTests.guest();
        // Setting the text of search_input alone brings up suggestions; no search is submitted.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_input)).setText("城南");
        until("suggestions", () -> {
            // The fragment tagged "suggest" may not exist yet, or may have no view yet, so both
            // are checked inside the wait.
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("suggest");
            return f != null && f.getView() != null && hasText(f.getView(), "城南旧事录");
        });
        // A title that does not match the typed word must be absent, so the suggestions are
        // narrowed by the word and not the full catalog.
        assertFalse(hasText(a.getSupportFragmentManager().findFragmentByTag("suggest").getView(), "星河旅人"));
    }

    @Test
    public void freeFilterNarrowsResults() throws Exception {
        UserTests.guest();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The author's name finds two books; the free filter below narrows them to one, 星河旅人.
        a.submitSearch("input", "林远");
        until("results", () -> hasText(results(a), "共找到2本"));
        results(a).findViewById(R.id.iv_filter).performClick();
        // The filter dialog is the latest one shown after tapping iv_filter.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_free_charge).performClick();
        d.findViewById(R.id.btn_confirm).performClick();
        until("filtered", () -> hasText(results(a), "共找到1本") && hasText(results(a), "星河旅人"));
    }

    /** A book list found by the search with more books than its row's four places shows the first four. */
    @Test
    public void bookListOfFiveShowsItsFirstFour() throws Exception {
        UserTests.guest();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.submitSearch("input", "林远");
        // Waiting for the first results leaves the fragment and its view in place, so results(a)
        // can serve as a parent below.
        until("results", () -> hasText(results(a), "共找到2本")); // the result page has set up its rows
        // A book list is built by hand with five books, 书101 to 书105, more than the row's four
        // places.
        HomePageBean.ModuleBean.ItemsBean list = new HomePageBean.ModuleBean.ItemsBean();
        list.dataType = "exact_word_bookList";
        list.title = "林远书单";
        list.books = new java.util.ArrayList<>();
        for (long id = 101; id <= 105; id++) {
            HomePageBean.ModuleBean.ItemsBean book = new HomePageBean.ModuleBean.ItemsBean();
            book.bookId = id;
            book.name = "书" + id;
            list.books.add(book);
        }
        ItemAdapter adapter = new ItemAdapter();
        adapter.setItems(BaseItemMapper.mapSearchItems(Collections.singletonList(list), "林远", "林远", null, 1));
        int row = 0;
        while (!(adapter.getItem(row) instanceof ListItem)) row++;
        // The result page's view is the parent, so the holder inflates under the real screen.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((android.view.ViewGroup) results(a), adapter.getItemViewType(row));
        adapter.onBindViewHolder(holder, row);
        // With five books in, the fourth (书104) is shown and the fifth (书105) is not.
        assertTrue(hasText(holder.itemView, "书104"));
        assertFalse(hasText(holder.itemView, "书105"));
    }

    /**
     * The result fragment tagged "search"; call this only after a search has been submitted.
     */
    private static android.view.View results(SearchActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("search").getView();
    }

    @Test
    public void detailReadOpensTheReader() throws Exception {
        UserTests.guest();
        Activity a = detail(101, 3);
        a.findViewById(R.id.tv_read).performClick();
        // Robolectric records the started intent instead of opening the reader, so its target
        // class and extras can be checked.
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(101, reader.getLongExtra("bookId", 0));
    }

    @Test
    public void detailDownloadOfFreeBookShelvesAndCachesIt() throws Exception {
        long uid = UserTests.guest();
        // Book 104 is free with two chapters, so the download needs no purchase.
        Activity a = detail(104, 2);
        a.findViewById(R.id.ll_download).performClick();
        // Both chapter ids must be in the cache; a shelf record with an empty folder name must
        // exist as well.
        until("cached", () -> bg(() -> BookManager.getInstance().getCachedContentIds(uid, 104, Arrays.asList(104001L, 104002L), true).size() == 2));
        assertTrue(bg(() -> BookShelfManager.getInstance().hasRecord(104, "", uid)));
    }

    @Test
    public void customChapterPickIsBoughtAndDownloaded() throws Exception {
        long uid = UserTests.guest(); // a new reader: 30 gift coins, nothing bought
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("bookId", 103L).putExtra("source", 1);
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, i).setup().get();
        // The batch page must have laid out at least two rows before row 1 (自定义) can be tapped.
        until("batch page", () -> a.findViewById(R.id.recyclerView) != null && ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount() > 1);
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(1).performClick(); // 自定义
        until("custom page", () -> a.findViewById(R.id.download_list) != null);
        a.findViewById(android.R.id.selectAll).performClick(); // all were preselected: this clears them
        ExpandableListView list = a.findViewById(R.id.download_list);
        list.expandGroup(1);
        // The flat position counts group headers and the children of expanded groups, so group 1
        // is expanded first.
        list.performItemClick(null, 4, 0); // the third chapter, the paid one
        a.findViewById(R.id.buy).performClick();
        until("back on batch", () -> a.findViewById(R.id.buy_layout_buy) != null);
        a.findViewById(R.id.buy_layout_buy).performClick();
        // Only 103003 may be cached: the cleared selection keeps 103001 from being downloaded.
        until("bought", () -> bg(() -> BookManager.getInstance().getCachedContentIds(uid, 103, Arrays.asList(103001L, 103003L), true)).equals(Collections.singletonList(103003L)));
        // The purchase is also read back from the server's record for this reader.
        assertTrue(bg(() -> PurchaseManager.getPurchaseInfoServerFirst(uid, 103).hasBuyChapter(3)));
    }

    /** Filter tags set again, as when the options reload: the new tags and one arrow alone, the picked tag marked. */
    @Test
    public void filterTagsSetAgainReplaceTheEarlierOnes() {
        ExpandTagView tags = new ExpandTagView(RuntimeEnvironment.getApplication(), null);
        tags.setExpandable(true);
        tags.setTags(Arrays.asList("全部", "玄幻"));
        tags.setSelectedPosition(0);
        tags.setTags(Arrays.asList("全部", "都市", "悬疑"));
        tags.setSelectedPosition(0);
        // Three tags and one arrow make four children, so the two earlier tags and the earlier
        // arrow are gone.
        assertEquals(4, tags.getChildCount());
        assertEquals("悬疑", ((android.widget.TextView) tags.getChildAt(2)).getText().toString());
        // Tag 0 is selected, so its text color differs from tag 1's.
        assertNotEquals(((android.widget.TextView) tags.getChildAt(1)).getCurrentTextColor(), ((android.widget.TextView) tags.getChildAt(0)).getCurrentTextColor());
    }

    /** Tags that fill a row only with the arrow's room counted wrap where the measure wrapped them, clear of the arrow. */
    @Test
    public void filterTagsWrapClearOfTheArrow() {
        ExpandTagView tags = new ExpandTagView(RuntimeEnvironment.getApplication(), null);
        tags.setExpandable(true);
        tags.setTags(Arrays.asList("全部", "玄幻", "都市", "悬疑"));
        // Measured with an unspecified spec first, so each child reports its natural width.
        tags.measure(0, 0);
        // Child 4 is the arrow; the row width ends up as all four tags plus the arrow minus one
        // pixel, so the five cannot share one row.
        int width = tags.getChildAt(4).getMeasuredWidth() - 1; // one pixel short of the tags and the arrow in a row
        for (int i = 0; i < 4; i++) width += tags.getChildAt(i).getMeasuredWidth();
        tags.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY), 0);
        tags.layout(0, 0, width, tags.getMeasuredHeight());
        // The fourth tag must end before the room kept for the arrow.
        assertTrue(tags.getChildAt(3).getRight() <= width - tags.getChildAt(4).getMeasuredWidth());
        // Its bottom equals the view's measured height, so the layout places it on the last row,
        // where the measure put it.
        assertEquals(tags.getMeasuredHeight(), tags.getChildAt(3).getBottom());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp") // a phone's screen: the tag rows leave the list room
    public void categoryLinkOpensItsList() throws Exception {
        UserTests.guest();
        // A bare activity hosts the handler so that the intent it starts can be read from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // what UriRouter dispatches the link to once the main screen is up
        new ConditionQueryUriHandler().handle(host, UriRouter.route("/condition_query").appendQueryParameter("categoryId", "1").build());
        // The category screen is built from the intent the handler started.
        Activity a = Robolectric.buildActivity(TitleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        until("category list", () -> hasText(root(a), "星河旅人"));
        // A book outside category 1 must not be listed.
        assertFalse(hasText(root(a), "雾中钟声"));
    }
}
