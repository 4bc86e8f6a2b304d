package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lanrera.zxbook.user.account.UserManager;

import stubs.backend.Backend;

/** Shared steps of the user tests: the backend replacement, waiting for the app's threads, a guest. */
public final class UserTests {
    public static Backend backend;

    public static void startBackend() throws Exception {
        if (backend == null) backend = Backend.shared();
    }

    /** The app's own auto-login: a guest account from the server. */
    public static long guest() throws Exception {
        // the user lets the app keep its device id on storage, as on a phone
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return bg(() -> {
            com.lanrera.zxbook.utils.PreferenceUtil.remove("has_load_guest_account"); // a fresh install: the app keeps its prefs across tests
            UserManager users = UserManager.getInstance();
            if (!com.lanrera.zxbook.user.account.a.GuestManager.getInstance().hasSavedGuest(users.getCurrentUserId())) users.logout(); // another test's account
            users.autoLogin();
            return users.getCurrentUserId();
        });
    }

    public static void click(View root, int id) throws Exception {
        // ButterKnife's click debounce is static: re-arm it if an earlier test's activity went away first
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debounce re-arms on the next loop
    }
}
