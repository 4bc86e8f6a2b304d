package com.lanrera.zxbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Shared steps of the app-shell tests: backend, consent and permissions given, waiting, started screens. */
public final class CoreTests {
    static Backend backend;

    static Application ready() throws Exception {
        if (backend == null) backend = Backend.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** A plain screen to start others from, as the app always does. */
    static android.app.Activity host() {
        return org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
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

    /** A finger's tap on the middle of the view, handed to its window as Android does: what lies there gets it. */
    public static void touch(android.view.View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The next activity the app started for the given class (others are skipped). */
    static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        until(cls.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
