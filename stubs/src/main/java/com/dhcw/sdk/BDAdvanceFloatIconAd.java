// Stand-in for the DHCW SDK's BDAdvanceFloatIconAd: shows a plain float icon ad (a coloured view
// with a title) in the given container, through the real callbacks. An empty position id fails.
package com.dhcw.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BDAdvanceFloatIconAd {
    private final Activity activity;
    private final FrameLayout container;
    private final String posId;
    private BDAdvanceFloatIconListener listener;
    private BDAppNativeOnClickListener clickListener;

    public BDAdvanceFloatIconAd(Activity activity, FrameLayout container, String posId) {
        this.activity = activity;
        this.container = container;
        this.posId = posId;
    }

    public void setBdAdvanceFloatIconListener(BDAdvanceFloatIconListener listener) {
        this.listener = listener;
    }

    public void setBdAppNativeOnClickListener(BDAppNativeOnClickListener listener) {
        this.clickListener = listener;
    }

    public void loadAd() {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    return;
                }
                TextView icon = new TextView(activity);
                icon.setText("广告");
                icon.setTextColor(Color.WHITE);
                icon.setGravity(Gravity.CENTER);
                icon.setBackgroundColor(0xFFFF8A00);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        if (clickListener != null) {
                            clickListener.onClick(1, posId);
                        }
                    }
                });
                container.removeAllViews();
                container.addView(icon, new FrameLayout.LayoutParams(-1, -1));
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    public void destroyAd() {
        container.removeAllViews();
    }
}
