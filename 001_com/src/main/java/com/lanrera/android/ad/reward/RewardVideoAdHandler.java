/*
 * Sends reward video SDK events to a RewardVideoListener and supplies the skip button the SDK
 * shows. The constructor reports the request straight away. Each SDK callback then maps to one
 * listener call: show to request success, exposure, click, completion, reward, dismissal and
 * error. release drops the listener and recycles the request, and every later callback then
 * returns early. The skip button opens a confirm dialog rather than skipping directly.
 */
package com.lanrera.android.ad.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetec.sdk.client.AdError;
import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.client.video.RewardVideoAdListener2;
import com.lanrera.android.ad.analytics.R;
import com.lanrera.android.ad.base.AdCallback;
import com.lanrera.android.ad.base.reward.RewardVideoListener;
import com.lanrera.android.identity.DeviceUtils;

public class RewardVideoAdHandler implements RewardVideoAdListener2, AdCallback {

    private RewardVideoListener listener;
    private AdRequest request;

    /**
     * The request is reported here, before RewardVideoAdFactory starts the load.
     */
    public RewardVideoAdHandler(RewardVideoListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onAdRequest();
        }
    }

    /**
     * RewardVideoAdFactory calls this right after starting the load. Until then, release has no
     * request to recycle.
     */
    public void setRequest(AdRequest request) {
        this.request = request;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean b) {

    }

    @Override
    public void release() {
        listener = null;
        if (request != null) {
            request.recycle();
            request = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onAdClicked() {
        if (listener == null) {
            return;
        }
        this.listener.onAdClicked();
    }

    /**
     * Success is reported when the ad shows, not when it loads, and the handler is passed as the
     * callback.
     */
    @Override
    public void onAdShow() {
        if (listener == null) {
            return;
        }
        this.listener.onAdRequestSuccess(this);
    }

    @Override
    public void onAdVideoCompleted() {
        if (listener == null) {
            return;
        }
        this.listener.onVideoComplete();
    }

    /**
     * The reward reports as verified with 0 and an empty string.
     */
    @Override
    public void onAdReward() {
        if (listener == null) {
            return;
        }
        this.listener.onRewardVerify(true, 0, "");
    }

    @Override
    public void onAdExposure() {
        if (listener == null) {
            return;
        }
        this.listener.onAdExposed();
    }

    @Override
    public void onAdDismissed() {
        if (listener == null) {
            return;
        }
        this.listener.onAdClose();
    }

    @Override
    public void onAdError(AdError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            // A null error is reported as code -3016 so the listener always gets a code and
            // message.
            error = new AdError(-3016, "wy_unknown_error");
        }
        listener.onAdRequestError(error.getErrorCode(), error.getErrorMessage(), this);
    }

    /**
     * The skip button is inflated from wy_skip_button. It gets wrap-content size and margins of
     * 20dp left and 16dp top, converted to pixels for the given activity.
     */
    @Override
    public View getSkipView(Activity activity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.wy_skip_button, null);
        int lp = DeviceUtils.dpToPx(activity, 20.0F);
        int tp = DeviceUtils.dpToPx(activity, 16.0F);
        layoutParams.setMargins(lp, tp, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks the user first, so the video keeps playing unless they choose to
                // close.
                showContinueDialog(activity);
            }
        });
        return view;
    }

    /**
     * "Close" finishes the activity and then reports dismissal through onAdDismissed, which does
     * nothing if release already cleared the listener. "Continue" only dismisses the dialog.
     */
    private void showContinueDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("观看完整视频可获取奖励")
                .setNegativeButton("关闭视频", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                        onAdDismissed();
                    }
                })
                .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

}
