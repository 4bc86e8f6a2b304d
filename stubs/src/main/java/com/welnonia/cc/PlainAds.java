// Stand-in helper of the welnonia ad core (com.welnonia.cc): builds the plain ads (a coloured
// view with a title) that the stand-in loaders deliver through the real callbacks.
package com.welnonia.cc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonia.angel.AdConfig;
import com.welnonia.angel.AdImage;
import com.welnonia.angel.SdkAdListener;
import com.welnonia.angel.SdkFeedAd;
import com.welnonia.angel.SdkFeedAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlainAds {
    static TextView view(Context context, String title, int color) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinHeight(160);
        return view;
    }

    static boolean failIfNoSlot(String slot, SdkAdListener listener) {
        if (slot == null || slot.isEmpty()) {
            if (listener != null) {
                listener.onError(1025, "ad id not ready");
            }
            return true;
        }
        return false;
    }

    /** Shows the ad in the container; a tap is a click. */
    static void showIn(ViewGroup container, String title, final SdkAdListener listener) {
        View ad = view(container.getContext(), title, 0xFF3366CC);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(-1, -2));
        listener.onAdShow();
    }

    /** Shows the ad in a dialog over the activity; a tap is a click, dismissing it closes the ad. */
    static void showDialog(Activity activity, String title, final SdkAdListener listener) {
        final Dialog dialog = new Dialog(activity);
        View ad = view(activity, title, 0xFFFF8A00);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        listener.onAdShow();
    }

    static void feed(final Context context, final String slot, AdConfig config, SdkFeedAdListener listener) {
        if (slot == null || slot.isEmpty()) {
            listener.onError(1025, "ad id not ready");
            return;
        }
        final String image = System.getProperty("zx.server", "http://ads.welnonia.example/") + "ad/" + slot + ".png";
        SdkFeedAd ad = new SdkFeedAd() {
            public String getTitle() {
                return "广告 " + slot;
            }

            public int getImageMode() {
                return 3;
            }

            public String getDescription() {
                return "推荐内容";
            }

            public List<AdImage> getImageList() {
                return Collections.singletonList(new AdImage(image));
            }

            public View getAdView() {
                return view(context, getTitle(), 0xFF3366CC);
            }

            public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                                   final AdInteractionListener l) {
                final SdkFeedAd self = this;
                List<View> all = new ArrayList<>();
                if (clickViews != null) {
                    all.addAll(clickViews);
                }
                for (final View v : all) {
                    v.setOnClickListener(x -> l.onAdClicked(x, self));
                }
                if (creativeViews != null) {
                    for (View v : creativeViews) {
                        v.setOnClickListener(x -> l.onAdCreativeClick(x, self));
                    }
                }
                l.onAdShow(self);
            }

            public int getInteractionType() {
                return 3;
            }

            public void setActivityForDownloadApp(Activity activity) {
            }
        };
        listener.onFeedAdLoad(Collections.singletonList(ad));
    }
}
