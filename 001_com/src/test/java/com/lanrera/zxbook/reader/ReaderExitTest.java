/*
 * Tests back presses in the reader for a guest user with the backend running; books are opened
 * through ReaderPurchaseTest.openAt. shown() looks for a visible view by id in the first
 * fragment's view. One test backs out of book 104, accepts the shelf prompt, and waits for the
 * activity to finish with a shelf record present. The other spends coins first so that the locked
 * chapter 103003 shows its paywall, then takes the gift from the exit window and checks the
 * balance.
 */
package com.lanrera.zxbook.reader;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.CtaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Leaving the reader: the add-to-shelf prompt for a book not on the shelf, the exit window on a locked chapter. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExitTest {
    private long uid;
    private ReaderActivity activity;

    @Before
    public void setUp() throws Exception {
        UserTests.startBackend();
        uid = UserTests.guest();
        CtaManager.getInstance().grantPermission();
    }

    private void open(long bookId, long chapterId) throws Exception {
        activity = ReaderPurchaseTest.openAt(bookId, chapterId);
    }

    /**
     * Returns null when there is no fragment, the first fragment has no view, the id is absent or
     * the view is not shown, so callers can poll until it is non-null.
     */
    private View shown(int id) {
        View v = activity.getSupportFragmentManager().getFragments().isEmpty() ? null
                : activity.getSupportFragmentManager().getFragments().get(0).getView();
        v = v == null ? null : v.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    @Test
    public void backOnBookOffTheShelfAsksToAddIt() throws Exception {
        open(104, 104001);
        // hasRecord runs through bg, off the main thread; the book must not be on the shelf before
        // the back press.
        assertFalse(bg(() -> BookShelfManager.getInstance().hasRecord(104, "", uid)));
        activity.onBackPressed();
        until("prompt", () -> shown(R.id.tv_confirm) != null);
        // While the prompt is up, the back press must not have finished the activity.
        assertFalse(activity.isFinishing());
        shown(R.id.tv_confirm).performClick();
        until("left with the book shelved", () -> activity.isFinishing()
                && bg(() -> BookShelfManager.getInstance().hasRecord(104, "", uid)));
    }

    @Test
    public void leavingALockedChapterShortOfCoinsOffersTheNewUserGift() throws Exception {
        // Spends 20 coins on chapters 102002 and 102003 of book 102. The 10 coins left and the 40
        // asserted at the end mean the gift must add 30.
        assertTrue(bg(() -> PurchaseManager.buyChapters(102, new long[]{102002, 102003}, 20, false)).success); // 10 coins left
        open(103, 103003);
        until("paywall", () -> activity.findViewById(R.id.buy) != null && activity.findViewById(R.id.buy).isShown());
        activity.onBackPressed();
        until("exit window", () -> shown(R.id.btn_action) != null);
        shown(R.id.btn_action).performClick();
        until("gift received", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, bg(() -> PurchaseManager.getInstance().fetchCreditsFromService(uid)).totalAmount);
    }
}
