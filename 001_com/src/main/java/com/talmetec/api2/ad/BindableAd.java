/*
 * Ad material that can be attached to a host view with its clickable views and an event listener,
 * and says whether a click takes the click-required path.
 */
package com.talmetec.api2.ad;

import android.view.View;

import java.util.List;

public interface BindableAd extends AdMaterial {
    View bindView(View container, List<View> clickableViews, AdEventListener listener);

    boolean requiresClickRequest();
}
