/*
 * Binds the generic ad loader interface to full-screen video ad configs.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

@Keep
public interface FullScreenVideoAdLoader extends IAdLoader<FullScreenVideoAdConfig> {
}
