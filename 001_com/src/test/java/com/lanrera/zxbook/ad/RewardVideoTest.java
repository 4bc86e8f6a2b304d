package com.lanrera.zxbook.ad;

import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.utils.CtaManager;
import com.talmetec.api2.rewardvideo.RewardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A reward video from the reader's paywall: free reading time (the WY video), granted by the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private ActivityController<ReaderActivity> readerScreen;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        CtaManager.getInstance().grantPermission();
    }

    @After
    public void tearDown() {
        if (readerScreen != null) readerScreen.pause().stop().destroy(); // one reader at a time, as in the app
    }

    /** Opens a locked chapter, waits for the paywall's video entry and taps it; returns the video screen. */
    private ActivityController<RewardVideoActivity> watch(long bookId, long chapterId, String entry) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.startReaderAtChapter(host, bookId, chapterId, 0);
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        reader = readerScreen.get();
        until("video entry", () -> {
            TextView t = reader.findViewById(R.id.buy_more_text);
            return t != null && t.isShown() && entry.equals(t.getText().toString());
        });
        // the reader's first ad-setting read resets the shared "ad_config" file, rules included; as when the app comes to the front, they are fetched again
        AdHelper.getInstance().setAdPermission(true);
        AdHelper.getInstance().refreshAdConfig();
        until("ad rules", () -> AdConfigManager.getInstance().getAdRuleConfig(PositionCode.ad_task_reward) != null);
        assertTrue(reader.findViewById(R.id.buy_more).performClick());
        Intent[] video = {null};
        until("video screen", () -> (video[0] = shadowOf(reader).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(RewardVideoActivity.class, video[0]).setup();
    }

    @Test
    public void readTimeVideoGivesFreeReadingTime() throws Exception {
        ActivityController<RewardVideoActivity> video = watch(103, 103003, "看视频免费读");
        Intent[] player = {null};
        until("player", () -> (player[0] = shadowOf(video.get()).getNextStartedActivity()) != null);
        assertEquals(RewardActivity.class.getName(), player[0].getComponent().getClassName());
        ActivityController<RewardActivity> playing = Robolectric.buildActivity(RewardActivity.class, player[0]).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) playing.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(UserTests.backend.url + "video/ad.mp4", shadowOf((VideoView) root.getChildAt(0)).getVideoURIString()); // the ad server's video file
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null); // Robolectric's VideoView plays nothing: the video ends here
        playing.pause().stop().destroy();
        until("free time granted", () -> "恭喜获得30分钟免费阅读时长".equals(ShadowToast.getTextOfLatestToast()));
        until("video closed", () -> video.get().isFinishing());
        assertTrue(com.lanrera.zxbook.user.award.AdAwardManager.getInstance().getCachedAward().deadline > System.currentTimeMillis() + 1700_000L);
    }
}
