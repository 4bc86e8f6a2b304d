package com.lanrera.zxbook.view.recommenddialog;

import static org.junit.Assert.*;


import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecommendPopupTest {
    /** The server's pop-up is picked once; after it was shown, its limits keep it from coming again, and no other group has one to take its place. */
    @Test
    public void shownWindowRespectsDailyLimit() throws Exception {
        Backend.shared();
        RecommendDialogLoader loader = new RecommendDialogLoader();
        RecommendDialogLoader.FetchedDialog first = worker(loader);
        assertNotNull(first);
        String key = first.toBean().windowContent.uniqueKey;
        loader.markShown(first);
        RecommendDialogLoader.FetchedDialog second = worker(loader);
        assertNull(second);
    }

    /** A logged-out user taps the free-membership pop-up and backs out of the login: nothing crashes. */
    @Test
    public void freeRewardWithoutLoginDoesNotCrash() throws Exception {
        Backend.shared();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        ExecutorService io = Executors.newSingleThreadExecutor();
        RxJavaPlugins.setErrorHandler(crashes::add);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            new RecommendDialogHelper(null).obtainFreeReward(null, false);
            Intent login = null;
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(50);
                login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull(login);
            UserManager.getInstance().getLoginHandler().onLoginCancel();
            io.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
            io.shutdown();
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** The loader works off the main thread, as the helper runs it. */
    private static RecommendDialogLoader.FetchedDialog worker(RecommendDialogLoader loader) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(loader::fetchDialog).get();
    }
}
