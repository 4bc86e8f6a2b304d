/*
 * Tests drive ad requests through AdRequest against a backend that each test starts and stops for
 * itself, and the SDK is initialised for every test. Requests are built by code id and hand
 * results to listener callbacks, which record them in lists or counters. await then polls those
 * until a condition holds. The feed test goes on to bind the ad into a real window and checks
 * exposure, touch and click handling. Other tests cover recycling, the error path, the splash ad's
 * skip and the reward-video player's events.
 */
package com.talmetec.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetec.api2.view.ApiWebViewActivity;
import com.talmetec.api2.rewardvideo.RewardActivity;
import com.talmetec.sdk.client.feedlist.FeedListNativeAdListener;
import com.talmetec.sdk.client.splash.SplashAdListener;
import com.talmetec.sdk.client.video.RewardVideoAdListener;
import com.talmetec.sdk.client.view.AdLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.Backend;

/** Ad requests of the WY SDK, from AdRequest to the own ad server and back to a shown, exposed and clicked ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestTest {
    Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, which tearDown stops, so no state carries between tests.
        backend = Backend.start(0);
        // The SDK is initialised before any request is built in a test.
        AdRequest.init(RuntimeEnvironment.getApplication(), new SdkConfiguration.Builder().setAppName("zx").build());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each round both advances the main looper by 25 ms, running posted callbacks, and sleeps 25
     * ms of real time so background threads can progress; 200 rounds give about 5 seconds before
     * the final call asserts.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void feedAdIsLoadedShownExposedAndClicked() throws Exception {
        final List<NativeAdData> loaded = new ArrayList<>();
        final List<AdError> errors = new ArrayList<>();
        new AdRequest.Builder(RuntimeEnvironment.getApplication()).setCodeId("wy_feed")
                .appendParameter("com.sdk.key.ESP", 262144).setAdRequestCount(1).build()
                .loadFeedListNativeAd(new FeedListNativeAdListener() {
                    public void onAdLoaded(List<NativeAdData> list) {
                        loaded.addAll(list);
                    }

                    public void onAdError(AdError error) {
                        errors.add(error);
                    }
                });
        // Either outcome ends the wait, so an error fails fast instead of running out the whole
        // budget.
        await(() -> !loaded.isEmpty() || !errors.isEmpty());
        // Comparing the list's text with "[]" puts any error's description in the failure message.
        assertEquals("[]", errors.toString());
        NativeAdData ad = loaded.get(0);
        assertEquals("读书季", ad.getTitle());

        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        // events[0] counts exposures and events[1] counts clicks.
        final int[] events = new int[2];
        // The ad is bound onto the title view, and the returned view wraps it as an AdLayout.
        View shown = ad.bindView(title, null, null, null, new NativeAdListener() {
            public void onADExposed() {
                events[0]++;
            }

            public void onADClicked() {
                events[1]++;
            }

            public void onAdError(AdError error) {
            }
        });
        assertTrue(shown instanceof AdLayout);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The view gets a 400 by 200 size inside a window, so it can lay out and be drawn.
        root.addView(shown, new FrameLayout.LayoutParams(400, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing into a bitmap the same size as the view is what triggers the single exposure
        // callback.
        shown.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(1, events[0]);

        long t = SystemClock.uptimeMillis();
        // A down event and an up event are sent at (100, 50) and then (120, 60).
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 60, 0));
        // The recorded click width of 400 matches the width the view was given in the layout.
        assertEquals(400, ((AdLayout) shown).clickInfo.width);
        shown.performClick();
        // The second click must not count again.
        shown.performClick();
        assertEquals("a second click is not counted", 1, events[1]);
        // The click started its activity from the application context, so it is read from the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ApiWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/", next.getStringExtra("mClickUrl"));
    }

    @Test
    public void feedAdDroppedBeforeItIsShownIsRecycled() throws Exception {
        final List<NativeAdData> loaded = new ArrayList<>();
        new AdRequest.Builder(RuntimeEnvironment.getApplication()).setCodeId("wy_feed")
                .appendParameter("com.sdk.key.ESP", 262144).setAdRequestCount(1).build()
                .loadFeedListNativeAd(new FeedListNativeAdListener() {
                    public void onAdLoaded(List<NativeAdData> list) {
                        loaded.addAll(list);
                    }

                    public void onAdError(AdError error) {
                    }
                });
        await(() -> !loaded.isEmpty());
        // recycle() reports true for an ad that was loaded but never bound or shown.
        assertTrue(loaded.get(0).recycle());
    }

    @Test
    public void noFillReachesTheListenerAsAnError() throws Exception {
        final List<AdError> errors = new ArrayList<>();
        // An empty code id is used so the request fails.
        new AdRequest.Builder(RuntimeEnvironment.getApplication()).setCodeId("").build()
                .loadFeedListNativeAd(new FeedListNativeAdListener() {
                    public void onAdLoaded(List<NativeAdData> list) {
                    }

                    public void onAdError(AdError error) {
                        errors.add(error);
                    }
                });
        await(() -> !errors.isEmpty());
        // The failure must reach the listener with 50000 as its error code.
        assertEquals(50000, errors.get(0).getErrorCode());
    }

    @Test
    public void splashAdIsShownInTheContainerAndClosesOnSkip() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> events = new ArrayList<>();
        // The container set on the builder is where the splash view is placed; the timeout is 5000
        // ms.
        new AdRequest.Builder(activity).setCodeId("wy_splash").setTimeoutMs(5000).setAdContainer(container).build()
                .loadSplashAd(new SplashAdListener() {
                    public void onAdError(AdError error) {
                        events.add("error " + error);
                    }

                    public void onAdClicked() {
                        events.add("click");
                    }

                    public void onAdShow() {
                        events.add("show");
                    }

                    public void onAdExposure() {
                        events.add("exposure");
                    }

                    public void onAdDismissed() {
                        events.add("dismiss");
                    }
                });
        await(() -> !events.isEmpty());
        // Show and exposure arrive in that order before any tap.
        assertEquals("[show, exposure]", events.toString());
        ViewGroup shown = (ViewGroup) container.getChildAt(0);
        ((TextView) shown.getChildAt(1)).performClick();
        // Dismiss is recorded right after the tap, without any extra idling.
        assertEquals("[show, exposure, dismiss]", events.toString());
    }

    @Test
    public void rewardVideoOpensThePlayerAndReportsTheReward() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> events = new ArrayList<>();
        new AdRequest.Builder(activity).setCodeId("wy_video").build().loadRewardVideoAd(new RewardVideoAdListener() {
            public void onAdError(AdError error) {
                events.add("error " + error);
            }

            public void onAdDismissed() {
                events.add("dismiss");
            }

            public void onAdClicked() {
                events.add("click");
            }

            public void onAdShow() {
                events.add("show");
            }

            public void onAdExposure() {
                events.add("exposure");
            }

            public void onAdVideoCompleted() {
                events.add("completed");
            }

            public void onAdReward() {
                events.add("reward");
            }
        });
        // Either the player starting or any callback ends the wait, so an early error shows up in
        // the assertions below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || !events.isEmpty());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        // The player is built from the very intent the SDK started and is taken through setup.
        org.robolectric.android.controller.ActivityController<RewardActivity> player = Robolectric.buildActivity(RewardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Show and exposure are reported once the player has started, before playback completes.
        assertEquals("[show, exposure]", events.toString());
        ViewGroup root = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        // The completion listener on the player's VideoView is invoked directly to finish the
        // video.
        shadowOf((android.widget.VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        // Closing the player runs its pause, stop and destroy steps, after which dismiss must
        // follow completed and reward.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, exposure, completed, reward, dismiss]", events.toString());
    }
}
