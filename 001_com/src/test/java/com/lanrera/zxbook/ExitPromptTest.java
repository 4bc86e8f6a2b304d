/*
 * Checks the main screen's two-press exit for a signed-out user: the first back press only shows
 * the prompt toast and leaves the activity open, and the second back press finishes it.
 */
package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitPromptTest {
    /** Signed out, back on the main screen first asks to press again; a second back within 2 s leaves. */
    @Test
    public void secondBackLeaves() throws Exception {
        ready();
        // The logout runs on its own executor thread, and get() waits for it to finish, so the
        // user is signed out before MainActivity is built.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(com.lanrera.zxbook.user.account.UserManager.getInstance()::logout).get();
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.onBackPressed();
        until("prompt", () -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        until("left", main::isFinishing);
        c.destroy();
    }
}
