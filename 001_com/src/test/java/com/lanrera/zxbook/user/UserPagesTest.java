/*
 * Robolectric tests drive the account and settings screens against the shared backend that the
 * class starts once. Most tests first log in a guest, build an activity and act on its views. They
 * then poll with until, because saves, loads and lists finish on the app's own threads. Results
 * are checked where they land: on the server through onServer, in local stores read through bg, or
 * in preferences. Tests that repoint the backend's system property restore it in finally, because
 * the property is process-wide and later tests read it too.
 */
package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.user.CoinsAndPurchaseTest.hasText;
import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.EditNickNameActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.edit.EditAvatarActivity;
import com.lanrera.zxbook.user.feedback.HelpAndFeedbackActivity;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.welfare.WelfareFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        // startBackend only creates the backend when the static field is still null, so every
        // class that calls it shares one server; it must run before guest() logs in.
        startBackend();
    }

    private static User onServer() throws Exception {
        // Reloads the current user's profile from the server rather than from local state, so
        // assertions see what the server actually stored; it needs a logged-in current user for
        // the access token and runs through bg, off the main thread.
        return bg(() -> ApiClient.getInstance().getService(UserService.class).loadUserInfo(Config.FUSER_HOST.getValue(), UserManager.getInstance().getCurrentUser().accessToken).getValue());
    }

    private static Activity title(String type) {
        // The "type" extra picks which list page TitleActivity shows; the "title" extra only needs
        // a value.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", type).putExtra("title", "t");
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller looks them up.
        return Robolectric.buildActivity(TitleActivity.class, i).setup().get();
    }

    @Test
    public void nicknameIsSavedOnTheServer() throws Exception {
        guest();
        Activity a = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_nick_name)).setText("夜读人");
        ViewGroup right = (ViewGroup) a.findViewById(R.id.title_view);
        // The title bar's last child is clicked as the save action; if the bar's children change
        // order, this click lands on another view.
        right.getChildAt(right.getChildCount() - 1).performClick();
        // The activity closes itself once the save went through, so finishing is the success
        // signal the test waits on.
        until("saved", a::isFinishing);
        assertEquals("夜读人", onServer().nickname);
    }

    /** An empty nickname is refused with the server's reason, and the screen stays for another try. */
    @Test
    public void emptyNicknameIsRefused() throws Exception {
        guest();
        Activity a = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ViewGroup right = (ViewGroup) a.findViewById(R.id.title_view);
        // No text was entered, so the save is sent with an empty field.
        right.getChildAt(right.getChildCount() - 1).performClick();
        // Only the latest toast is compared, so an earlier toast from another step cannot satisfy
        // the wait.
        until("refused", () -> "昵称不能为空".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /** Without a network the save fails with the app's message, and the screen stays for another try. */
    @Test
    public void nicknameSaveWithoutNetworkSaysItFailed() throws Exception {
        guest();
        Activity a = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_nick_name)).setText("夜读人");
        // The current backend address is kept so the finally block can put it back.
        String server = System.getProperty(stubs.backend.Backend.SETTING);
        System.setProperty(stubs.backend.Backend.SETTING, "http://127.0.0.1:1/"); // nothing listens there
        try {
            ViewGroup right = (ViewGroup) a.findViewById(R.id.title_view);
            right.getChildAt(right.getChildCount() - 1).performClick();
            until("failed", () -> "昵称修改失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even when the wait times out, so later tests in the same process reach the
            // backend again.
            System.setProperty(stubs.backend.Backend.SETTING, server);
        }
        // The activity only finishes on success, so it must still be open after the failure toast.
        assertFalse(a.isFinishing());
    }

    /** The camera writes to the file the intent names (the FileProvider path's last segment). */
    static Intent shoot(Activity a) throws Exception {
        // Takes the request the activity started for a result; each call consumes one, so
        // successive calls answer successive requests in order.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        android.net.Uri out = i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Only the Uri's last segment is used, so the file is written directly in the external
        // cache directory under that name.
        try (java.io.OutputStream os = new java.io.FileOutputStream(new java.io.File(a.getExternalCacheDir(), out.getLastPathSegment()))) {
            // An 8 by 8 PNG gives the later crop and upload steps a real image to decode.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        // The returned intent is handed back to the activity as the request that the result
        // answers.
        return i;
    }

    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        guest();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAvatarActivity.class).putExtra("type", 1);
        Activity a = Robolectric.buildActivity(EditAvatarActivity.class, i).setup().get();
        // The first result answers the camera request; the activity then starts the crop request,
        // which the second shoot call picks up.
        shadowOf(a).receiveResult(shoot(a), Activity.RESULT_OK, null);
        // The crop result carries an empty Intent as data, where the camera result carried null.
        shadowOf(a).receiveResult(shoot(a), Activity.RESULT_OK, new Intent());
        until("uploaded", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A non-empty icon on the server shows the upload reached the user's profile.
        assertFalse(onServer().icon.isEmpty());
    }

    @Test
    public void startPageChoiceIsKept() throws Exception {
        Activity a = title("default_start_page");
        RecyclerView list = a.findViewById(R.id.listview);
        // Rows load after the activity starts, so the test waits for the expected text before
        // tapping.
        until("rows", () -> hasText(list, "默认进入书架"));
        // Tapping the row at adapter position 0 must store 0 under the same preference key.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, com.lanrera.zxbook.utils.PreferenceUtil.getInt("default_start_page"));
    }

    @Test
    public void updateNotificationPerBook() throws Exception {
        // The guest's id is kept because shelf and notification records are stored per user.
        long uid = guest();
        bg(() -> {
            // Book 104 is placed on this guest's shelf so the notification page has a row for it;
            // the same id is looked up below.
            BookShelfManager.getInstance().addRecord(new BookShelfRecord(104, "风起长安", "", "c.png", 1, 0), uid);
            return null;
        });
        Activity a = title("notification");
        RecyclerView list = a.findViewById(R.id.listview);
        until("book row", () -> hasText(list, "风起长安"));
        // Every visible child whose text matches is tapped; rows scrolled off screen are not
        // children and are not checked.
        for (int p = 0; p < list.getChildCount(); p++) if (hasText(list.getChildAt(p), "风起长安")) list.getChildAt(p).performClick();
        // rows start on; the tap turns this book's reminder off
        until("stored", () -> {
            // No record exists until a tap is stored; accepted false means this book's reminder
            // was turned off.
            UpdateNotificationRecord r = bg(() -> UpdateNotificationRecordManager.getInstance().getRecord(uid, 104));
            return r != null && !r.accepted;
        });
    }

    /** With the master switch turned off, a tap on a book's row stores nothing. */
    @Test
    public void rowTapWithMasterOffStoresNothing() throws Exception {
        long uid = guest();
        bg(() -> {
            BookShelfManager.getInstance().addRecord(new BookShelfRecord(102, "城南旧事录", "", "c.png", 1, 0), uid);
            return null;
        });
        Activity a = title("notification");
        RecyclerView list = a.findViewById(R.id.listview);
        until("book row", () -> hasText(list, "城南旧事录"));
        android.widget.Switch master = a.findViewById(R.id.btn_switch);
        // The master switch is the one with btn_switch in the activity's own layout, found before
        // any row's switch.
        master.setChecked(false);
        // A one-element array lets the polling lambda hand the found row back out.
        android.view.View[] row = {null};
        until("row off", () -> {
            // The row is looked up again on every round, so the latest bound view for the book is
            // used.
            for (int p = 0; p < list.getChildCount(); p++) if (hasText(list.getChildAt(p), "城南旧事录")) row[0] = list.getChildAt(p);
            // The row's own switch turning disabled shows that the master change has reached the
            // rows.
            return !row[0].findViewById(R.id.btn_switch).isEnabled();
        });
        row[0].performClick();
        // Nothing signals that no write happened, so a fixed pause gives any background store time
        // to occur.
        Thread.sleep(500);
        // The record is read before the master switch is turned back on, so that change cannot
        // affect what is checked.
        UpdateNotificationRecord r = bg(() -> UpdateNotificationRecordManager.getInstance().getRecord(uid, 102));
        master.setChecked(true); // the stored master setting outlives this test
        // The assertion comes after the reset, so a failure still leaves the master switch on.
        assertNull(r);
    }

    @Test
    public void faqPageOpensFeedback() throws Exception {
        guest();
        Activity a = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        // The help content fragment is already attached right after setup.
        assertNotNull(((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fl_content));
        // The click helper re-arms the shared click debounce first, so a click blocked by an
        // earlier test cannot fail this one.
        click(a.getWindow().getDecorView(), R.id.tv_feedback);
        // peek waits without consuming the intent, so the next line can still take and check it.
        until("feedback opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welfareTabShowsTheSignInPage() throws Exception {
        guest();
        // The "tab" extra names the fragment class that MainActivity should open on.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", WelfareFragment.class.getName());
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        until("sign-in page", () -> {
            for (android.support.v4.app.Fragment w : a.getSupportFragmentManager().getFragments())
                if (w instanceof WelfareFragment) for (android.support.v4.app.Fragment f : w.getChildFragmentManager().getFragments()) if (f instanceof HybridFragment) return true;
            return false;
        });
    }
}
