package com.lanrera.zxbook.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lanrera.zxbook.user.account.UserManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.backend.Backend;

/** Shared steps of the user tests: the backend replacement, waiting for the app's threads, a guest. */
public final class UserTests {
    public static Backend backend;

    public static void startBackend() throws Exception {
        if (backend == null) backend = Backend.shared();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = done.call();
            if (ok != null && ok) return;
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, false);
    }

    /** Runs a call the app makes on a worker thread (database, network) and waits for it. */
    public static <T> T bg(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        until("background call", task::isDone);
        return task.get();
    }

    /** The app's own auto-login: a guest account from the server. */
    public static long guest() throws Exception {
        // the user lets the app keep its device id on storage, as on a phone
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return bg(() -> {
            com.lanrera.zxbook.utils.PreferenceUtil.remove2("has_load_guest_account"); // a fresh install: the app keeps its prefs across tests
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
