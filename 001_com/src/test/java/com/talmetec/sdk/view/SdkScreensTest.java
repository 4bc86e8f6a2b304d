/*
 * Drives each of the SDK's own activities under Robolectric, then touches their views and checks
 * what they load, start, finish or return. Each activity is built either from the intent the SDK
 * itself started, read back from the shadow application, or from an intent made by hand. Before
 * every test, setUp initializes AdClientContext with the test application. checksToday reads the
 * count of anti-fraud checks stored for the current day, so the drag and slide tests can assert
 * how a completed check changes it.
 */
package com.talmetec.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrifen.sdk.third.report.lockscreen.LockerWebActivity;
import com.talmetec.R;
import com.talmetec.api2.common.AdManager;
import com.talmetec.api2.view.ApiWebViewActivity;
import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.helper.CountKeyHelper;
import com.talmetec.sdk.service.ServiceManager;
import com.talmetec.sdk.service.ad.ISpamService;
import com.talmetec.sdk.view.activity.DragActivity;
import com.talmetec.sdk.view.activity.SlideUnlockActivity;
import com.talmetec.sdk.view.widget.DragView;
import com.talmetec.sdk.view.widget.SlideUnlockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The SDK's own screens: the ad landing page, the two anti-fraud checks and the lock-screen page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkScreensTest {
    /**
     * A fresh application from Robolectric for each test.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, ahead of any SDK screen or service lookup.
        AdClientContext.init(app);
    }

    /**
     * Sleeps 100 times 20 ms, about 2 s, so background writes can land, then reads the counter
     * under CountKeyHelper.currentKey(); 0 when nothing is stored.
     */
    int checksToday() throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
        }
        return ServiceManager.getService(ISpamService.class).getDataProvider().getInt(CountKeyHelper.currentKey(), 0);
    }

    @Test
    public void landingPageLoadsTheAdPageAndHandsDownloadsToTheAd() {
        final List<String> downloads = new ArrayList<>();
        // The callback is registered under request id req1; start below passes the same id so the
        // page can reach it.
        AdManager.getInstance().register("req1", new ApiWebViewActivity.WebViewCallback() {
            public void onPageDone() {
            }

            public void onDownload(String url) {
                downloads.add(url);
            }
        });
        // The arguments are title, URL and request id; start only records the intent, which the
        // next line reads back.
        ApiWebViewActivity.start(app, "读书季", "https://example.org/a", "req1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ApiWebViewActivity page = Robolectric.buildActivity(ApiWebViewActivity.class, intent).setup().get();
        assertEquals("读书季", ((TextView) page.findViewById(R.id.jhsdk_ad_title)).getText().toString());
        WebView web = page.findViewById(R.id.jhsdk_webview);
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        // Simulates the WebView starting an APK download; the page must pass the URL to the
        // registered callback.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.org/a.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals("[https://example.org/a.apk]", downloads.toString());
        page.findViewById(R.id.jhsdk_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void landingPageHandsOtherSchemesToTheSystemAndCloses() {
        // A hand-made intent carrying only a market: URL in mClickUrl, with no title or request
        // id.
        Intent intent = new Intent(app, ApiWebViewActivity.class).putExtra("mClickUrl", "market://details?id=x");
        ApiWebViewActivity page = Robolectric.buildActivity(ApiWebViewActivity.class, intent).setup().get();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(page.isFinishing());
    }

    @Test
    public void dragCheckPassesWhenTheLabelIsDroppedOnTheTarget() throws Exception {
        // Read first so the final assertion checks a difference of one rather than an absolute
        // count.
        int before = checksToday();
        DragActivity page = Robolectric.setupActivity(DragActivity.class);
        // Idling lets layout run, so both views have positions before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        DragView drag = page.findViewById(R.id.drag_view);
        Rect target = new Rect();
        page.findViewById(R.id.target_view).getHitRect(target);
        // The label's centre in its parent's coordinates; for example, left 100 and width 80 give
        // x = 140.
        float x = drag.getLeft() + drag.getWidth() / 2f, y = drag.getTop() + drag.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point is a drop at the start, so the check must not pass.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse("dropped where it started", page.isFinishing());
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves to the target's centre and lifts there, which completes the check.
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, target.centerX(), target.centerY(), 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, target.centerX(), target.centerY(), 0));
        assertTrue(page.isFinishing());
        // The completed check adds exactly one to today's count.
        assertEquals(before + 1, checksToday());
    }

    @Test
    public void slideUnlockIsShownUntilThreeChecksADay() throws Exception {
        ISpamService spam = ServiceManager.getService(ISpamService.class);
        SlideUnlockActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SlideUnlockActivity page = Robolectric.buildActivity(SlideUnlockActivity.class, intent).setup().get();
        SlideUnlockView slider = page.findViewById(R.id.slide_to_unlock);
        // 60 is short of a full slide, so letting go must reset the slider to 0.
        slider.setProgress(60);
        // Called directly because setProgress alone does not count as the finger lifting.
        slider.onStopTrackingTouch(slider);
        assertEquals("let go early, it slides back", 0, slider.getProgress());
        slider.setProgress(100);
        slider.onStopTrackingTouch(slider);
        assertTrue(page.isFinishing());
        // The one completed slide is the first check counted today.
        assertEquals(1, checksToday());
        // Two more reported results bring today's count to three.
        spam.reportCheckResult(0);
        spam.reportCheckResult(0);
        SlideUnlockActivity.launch(app);
        // Null means this launch started no activity, because three checks have been done today.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenPageShowsThePageAndOneIconAd() {
        // Only one icon position id is given, so only the first buoy should hold an ad.
        Intent intent = new Intent(app, LockerWebActivity.class).putExtra("url", "https://example.org/lock")
                .putExtra("iconPositionId1", "icon1");
        LockerWebActivity page = Robolectric.buildActivity(LockerWebActivity.class, intent).setup().get();
        // Idling lets the page load its URL and the icon ad posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/lock", shadowOf((WebView) page.findViewById(com.dhcw.sdk.R.id.lock_web_view)).getLastLoadedUrl());
        assertEquals(1, ((ViewGroup) page.findViewById(com.dhcw.sdk.R.id.first_buoy)).getChildCount());
        assertEquals(View.GONE, page.findViewById(com.dhcw.sdk.R.id.second_buoy).getVisibility());
        page.findViewById(com.dhcw.sdk.R.id.btn_web_back_lock).performClick();
        assertTrue(page.isFinishing());
        // Going back finishes the page with a result intent whose rollback extra is true.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("rollback", false));
    }
}
