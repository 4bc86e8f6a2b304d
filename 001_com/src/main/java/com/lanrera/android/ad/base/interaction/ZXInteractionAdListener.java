/*
 * Listener for interaction ads that adds one callback to the common set, delivering the created
 * views along with the request that produced them.
 */
package com.lanrera.android.ad.base.interaction;

import android.support.annotation.Keep;
import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

@Keep
public interface ZXInteractionAdListener extends AdListener {

    /**
     * ad view create success
     */
    void onAdViewCreated(List<View> viewList, AdRequest adRequest);

}
