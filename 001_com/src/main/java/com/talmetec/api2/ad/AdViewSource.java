/*
 * A recyclable holder that gives out the view an ad is shown in.
 */
package com.talmetec.api2.ad;

import android.view.View;

import com.talmetec.sdk.common.lifecycle.IRecycler;

public interface AdViewSource extends IRecycler {
    View getAdView();

}
