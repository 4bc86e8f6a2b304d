/*
 * Checks that the ad rules served by the test backend reach each screen that shows ads: the
 * splash, the reader splash, the reader's bottom banner and its between-page ad, and the task
 * screens opened by /ad_task links. Each test opens its screens through open, which records their
 * controllers so that tearDown can take them down. Detection goes through shows, which looks for a
 * shown TextView whose text equals the expected ad label. launch opens the splash first, so the
 * rules are already fetched when a reader or task screen is built.
 */
package com.lanrera.zxbook.ad;

import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.splash.AdReaderSplashActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderView;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.utils.CtaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The server's ad rules reach each placement: the platform's ad shows where the screen puts it. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {
    @Before
    public void setUp() throws Exception {
        UserTests.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CtaManager.getInstance().grantPermission();
    }

    /**
     * Controllers of the screens opened in the current test, in the order they were opened; JUnit
     * makes a new instance for each test, so the list never carries screens over from another
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy(); // the reader's ad helper leaves its listeners with the screen
    }

    /**
     * setup() takes the activity through create, start and resume; the intent may be null, as for
     * the splash.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    @Test
    public void splashShowsTheAdOfTheFirstRule() throws Exception {
        Activity splash = open(SplashActivity.class, null);
        until("splash ad", () -> shows(splash.findViewById(R.id.ad_container), "广告 tt-first"));
    }

    @Test
    public void readerSplashShowsItsAdAndAnswersOkOnceSeen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The reader splash is started from a plain host activity with an empty Stage, and the
        // intent the host records is then used to build it.
        AdReaderSplashActivity.start(host, "reader", new AdStrategyBean.Strategy.Stage(), PositionCode.first, 7);
        Activity splash = open(AdReaderSplashActivity.class, shadowOf(host).getNextStartedActivity());
        until("splash ad", () -> shows(splash.findViewById(R.id.ad_container), "广告 tt-first"));
        // performClick returns true only when a click listener ran, so this also checks that the
        // skip view has one.
        assertTrue(splash.findViewById(R.id.skip_view).performClick());
        assertTrue(splash.isFinishing());
        // Skipping after the ad has been shown must finish the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void freeBookShowsTheReaderBottomBanner() throws Exception {
        // The guest account and launch come first, so the reader opens with a user signed in and
        // the ad rules fetched.
        UserTests.guest();
        launch();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.startReaderAtChapter(host, 101, 101001, 0);
        ReaderActivity reader = open(ReaderActivity.class, shadowOf(host).getNextStartedActivity());
        until("bottom banner", () -> shows(reader.findViewById(R.id.fl_bottom_ad), "广告 tt-reader_bottom_banner"));
    }

    @Test
    public void localBookShowsTheInterstitialBetweenPages() throws Exception {
        UserTests.guest();
        launch();
        // The file starts with a chapter heading line, and lines are added until the text passes
        // 9000 characters, which gives the reader several pages to turn.
        StringBuilder text = new StringBuilder("第1章 开篇\n");
        while (text.length() < 9000) text.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。寒来暑往，秋收冬藏。闰余成岁，律吕调阳。\n");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is written as UTF-8 bytes.
            out.write(text.toString().getBytes("UTF-8"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.startReaderByPath(host, file.getPath(), 2);
        ReaderActivity reader = open(ReaderActivity.class, shadowOf(host).getNextStartedActivity());
        ReaderView pages = reader.findViewById(R.id.readerView);
        View ads = reader.findViewById(R.id.adContainer);
        // bookReader is private, so it is read by reflection; the wait ends once ReaderView has
        // been measured and the presenter holds book info.
        until("page laid out", () -> pages.getWidth() > 0 && ((ReaderPresenter) ReflectionHelpers.getField(reader, "bookReader")).getBookInfo() != null);
        // the reader's ad settings (an ad after every 5 pages) put an ad page among the first pages turned
        for (int i = 0; i < 12 && !shows(ads, "广告 tt-interstitial"); i++) {
            pages.setTurnForward(true);
            int[] looks = {0};
            // The counter makes the condition false on its first four checks, so until must check
            // at least five times between turns.
            until("next page read", () -> ++looks[0] > 4); // the next pages are laid out (and the ad fetched) in the background
        }
        assertTrue("ad page", shows(ads, "广告 tt-interstitial"));
    }

    /** An ad task link carrying the served ad_task rule: its network's feed ad shows, not 任务加载失败. */
    @Test
    public void adTaskPageShowsTheAdOfItsRule() throws Exception {
        launch();
        // The served ad_task rule is read back from AdConfigManager and sent as JSON in the link's
        // rules parameter.
        String rule = com.lanrera.android.util.JsonUtil.toJson(AdConfigManager.getInstance().getAdRuleConfig(PositionCode.ad_task));
        Activity main = open(com.lanrera.zxbook.MainActivity.class, null); // the link comes from a page of the running app
        assertTrue(com.lanrera.zxbook.common.router.UriRouter.route(main, com.lanrera.zxbook.common.router.UriRouter.route("/ad_task")
                .appendQueryParameter("key", "t1").appendQueryParameter("task", "{\"duration\": 5}").appendQueryParameter("rules", rule).build()));
        Intent next;
        while (!(next = shadowOf(main).getNextStartedActivity()).getComponent().getClassName().endsWith("AdTaskActivity")) ;
        Activity task = open(com.lanrera.zxbook.ad.task.AdTaskActivity.class, next);
        until("ad task ad", () -> shows(task.findViewById(R.id.ad_container), "读书季")); // the own ad server's ad, from the rule's feed slot
    }

    /** A reading task (type 3) whose ad positions read "100, 200": the chapter text shows between its ads. */
    @Test
    public void readingTaskWithSpacedAdPositionsShowsTheChapter() throws Exception {
        launch();
        // The reading task is sent the interstitial rule instead of the ad_task rule.
        String rule = com.lanrera.android.util.JsonUtil.toJson(AdConfigManager.getInstance().getAdRuleConfig(PositionCode.interstitial));
        Activity main = open(com.lanrera.zxbook.MainActivity.class, null);
        // type 3 selects the reading task, and adPosition keeps a space after the comma, as in
        // "100, 200".
        assertTrue(com.lanrera.zxbook.common.router.UriRouter.route(main, com.lanrera.zxbook.common.router.UriRouter.route("/ad_task")
                .appendQueryParameter("key", "t2").appendQueryParameter("type", "3")
                .appendQueryParameter("task", "{\"bookId\": 101, \"title\": \"读书任务\", \"adPosition\": \"100, 200\"}").appendQueryParameter("rules", rule).build()));
        Intent next;
        while (!(next = shadowOf(main).getNextStartedActivity()).getComponent().getClassName().endsWith("TitleActivity")) ;
        Activity task = open(com.lanrera.zxbook.book.TitleActivity.class, next);
        // The chapter line and the interstitial label must both be shown in the container at the
        // same check.
        until("chapter text and ad", () -> shows(task.findViewById(R.id.container), "船桨划开水面，星星一颗一颗落在船尾。")
                && shows(task.findViewById(R.id.container), "广告 tt-interstitial"));
        assertFalse(shows(task.findViewById(R.id.container), "出错了，请稍后再试"));
    }

    /** As the app is launched: the splash fetches the ad rules (and the ad settings) before a book is opened. */
    private void launch() throws Exception {
        open(SplashActivity.class, null);
        // The rules count as fetched once the reader_bottom_banner rule is present.
        until("ad rules", () -> AdConfigManager.getInstance().getAdRuleConfig(PositionCode.reader_bottom_banner) != null);
    }

    /**
     * Depth-first search that needs an exact text match; a matching TextView answers with isShown,
     * so a hidden match returns false for that branch and the search goes on among its siblings.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
