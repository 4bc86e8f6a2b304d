/*
 * Adds a hook for the app to supply its own skip view.
 */
package com.talmetec.sdk.client.video;

import android.app.Activity;
import android.view.View;

public interface RewardVideoAdListener2 extends RewardVideoAdListener {
    View getSkipView(Activity activity);
}
