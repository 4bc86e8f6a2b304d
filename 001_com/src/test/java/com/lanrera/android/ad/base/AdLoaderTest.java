/*
 * Robolectric tests of AdLoader with splash ads. Each test initializes AdManager2 with a
 * statistics hook that records event names in reports. It builds a SplashAd2 on a real activity
 * and records listener calls in calls. The first two tests register a CsjAdProvider and a rule
 * that picks CSJ at rate 100; the third gives a rule with no groups. The main looper only runs
 * when the tests idle it by hand, so posted callbacks happen at those points.
 */
package com.lanrera.android.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.splash.SplashAd2;
import com.lanrera.android.ad.base.splash.SplashListener;
import com.lanrera.android.csj.CsjAdProvider;
import com.lanrera.android.util.AppHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoaderTest {
    /**
     * JUnit makes a new instance for each test, so both lists start empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();

    @Test
    public void splashFromPangleIsShownWithCallbacksAndStats() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.setApplication(app);
        CsjAdProvider csj = new CsjAdProvider();
        csj.setAdSlotConfig(new AdSlotConfig().setAppId("5001").addSplashId("887001"));
        AdManager2.getInstance().registerProvider(csj);
        AdInitParams params = new AdInitParams();
        params.setApplication(app);
        params.setStatistics((event, slotId, extras) -> reports.add(event));
        AdManager2.getInstance().init(params);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashAd2 splash = new SplashAd2();
        splash.setActivity(activity);
        splash.setContainer(container);
        splash.setCountDownTime(5);
        splash.setPositionCode(PositionCode.first);
        splash.setAdRuleConfig(rule(AdCode.CSJ));
        splash.setListener(listener());

        AdCallback handle = AdLoader.loadAd(splash);
        // Runs the tasks posted to the main looper so that the request, success and exposure steps
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("request", "success", "exposed")));
        // The shown ad is expected as the first child of the ad_container view, and its text ends
        // with splash id 887001 from the slot config.
        TextView ad = (TextView) ((FrameLayout) container.findViewById(com.lanrera.zxbook.R.id.ad_container)).getChildAt(0);
        assertEquals("广告 887001", ad.getText().toString());
        assertTrue(reports.toString(), reports.containsAll(Arrays.asList("ad_request", "ad_request_success", "ad_exposed")));
        // Releases the loaded ad through the handle that loadAd returned.
        handle.release();
    }

    @Test
    public void skipInTheLastSecondEndsTheSplashOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.setApplication(app);
        CsjAdProvider csj = new CsjAdProvider();
        csj.setAdSlotConfig(new AdSlotConfig().setAppId("5001").addSplashId("887001"));
        AdManager2.getInstance().registerProvider(csj);
        AdInitParams params = new AdInitParams();
        params.setApplication(app);
        params.setStatistics((event, slotId, extras) -> reports.add(event));
        AdManager2.getInstance().init(params);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashAd2 splash = new SplashAd2();
        splash.setActivity(activity);
        splash.setContainer(container);
        splash.setPositionCode(PositionCode.first);
        splash.setAdRuleConfig(rule(AdCode.CSJ));
        splash.setListener(listener());
        AdLoader.loadAd(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500)); // the count shows 1
        // performClick returns true only when the skip view has a click listener, so this also
        // asserts that skip is wired up.
        assertTrue(container.findViewById(com.lanrera.zxbook.R.id.skip_view).performClick());
        // Two more seconds pass after the skip, enough for a countdown still running to reach its
        // end; the asserts require skip and no timeover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(calls.toString(), calls.contains("skip"));
        assertFalse(calls.toString(), calls.contains("timeover"));
    }

    @Test
    public void aRuleWithoutGroupsReportsAnError() {
        AppHelper.setApplication(RuntimeEnvironment.getApplication());
        AdInitParams params = new AdInitParams();
        params.setApplication(RuntimeEnvironment.getApplication());
        params.setStatistics((event, slotId, extras) -> reports.add(event));
        AdManager2.getInstance().init(params);
        SplashAd2 splash = new SplashAd2();
        splash.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        splash.setPositionCode(PositionCode.first);
        AdRuleConfig empty = new AdRuleConfig();
        empty.positionCode = PositionCode.first;
        splash.setAdRuleConfig(empty);
        splash.setListener(listener());
        AdLoader.loadAd(splash);
        // The looper is never idled here, so the test expects the AD_GROUP_IS_NULL error to arrive
        // during loadAd itself.
        assertTrue(calls.toString(), calls.contains("error " + AdErrorCode.AD_GROUP_IS_NULL.code));
    }

    /**
     * One SDK group holding a single item of the given code at rate 100, so that source is the
     * only one to choose.
     */
    private static AdRuleConfig rule(AdCode code) {
        Item item = new Item();
        item.adCode = code;
        item.rate = 100;
        AdGroup group = new AdGroup();
        group.sourceType = SourceType.SDK;
        group.items = Collections.singletonList(item);
        AdRuleConfig rule = new AdRuleConfig();
        rule.positionCode = PositionCode.first;
        rule.adGroups = Collections.singletonList(group);
        return rule;
    }

    /**
     * Each callback records a short tag in calls; errors add their code, for example "error "
     * followed by the code.
     */
    private SplashListener listener() {
        return new SplashListener() {
            public void onAdRequest() { calls.add("request"); }
            public void onAdRequestSuccess(AdCallback callback) { calls.add("success"); }
            public void onAdRequestError(int code, String msg, AdCallback callback) { calls.add("error " + code); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdExposed() { calls.add("exposed"); }
            public void onAdSkip() { calls.add("skip"); }
            public void onAdTimeOver() { calls.add("timeover"); }
            public void onAdDismissed() { calls.add("dismissed"); }
            public void onSelfAdClicked(String source) { calls.add("self"); }
        };
    }
}
