/*
 * Header shown above a refresh layout's content, holding a WebP loading animation that can be
 * swapped for a text message. The animated drawable is fetched once in the constructor and may be
 * null, so every call that touches it checks for null first. The indicator and the message are
 * shown in turn, never together: showPullIndicator shows the animation and hides the text, and
 * showMessage does the reverse and stops the animation.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.rastermill.FrameSequenceDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

public class RefreshHeaderView extends FrameLayout {
    private final TextView messageView;
    private final FrameSequenceDrawable frameDrawable;
    private final WebPImageView loadingIndicator;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        addView(LayoutInflater.from(context).inflate(R.layout.refresh_header_layout, this, false));
        loadingIndicator = (WebPImageView) findViewById(R.id.wiv_refresh_loading);
        messageView = (TextView) findViewById(R.id.tv_reshresh_tip);
        ImageUtils.loadWebpResource(loadingIndicator, R.drawable.loading_webp, false);
        // Null is possible here, which is why this setup and startAnimation and stopAnimation all
        // check it.
        frameDrawable = ImageUtils.getFrameSequenceDrawable(loadingIndicator);
        if (frameDrawable != null) {
            frameDrawable.setVisibleRestart(false);
        }
    }

    public void onPullProgress(float progress, float triggerDistance, float maxDistance) {

    }

    public void startAnimation() {
        if (frameDrawable != null) {
            frameDrawable.start();
        }
    }

    public void showPullIndicator() {
        // Sets the drawable again on every call, which comes on every pull move; a null
        // frameDrawable clears the image.
        loadingIndicator.setImageDrawable(frameDrawable);
        loadingIndicator.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void showReleaseIndicator() {

    }

    public void showMessageDelayed(int delay, final String message) {
        // Runs on the view's message queue after delay milliseconds, using the message captured at
        // call time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        }, delay);
    }

    public void showMessage(String message) {
        loadingIndicator.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        stopAnimation();
        // A null or empty message keeps whatever text was shown before.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    public void stopAnimation() {
        if (frameDrawable != null) {
            frameDrawable.stop();
        }
    }
}
