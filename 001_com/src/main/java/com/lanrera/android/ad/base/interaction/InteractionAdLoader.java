/*
 * Binds the generic ad loader interface to interaction ad configs.
 */
package com.lanrera.android.ad.base.interaction;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

@Keep
public interface InteractionAdLoader extends IAdLoader<InteractionAdConfig> {
}
