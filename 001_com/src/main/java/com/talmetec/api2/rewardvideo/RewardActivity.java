/*
 * Plays a reward video full screen. onCreate looks up the callback for the intent's request id and
 * the shared ad data in AdManager, and finishes at once if either is missing. Otherwise it builds
 * a black layout with a VideoView and a close label, starts playback and reports exposure. A tap
 * on the video reports a click and may open the landing page. Reaching the end fires completion
 * and reward once, and onDestroy reports dismissal and unregisters the request when a callback was
 * found.
 */
package com.talmetec.api2.rewardvideo;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmetec.api2.click.SkipCountDownTimer;
import com.talmetec.api2.common.AdManager;
import com.talmetec.api2.model.AdData;
import com.talmetec.api2.tracking.ClickReporter;
import com.talmetec.api2.view.ApiWebViewActivity;

/**
 * Plays an own-server reward video (extra "requestId"; ad and callback come through AdManager).
 * The reward is earned when the video plays to its end; closing before that earns nothing.
 */
public class RewardActivity extends Activity {
    private RewardVideoCallback callback;
    private AdData.Ad.AdMaterial material;
    private String requestId;
    /**
     * Guards onVideoEnd so that completion and reward fire at most once per activity, even if the
     * completion listener runs again.
     */
    private boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra("requestId");
        callback = AdManager.getInstance().getRewardVideoCallback(requestId);
        AdData adData = AdManager.getInstance().getAdData();
        // Without a callback or at least one ad, nothing can be shown or reported, so the activity
        // closes. onDestroy then skips dismissal because the callback is null.
        if (callback == null || adData == null || !adData.hasAds()) {
            finish();
            return;
        }
        // Only the first ad in the shared data is played.
        material = adData.ads.get(0).getMaterial();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final VideoView video = new VideoView(this);
        // -1 is MATCH_PARENT and -2 below is WRAP_CONTENT. The close label is added after the
        // video, so it sits over it in the top end corner.
        root.addView(video, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        final TextView close = new TextView(this);
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 16, 24, 16);
        close.setText("关闭");
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Closing only finishes the activity, which leads to onDestroy's dismissal. It never
        // touches the rewarded flag.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAdClick();
                ClickReporter.sendReports("onAdClick", material.clickTrackUrls);
                // A null or empty landing page means the click is only reported and no page is
                // opened.
                if (material.landingPage != null && !material.landingPage.isEmpty()) {
                    ApiWebViewActivity.start(RewardActivity.this, material.title, material.landingPage, requestId);
                }
            }
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the duration is known in milliseconds, a SkipCountDownTimer runs on the
                // close label with a 1000 step. Its finish listener puts the close text back.
                new SkipCountDownTimer(close, new SkipCountDownTimer.FinishListener() {
                    @Override
                    public void onFinished() {
                        close.setText("关闭");
                    }
                }, mp.getDuration(), 1000).start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoEnd();
            }
        });
        video.setVideoURI(Uri.parse(material.getUrl()));
        video.start();
        // Show and exposure are reported right after start is requested, not when the first frame
        // is drawn.
        callback.onAdShow();
        callback.onAdExposure();
        ClickReporter.sendReports("onAdExposure", material.exposureUrls);
    }

    void onVideoEnd() {
        if (!rewarded) {
            rewarded = true;
            callback.onVideoCompleted();
            callback.onReward();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check matches the early finish in onCreate: with no callback there is nothing to
        // dismiss or unregister.
        if (callback != null) {
            callback.onAdDismissed();
            AdManager.getInstance().unregister(requestId);
        }
    }
}
