package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.CtaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** First launch: the consent dialog, "agree", the splash, then the main screen with its five tabs and the bundled book on the shelf. */
    @Test
    public void splashLeadsToMainWithFiveTabs() throws Exception {
        ready();
        android.app.Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(consent.findViewById(android.R.id.button1).performClick());
        assertTrue(CtaManager.getInstance().isPermissionGranted());
        // the splash ad with its countdown, then the main screen
        until("splash ad", () -> splash.findViewById(R.id.skip_view) != null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        Intent main = started(MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = c.get();
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};
        StringBuilder names = new StringBuilder();
        for (int id : items) {
            names.append(((TextView) activity.findViewById(R.id.bottom_view).findViewById(id).findViewById(R.id.tv_name)).getText()).append(' ');
        }
        assertEquals("书架 精选 免费 书库 福利 ", names.toString());
        activity.selectTab(com.lanrera.zxbook.book.shelf.BookShelfFragment.class.getName(), true);
        until("bundled book on the shelf", () -> shown(activity.getWindow().getDecorView(), "朝夕入门指南"));
        c.destroy();
    }

    /** The next launch, with the settings this one fetched (useZxEventV2), sends the app's own statistics: the server keeps them for the device. */
    @Test
    public void nextLaunchSendsStatisticsToTheServer() throws Exception {
        android.app.Application app = ready();
        CtaManager.getInstance().grantPermission(); // with the permissions, the server's settings are fetched
        until("settings", () -> com.lanrera.zxbook.base.config.Config.USE_ZX_STATS.getBooleanValue());
        int before = backend.events().values().stream().mapToInt(java.util.List::size).sum();
        com.lanrera.zxbook.base.stat.StatsUtils.init(app, "YOUR_UMENG_APP_KEY"); // as InitHelper does at launch
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop(); // the app goes to the background: its events are sent
        until("events at the server", () -> backend.events().values().stream().mapToInt(java.util.List::size).sum() > before);
    }

    /** With the server out of reach the main screen opens: the float widget's failed request hides it, and no failed request crashes the app. */
    @Test
    public void mainScreenOpensWithoutTheServer() throws Exception {
        ready();
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        String server = System.getProperty("zx.server");
        System.setProperty("zx.server", "http://127.0.0.1:1/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 40; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(android.view.View.GONE, activity.findViewById(R.id.floatWidget).getVisibility());
        } finally {
            System.setProperty("zx.server", server);
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
        assertEquals("[]", crashes.toString());
    }

    private static boolean shown(android.view.View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
