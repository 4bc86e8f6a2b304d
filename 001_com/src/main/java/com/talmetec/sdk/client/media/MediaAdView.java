/*
 * Adds nothing to FrameLayout beyond its two constructors, so it can be created in code or
 * inflated from a layout XML.
 */
package com.talmetec.sdk.client.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder a video ad plays in.
 */
public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
    }

    public MediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
