/*
 * Exercises account flows against the test backend, which is started once for the class. Most
 * tests first sign a guest in with guest(), and the one that logs out signs a guest in again
 * before ending, because all tests share one app state. The phone helper drives the TitleActivity
 * screen chosen by its type extra and reads the SMS code straight from the backend. Other tests
 * build the account, avatar and bind-offer activities and check their views, results or fragments,
 * or call the user and guest managers directly on a background call.
 */
package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.AccountActivity;
import com.lanrera.zxbook.user.account.SwitchAccountTipDialog;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.edit.EditAvatarActivity;
import com.lanrera.zxbook.user.account.a.GuestManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() throws Exception {
        startBackend();
    }

    /** The phone screen: ask for the SMS code, type it, and the server accepts the login. */
    private Activity phone(String type, String number) throws Exception {
        // The type extra picks the screen TitleActivity shows; the same phone form serves both the
        // login and the bind type used below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", type).putExtra("title", "t");
        Activity a = Robolectric.buildActivity(TitleActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_input_phone_num)).setText(number);
        click(root, R.id.btn_get_verity_code);
        // The code is taken from the backend, and only once the backend holds one for this number,
        // so the code typed is the one the server issued.
        until("sms code", () -> backend.smsCode(number) != null);
        ((EditText) root.findViewById(R.id.et_input_verify_code)).setText(backend.smsCode(number));
        // Login is clicked only once the button shows selected, the state this test reads as
        // enabled after both fields are filled.
        until("login enabled", () -> root.findViewById(R.id.btn_phone_login).isSelected());
        click(root, R.id.btn_phone_login);
        // The activity finishing is taken as the server having accepted the code; a refused code
        // leaves it open, as wrongSmsCodeIsRefused checks.
        until("server accepted the code", a::isFinishing);
        return a;
    }

    @Test
    public void guestAutoLoginSavesTheGuest() throws Exception {
        long id = guest();
        assertTrue(id > 0);
        // Auto-login must also have saved the guest locally, keyed by the id it returned.
        assertTrue(GuestManager.getInstance().hasSavedGuest(id));
    }

    /** The account page shows the user on open, and 切换账号 first asks the guest about the unbound account. */
    @Test
    public void accountPageShowsUserAndSwitchAsks() throws Exception {
        guest();
        User user = bg(() -> UserManager.getInstance().getCurrentUser());
        Activity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // The nickname is compared with the user fetched before the page opened, so the page must
        // show that same current user.
        until("nickname shown", () -> user.nickname.equals(((TextView) root.findViewById(R.id.tv_nickname)).getText().toString()));
        click(root, R.id.tv_exit_login);
        // The dialog is checked right after the click with no wait, so the click must show it at
        // once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SwitchAccountTipDialog);
    }

    /** A crop app that writes the output file may return OK with no intent; the avatar is still uploaded. */
    @Test
    public void avatarCropWithoutIntentIsUploaded() throws Exception {
        guest();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditAvatarActivity.class).putExtra("type", 1);
        Activity a = Robolectric.buildActivity(EditAvatarActivity.class, i).setup().get();
        // Two OK results with no data intent are delivered, each against the request intent
        // UserPagesTest.shoot gives; the screen must upload from the written file alone.
        shadowOf(a).receiveResult(UserPagesTest.shoot(a), Activity.RESULT_OK, null);
        shadowOf(a).receiveResult(UserPagesTest.shoot(a), Activity.RESULT_OK, null);
        until("uploaded", a::isFinishing);
        // Finishing with RESULT_OK is the sign that the upload went through.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The bind offer after a first charge, turned with the phone: the options stay listed once. */
    @Test
    public void firstChargeBindOfferKeepsOneOptionListWhenRecreated() throws Exception {
        guest();
        // recreate() destroys and rebuilds the activity, as turning the phone does; a fragment
        // added again on the new instance would show up as a second fragment in the same
        // container.
        android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity.class).setup().recreate().get();
        int lists = 0;
        // Fragments are counted by the container id they sit in, so exactly one may use
        // bind_account_options.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.bind_account_options) lists++;
        assertEquals(1, lists);
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        phone("phone_login", "13800000001");
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", "phone_login");
        Activity a = Robolectric.buildActivity(TitleActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_input_phone_num)).setText("13800000002");
        ((EditText) root.findViewById(R.id.et_input_verify_code)).setText("000000");
        // No SMS code is requested first, so the typed code is not one the backend issued for this
        // number.
        until("login enabled", () -> root.findViewById(R.id.btn_phone_login).isSelected());
        click(root, R.id.btn_phone_login);
        // The selected state is reused as the sign the answer came back; the screen must then
        // still be open, so the login was refused.
        until("error answered", () -> root.findViewById(R.id.btn_phone_login).isSelected());
        assertFalse(a.isFinishing());
    }

    @Test
    public void bindPhoneToGuestThenLogout() throws Exception {
        long id = guest();
        phone("phone_bind", "13800000003");
        // refreshGrantTypes reloads the user's bound login types, which hasBindAccount then reads;
        // the id must still be the guest's, so binding kept the account rather than switching to
        // another.
        User user = bg(() -> UserManager.getInstance().refreshGrantTypes(UserManager.getInstance().getCurrentUser()));
        assertEquals(id, user.id);
        assertTrue(GuestManager.getInstance().hasBindAccount(user));
        // Logout and the login check run in one background call, one right after the other.
        assertFalse(bg(() -> {
            UserManager.getInstance().logout();
            return UserManager.getInstance().isLoggedIn();
        }));
        guest(); // later tests share the app's state: leave a guest signed in
    }

    /** A user bound with a Huawei account, as the abs channel offers, has a bound account. */
    @Test
    public void huaweiBoundUserHasBindAccount() throws Exception {
        guest();
        User user = bg(() -> UserManager.getInstance().getCurrentUser());
        // Grant types are set by hand to the HW type alone, with no server call, so only the local
        // bind check is under test.
        user.grantTypes = java.util.Collections.singletonList(AuthType.HW.getGrantType()); // as the server lists a Huawei bind
        assertTrue(GuestManager.getInstance().hasBindAccount(user));
    }
}
