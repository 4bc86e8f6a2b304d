/*
 * Tests the reading-time award and the free-read offer against the backend with a guest user.
 * setUp mirrors the app's start and blocks until ServerTimeUtil has a server time offset, before
 * any reader opens. The first test opens book 103 at chapter 103001, advances the main looper's
 * clock 11 minutes, and claims the award through its dialog. The second routes a "/reader" URI
 * with the bill free-read type, accepts the offer fragment, and checks VIP status on a background
 * thread.
 */
package com.lanrera.zxbook.reader;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.utils.ServerTimeUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The free-read award of a task-free book (counting while reading, claimable at the stage, claimed) and the free-read offer. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAwardTest {
    @Before
    public void setUp() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        // as at the app's start: the user grants the permissions and consents, then the settings and server time load
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CtaManager.getInstance().grantPermission();
        // serverTimeOffset is a private static field read by reflection; polling stops once the
        // server time request has filled it.
        until("server time", () -> ReflectionHelpers.getStaticField(ServerTimeUtil.class, "serverTimeOffset") != null);
    }

    @Test
    public void readingPastTheFirstStageEarnsIt() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // startReaderAtChapter only records the started intent on the host; the test takes it from
        // the shadow and builds ReaderActivity itself, because Robolectric does not launch started
        // activities.
        ReaderActivity.startReaderAtChapter(host, 103, 103001, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        TextView award = activity.findViewById(R.id.free_read_award_anim);
        ReaderPresenter reader = ReflectionHelpers.getField(activity, "bookReader");
        // Waits both for a book position and for the current page's own position, read through
        // reflection on the private currentPage, so the award view is checked only after a page is
        // laid out.
        until("page shown", () -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null
                && ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
        until("counting", () -> "阅读领奖".equals(award.getText().toString()) && award.isShown());
        // Advancing the looper clock by 11 minutes runs the timed callbacks posted so far without
        // real waiting, carrying the count past the first stage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        until("claimable", () -> "领取奖励".equals(award.getText().toString()));
        award.performClick();
        // The dialog is read right after the click, with no polling, so it must appear
        // synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("领取", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        until("claimed", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // the next stage (30 minutes) counts on
        until("next stage", () -> "阅读领奖".equals(award.getText().toString()));
    }

    @Test
    public void freeReadOfferFromTheBillLinkGrantsFreeReading() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // route(String) plus the two query parameters builds the URI for book 103 with type
        // sdk_bill_free_read; route(host, uri) must return true.
        assertTrue(UriRouter.route(host, UriRouter.route("/reader").appendQueryParameter("bookId", "103")
                .appendQueryParameter("type", "sdk_bill_free_read").build()));
        // A one-element array lets the lambda given to until store the intent, since a lambda can
        // only capture effectively final locals.
        Intent[] reader = {null};
        until("reader", () -> (reader[0] = shadowOf(host).getNextStartedActivity()) != null);
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, reader[0]).setup().get();
        until("offer", () -> activity.getSupportFragmentManager().findFragmentByTag("freeRead_dialog") != null);
        // The offer is the fragment tagged freeRead_dialog; its tv_add view is the control clicked
        // to accept it.
        activity.getSupportFragmentManager().findFragmentByTag("freeRead_dialog").getView().findViewById(R.id.tv_add).performClick();
        until("granted", () -> "领取成功，快去免费看书吧".equals(ShadowToast.getTextOfLatestToast()));
        // checkVipStatus runs through bg, off the main thread, for the current user; after the
        // grant it must return true.
        assertTrue(bg(() -> UserManager.getInstance().checkVipStatus(true, UserManager.getInstance().getCurrentUserId())));
    }
}
