/*
 * Robolectric tests of the reader's paywall, run as a guest against the backend that UserTests
 * starts. openAt opens the reader at a chapter and waits until that chapter is the loaded current
 * one. One test buys a locked chapter with auto-buy ticked, then checks that both it and the next
 * chapter are unlocked and that an auto-buy record exists. The other buys a whole book through
 * BuyBookDialogActivity and passes the dialog's result back to the reader. Server-side checks run
 * through bg.
 */
package com.lanrera.zxbook.reader;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.exit.ExitRepository;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.utils.CtaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The paywall in the reader: a guest pays coins for a locked chapter, ticks auto-buy, buys a whole book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPurchaseTest {
    /**
     * The guest's id; every purchase check is made for this user.
     */
    private long uid;
    private ReaderActivity activity;

    @Before
    public void setUp() throws Exception {
        UserTests.startBackend();
        uid = UserTests.guest();
        bg(ExitRepository::receiveNewUserGiftCredits); // the reader's new-user gift: 30 more coins
        // Granted after the guest and the gift are set up, before any reader opens.
        CtaManager.getInstance().grantPermission();
    }

    /** The reader opened at a chapter as the app opens it, once that chapter is loaded. */
    static ReaderActivity openAt(long bookId, long chapterId) throws Exception {
        // The host exists only to record the reader's start intent.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ReaderActivity.startReaderAtChapter(host, bookId, chapterId, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        ReaderPresenter reader = ReflectionHelpers.getField(activity, "bookReader");
        // Each condition guards the next: a book, then a current position in the requested
        // chapter, then that chapter loaded.
        until("chapter shown", () -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null
                && reader.getBookInfo().getCurrentPosition().chapterId == chapterId
                && ((BaseBookInfo) reader.getBookInfo().getCurrentChapter()).isLoaded());
        return activity;
    }

    private ReaderPresenter open(long bookId, long chapterId) throws Exception {
        activity = openAt(bookId, chapterId);
        return ReflectionHelpers.getField(activity, "bookReader");
    }

    /**
     * Null unless the view exists and is visible, so until can poll it.
     */
    private View shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    @Test
    public void lockedChapterBoughtWithCoinsThenNextIsAutoBought() throws Exception {
        ReaderPresenter reader = open(102, 102002);
        // The paywall counts as shown once its buy button is visible.
        until("paywall", () -> shown(R.id.buy) != null);
        ((android.widget.CheckBox) activity.findViewById(R.id.auto_buy)).setChecked(true);
        // performClick returns true only when a click listener handled it.
        assertTrue(shown(R.id.buy).performClick());
        // Unlocked means the purchase view is gone and the current chapter is no longer a preview.
        until("full text, no paywall", () -> shown(R.id.purchaseView) == null
                && !((BaseBookInfo) reader.getBookInfo().getCurrentChapter()).isPreview());
        assertFalse(bg(() -> PurchaseManager.getInstance().isContentLocked(uid, 102, 102002)));
        // the ticked box keeps buying: the next locked chapter is bought as the reader fetches it
        until("next chapter bought", () -> !bg(() -> PurchaseManager.getInstance().isContentLocked(uid, 102, 102003)));
        // Ticking auto-buy leaves a record for book 102 and this user.
        assertTrue(bg(() -> AutoBuyRecordManager.getInstance().hasRecord(102, uid)));
    }

    @Test
    public void wholeBookBoughtFromTheReader() throws Exception {
        // The cast fails if the reader uses another presenter for this book.
        ReaderPresenter2 reader = (ReaderPresenter2) open(105, 105002);
        // a book sold whole: its paywall is the whole-book view, whose button opens the buy dialog
        View[] book = {null};
        // The array lets the lambda hand out the private bookView it reads, which must exist and
        // be shown.
        until("whole-book paywall", () -> (book[0] = ReflectionHelpers.getField(activity.findViewById(R.id.purchaseView), "bookView")) != null && book[0].isShown());
        assertTrue(book[0].findViewById(R.id.buy).performClick());
        Intent[] buy = {null};
        // Polls the reader's recorded intents until the buy dialog is started.
        until("buy dialog", () -> (buy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BuyBookDialogActivity.class.getName(), buy[0].getComponent().getClassName());
        BuyBookDialogActivity dialog = Robolectric.buildActivity(BuyBookDialogActivity.class, buy[0]).setup().get();
        // The dialog loads the balance asynchronously; the purchase waits until its field reaches
        // 40.
        until("balance", () -> ReflectionHelpers.<Integer>getField(dialog, "balance") >= 40);
        UserTests.click(dialog.getWindow().getDecorView(), R.id.btn_buy);
        // The dialog reports the payment by finishing with RESULT_OK.
        until("paid", () -> shadowOf(dialog).getResultCode() == android.app.Activity.RESULT_OK);
        // The server must now record a whole-book purchase of book 105.
        assertTrue(bg(() -> PurchaseManager.fetchPurchaseInfoFromServer(uid, 105)).isWholeBuy());
        // The dialog's result is handed back to the reader, which is expected to reopen the
        // chapter unlocked.
        shadowOf(activity).receiveResult(buy[0], android.app.Activity.RESULT_OK, null);
        until("book reopened unlocked", () -> shown(R.id.purchaseView) == null
                && !((BaseBookInfo) reader.getBookInfo().getCurrentChapter()).isPreview());
    }
}
