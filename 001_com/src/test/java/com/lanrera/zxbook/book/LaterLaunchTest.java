package com.lanrera.zxbook.book;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.user.shelf.BookShelfManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A launch after the first, in a class of its own: its JVM (one a class) runs no other test's screens or threads,
 * so the account starts as a later launch finds it, its shelf empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {
    /** Consent given and the flag set, as the first launch leaves them: the server's default books are shelved. */
    @Test
    public void laterLaunchShelvesServerDefaultBooks() throws Exception {
        UserTests.startBackend();
        long uid = UserTests.guest(); // the account the first launch left
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CtaManager.getInstance().grantPermission();
        PreferenceUtil.putBoolean("package_books", true);
        BookShelfManager m = BookShelfManager.getInstance();
        Robolectric.buildActivity(SplashActivity.class).setup();
        until("default books", () -> bg(() -> m.hasRecord(101, "", uid) && m.hasRecord(103, "", uid)));
    }
}
