// Stand-in for the welnonia ad core's BirdInteractionAd: shows a plain ad in a dialog.
package com.welnonia.cc;

import android.app.Activity;
import android.app.Dialog;

public class BirdInteractionAd {
    private final String title;

    BirdInteractionAd(String title) {
        this.title = title;
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(PlainAds.view(activity, title, 0xFFFF8A00));
        dialog.show();
    }
}
