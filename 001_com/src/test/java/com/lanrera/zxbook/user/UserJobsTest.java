/*
 * Checks user-centre jobs against the test backend, which is started once for the class. The
 * profile page must show the signed-in guest and drop them on logout, the settings screen must
 * list its rows, and the shelf, sign-in, award and update managers are called and their answers
 * checked. Screen tests build the activity and wait for text with hasText, while manager calls run
 * through bg. Tests share the app's state, so the test that logs out signs a guest in again.
 */
package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.user.CoinsAndPurchaseTest.hasText;
import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanrera.android.update.UpgradeManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.user.update.UpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        startBackend();
    }

    @Test
    public void userCentreShowsTheSignedInUser() throws Exception {
        guest();
        String name = bg(() -> UserManager.getInstance().getCurrentUser().nickname);
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        until("profile and menu", () -> hasText(a.getWindow().getDecorView(), name) && hasText(a.getWindow().getDecorView(), "意见反馈"));
        // The name must appear inside the ll_user block itself, not just somewhere on the page.
        assertTrue(hasText(a.findViewById(R.id.ll_user), name));
    }

    /** Logging out while the user centre shows: the old account's name and coins go from the page. */
    @Test
    public void userCentreClearsTheUserOnLogout() throws Exception {
        guest();
        String name = bg(() -> UserManager.getInstance().getCurrentUser().nickname);
        Activity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The coins view is kept so its text can be watched going from filled to empty.
        TextView coins = a.findViewById(R.id.tv_coins);
        until("profile and coins", () -> hasText(a.findViewById(R.id.ll_user), name) && coins.getText().length() > 0);
        // Logout runs through bg; returning true only gives the lambda a value for bg to return.
        bg(() -> {
            UserManager.getInstance().logout();
            return true;
        });
        // No new activity is built, so the open page must clear both the name and the coin text
        // when the logout happens.
        until("user cleared", () -> !hasText(a.findViewById(R.id.ll_user), name) && coins.getText().length() == 0);
        guest(); // later tests share the app's state: leave a guest signed in
    }

    @Test
    public void settingsListTheirEntries() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", "setting");
        Activity a = Robolectric.buildActivity(TitleActivity.class, i).setup().get();
        until("setting rows", () -> hasText(a.getWindow().getDecorView(), "自动购买") && hasText(a.getWindow().getDecorView(), "默认启动页"));
    }

    @Test
    public void shelfSyncPushesAndPullsTheShelf() throws Exception {
        long uid = guest();
        List<BookShelfRecord> synced = bg(() -> {
            // The record holds book id 101, a title, two empty strings, 1 and 0; only the id is
            // checked after the sync.
            BookShelfManager.getInstance().addRecord(new BookShelfRecord(101, "星河旅人", "", "", 1, 0), uid);
            // Add and sync share one background call, so the sync runs after the record is added;
            // the list the sync gives must contain book 101.
            return BookShelfManager.getInstance().syncBookShelf(uid).blockingFirst();
        });
        boolean found = false;
        for (BookShelfRecord r : synced) found |= r.bookId == 101;
        assertTrue(found);
    }

    @Test
    public void dailySignInOncePerDay() throws Exception {
        guest();
        // After this one refresh the test only reads getSignInInfo, so the sign-in must follow
        // from refresh with no other call.
        SigninManager.getInstance().refresh();
        until("signed in", () -> {
            SigninInfo info = SigninManager.getInstance().getSignInInfo();
            return info != null && info.info.hasSignToday;
        });
        assertNotNull(SigninManager.getInstance().getUrl());
        // Once signed in today, the manager must not ask for another refresh.
        assertFalse(SigninManager.getInstance().shouldRefresh());
    }

    @Test
    public void rewardVideoAwardAddsReadTime() throws Exception {
        guest();
        // receiveFreeTime gives the seconds granted, and the cached award's deadline, compared in
        // milliseconds with the clock, must lie ahead.
        int seconds = bg(() -> AdAwardManager.getInstance().receiveFreeTime());
        assertTrue(seconds > 0);
        assertTrue(AdAwardManager.getInstance().getCachedAward().deadline > System.currentTimeMillis());
    }

    @Test
    public void updateCheckAnswersWithDialogOrLatest() throws Exception {
        // Both answers are accepted, an UpdateDialog or a toast containing 最新, so the test holds
        // whatever the backend reports.
        UpgradeManager.getInstance().checkUpdate(true);
        until("update answer", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                || String.valueOf(ShadowToast.getTextOfLatestToast()).contains("最新"));
    }
}
