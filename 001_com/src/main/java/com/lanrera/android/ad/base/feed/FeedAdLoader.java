/*
 * Binds the generic ad loader interface to feed ad configs, adding no methods.
 */
package com.lanrera.android.ad.base.feed;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.IAdLoader;

@Keep
public interface FeedAdLoader extends IAdLoader<FeedAdConfig> {
}
