/*
 * Robolectric test of the exit dialog. With a backend and a fresh guest user, it opens
 * MainActivity and waits until ExitManager has both a loaded config and its private recommendBean
 * field, read by reflection. Only then does it press back and check the dialog's message, because
 * the asserted text comes from that server data.
 */
package com.lanrera.zxbook.main.exit;

import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /** A new reader's back press shows the server's exit text with the new-user gift still to take. */
    @Test
    public void backShowsServerTextWithNewUserGift() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("exit config", () -> ExitManager.getInstance().loadConfig() != null && ReflectionHelpers.getField(ExitManager.getInstance(), "recommendBean") != null);
        main.onBackPressed();
        until("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        // The match is exact, so any change to the backend's exit text or to its gift amount
        // breaks this assertion.
        assertEquals("新人礼包30书币还没领，确定要退出吗？", msg.getText().toString());
    }
}
