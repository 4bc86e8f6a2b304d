/*
 * Abstract FrameLayout for the state overlays; AbsHybrid creates one and HybridWebViewClient lays
 * it over the WebView during loads.
 */
package com.lanrera.android.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class HybridExtraView extends FrameLayout implements HybridStateView {

    public HybridExtraView(@NonNull Context context) {
        super(context);
    }

    public HybridExtraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
