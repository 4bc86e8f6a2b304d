/*
 * Listener for interaction ads that adds close-click and render-failure events to AdListener.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.AdListener;

public interface InteractionAdCallback extends AdListener {

    void onCloseClick();

    void onRenderFail();

}
