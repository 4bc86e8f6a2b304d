package com.lanrera.zxbook.book.shelf;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

import com.lanrera.network.ApiClient;

import stubs.backend.Backend;

/** The shelf tab's own jobs: folders, removal, batch edit, pull-to-sync and the sign-in entry, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
    private long uid;

    /** A guest with the given books on the shelf (as the detail page adds them), then the shelf tab. */
    @BeforeClass
    public static void setUp() throws Exception {
        Backend.shared();
    }

    private BookShelfFragment shelf(long... books) throws Exception {
        long id = uid = UserTests.guest();
        bg(() -> {
            // the account keeps its shelf across tests: no folders left from another one (the shelf's one thread runs this first)
            BookShelfManager.getInstance().updateFolderName(BookShelfManager.getInstance().queryRecordsDeduplicated(id), "", id);
            for (long b : books) BookShelfManager.getInstance().addRecord(new BookShelfRecord(b, "b" + b, "", "", 1, 0), id);
            return null;
        });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.selectTab(BookShelfFragment.class.getName(), true);
        BookShelfFragment[] f = new BookShelfFragment[1];
        until("shelf tab", () -> {
            for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof BookShelfFragment) f[0] = (BookShelfFragment) x;
            return f[0] != null && pos(f[0], books[books.length - 1]) >= 0;
        });
        // the first load ends (sync done) when the shelf starts listening: a later reload would drop a selection
        java.lang.reflect.Field l = BookShelfManager.class.getDeclaredField("listeners");
        l.setAccessible(true);
        until("shelf synced", () -> ((java.util.Set<?>) l.get(BookShelfManager.getInstance())).contains(f[0]));
        return f[0];
    }

    /** Position of a book (or, with -1, of the first folder) in the shelf grid. */
    private static int pos(BookShelfFragment f, long bookId) {
        java.util.List<ArchItem> items = ((ItemAdapter) f.mListview.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            ArchItem it = items.get(i);
            if (bookId == -1 ? it instanceof FolderItem : it instanceof ShelfListItem && ((ShelfListItem) it).bookId == bookId) return i;
        }
        return -1;
    }

    private String folderOf(long bookId) throws Exception {
        return bg(() -> BookShelfManager.getInstance().findRecord(bookId, "", uid).folderName);
    }

    @Test
    public void dropOnBookMakesFolderThenDropOnFolderMovesIn() throws Exception {
        BookShelfFragment f = shelf(101, 102, 104);
        f.onItemMoved(pos(f, 101), pos(f, 102));
        until("folder", () -> pos(f, -1) >= 0 && "分类文件夹1".equals(folderOf(102)));
        assertEquals("分类文件夹1", folderOf(101));
        f.onItemMoved(pos(f, 104), pos(f, -1));
        until("moved into folder", () -> "分类文件夹1".equals(folderOf(104)));
    }

    /** The bundled book dropped on a book goes online into the folder: the server, which knows the app's own book, keeps the batch. */
    @Test
    public void bundledBookDroppedIntoFolderReachesTheServer() throws Exception {
        com.lanrera.zxbook.utils.PreferenceUtil.remove("inner_book_1000030"); // a fresh install: the shelf imports its bundled book
        BookShelfFragment f = shelf(101);
        until("bundled book", () -> pos(f, 900001) >= 0);
        f.onItemMoved(pos(f, 900001), pos(f, 101));
        until("kept on the server in the folder", () -> bg(() -> {
            for (com.lanrera.zxbook.user.shelf.BookShelfBean b : ApiClient.getInstance().getService(BookShelfService.class).pullShelfBooks().blockingFirst().getValue())
                if (b.bookId == 900001) return "分类文件夹1".equals(b.folderName);
            return false;
        }));
    }

    @Test
    public void removeSelectedBookKeepsTheOthers() throws Exception {
        BookShelfFragment f = shelf(101, 102);
        int p = pos(f, 101);
        f.onItemMoved(p, p); // a long press without a move selects the book
        f.getView().findViewById(R.id.fl_delete).performClick();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 0, 0);
        until("removed", () -> pos(f, 101) == -1);
        assertTrue(pos(f, 102) >= 0);
        assertFalse(bg(() -> BookShelfManager.getInstance().hasRecord(101, "", uid)));
    }

    @Test
    public void pullToSyncBringsBooksAddedElsewhere() throws Exception {
        BookShelfFragment f = shelf(102);
        // the same account adds a book on another device
        bg(() -> ApiClient.getInstance().getService(BookShelfService.class)
                .addOrUpdateShelfBooks(RequestBody.create(MediaType.parse(BookShelfService.MEDIA_TYPE), "[{\"bookId\":104,\"name\":\"山海小记\"}]")));
        f.mRefreshLayout.setRefreshing(true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the pull's animation
        until("synced", () -> pos(f, 104) >= 0);
        assertTrue(pos(f, 102) >= 0);
    }

    /** A finger moved up on the header shown during a sync does not keep the header from closing when the sync ends. */
    @Test
    public void swipeOnSyncHeaderLetsItCloseAfterwards() throws Exception {
        BookShelfFragment f = shelf(102);
        f.mRefreshLayout.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header is shown
        View header = f.mRefreshLayout.getChildAt(0), list = f.mRefreshLayout.getChildAt(1);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        float x = at[0] + header.getWidth() / 2f, y = at[1] + header.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -200}, {MotionEvent.ACTION_UP, -200}})
            header.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x, y + e[1], 0));
        until("header closed", () -> { // the sync's end, then the close 600 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return header.getTranslationY() == 0 && list.getTranslationY() == 0;
        });
    }

    /** Opening a folder from the shelf lists just its books; one is moved out of it, another removed. */
    @Test
    public void folderListsItsBooksMovesOutAndRemoves() throws Exception {
        FolderFragment d = open(folder(101, 102, 104));
        d.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        d.getView().findViewById(R.id.fl_move_back).performClick();
        until("moved out", () -> books(d.mRecyclerView).equals("102") && "".equals(folderOf(101)));
        d.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        d.getView().findViewById(R.id.fl_delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        until("removed", () -> !bg(() -> BookShelfManager.getInstance().hasRecord(102, "", uid)));
    }

    /** 重命名 in a folder puts all its books under the trimmed new name. */
    @Test
    public void renameFolderMovesItsBooksToTheNewName() throws Exception {
        FolderFragment d = open(folder(101, 102, 104));
        d.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        d.getView().findViewById(R.id.fl_rename_group).performClick();
        Dialog g = ShadowDialog.getLatestDialog();
        ((EditText) g.findViewById(R.id.et_input)).setText(" 我的收藏 ");
        g.findViewById(R.id.tv_ok).performClick();
        until("renamed", () -> "我的收藏".equals(folderOf(101)) && "我的收藏".equals(folderOf(102)) && books(d.mRecyclerView).equals("101102"));
    }

    /** 分组 with no folder yet asks for a new folder's name: blank is refused, a name takes the selected book. */
    @Test
    public void groupWithoutFoldersCreatesANamedFolder() throws Exception {
        BookShelfFragment f = shelf(101, 102);
        int p = pos(f, 101);
        f.onItemMoved(p, p);
        f.getView().findViewById(R.id.fl_group).performClick();
        until("new folder dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_input) != null);
        Dialog g = ShadowDialog.getLatestDialog();
        g.findViewById(R.id.tv_ok).performClick();
        until("refused", () -> "文件夹名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) g.findViewById(R.id.et_input)).setText("收藏");
        g.findViewById(R.id.tv_ok).performClick();
        until("in the new folder", () -> "收藏".equals(folderOf(101)) && pos(f, -1) >= 0);
        assertTrue(android.text.TextUtils.isEmpty(folderOf(102)));
    }

    /** 批量管理: 全选, leave one book out, and delete the others together. */
    @Test
    public void batchManageSelectsAllAndDeletesSeveral() throws Exception {
        BookShelfFragment f = shelf(101, 102, 104);
        UserTests.click(f.getView(), R.id.iv_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_batch_manage).performClick();
        TextView all = f.getView().findViewById(R.id.tv_choice_all);
        all.performClick();
        assertEquals("全不选", all.getText().toString());
        click(f.mListview, pos(f, 104));
        assertEquals("全选", all.getText().toString());
        f.getView().findViewById(R.id.fl_delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        until("removed", () -> pos(f, 101) == -1 && pos(f, 102) == -1);
        assertTrue(pos(f, 104) >= 0);
        assertFalse(bg(() -> BookShelfManager.getInstance().hasRecord(102, "", uid)));
    }

    /** The shelf's sign-in entry (每日签到领金币) shows today's sign-in and opens the sign-in page. */
    @Test
    public void signInEntryShowsSignedAndOpensItsPage() throws Exception {
        BookShelfFragment f = shelf(101);
        TextView state = f.getView().findViewById(R.id.tv_signin);
        until("signed in", () -> "已签到".equals(state.getText().toString()));
        UserTests.click(f.getView(), R.id.ll_sign);
        Intent i = next(f.getActivity()).intent;
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("intent_url").contains("/signin?"));
    }

    /** A book selected on the shelf goes into the folder chosen in the folder picker. */
    @Test
    public void pickerMovesSelectedBookIntoChosenFolder() throws Exception {
        BookShelfFragment f = folder(101, 102, 104);
        int p = pos(f, 104);
        f.onItemMoved(p, p);
        f.getView().findViewById(R.id.fl_group).performClick();
        ShadowActivity.IntentForResult pick = next(f.getActivity());
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, pick.intent).setup().get();
        SelectFolderFragment s = (SelectFolderFragment) a.getSupportFragmentManager().getFragments().get(0);
        until("folders and the add tile", () -> s.mRecyclerView.getAdapter().getItemCount() == 2);
        click(s.mRecyclerView, 0);
        shadowOf(f.getActivity()).receiveResult(pick.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        until("moved in", () -> "分类文件夹1".equals(folderOf(104)));
    }

    /** The shelf with 101 and 102 dropped together into 分类文件夹1. */
    private BookShelfFragment folder(long... books) throws Exception {
        BookShelfFragment f = shelf(books);
        f.onItemMoved(pos(f, 101), pos(f, 102));
        until("folder", () -> pos(f, -1) >= 0 && "分类文件夹1".equals(folderOf(101)));
        return f;
    }

    /** The folder tile tapped on the shelf: its screen, once it lists 101 and 102. */
    private static FolderFragment open(BookShelfFragment f) throws Exception {
        click(f.mListview, pos(f, -1));
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, next(f.getActivity()).intent).setup().get();
        FolderFragment d = (FolderFragment) a.getSupportFragmentManager().getFragments().get(0);
        until("folder books", () -> books(d.mRecyclerView).equals("101102"));
        return d;
    }

    private static void click(RecyclerView list, int position) throws Exception {
        until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The next screen the activity started (for a result or not). */
    private static ShadowActivity.IntentForResult next(android.app.Activity from) throws Exception {
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        until("started", () -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return r[0];
    }

    private static String books(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (ArchItem it : ((ItemAdapter) list.getAdapter()).getItems()) b.append(((ShelfListItem) it).bookId);
        return b.toString();
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
