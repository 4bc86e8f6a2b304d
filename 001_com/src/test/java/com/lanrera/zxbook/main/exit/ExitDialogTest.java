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

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /** A signed-in reader's back press shows the server's exit text with the coins still to take today. */
    @Test
    public void backShowsServerTextWithTodaysCoins() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("exit config", () -> ExitManager.getInstance().loadConfig() != null);
        main.onBackPressed();
        until("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        // a new guest has not signed in (5) and has three reward videos left (3 x 10)
        assertEquals("今天还有35书币可以领，确定要退出吗？", msg.getText().toString());
    }
}
