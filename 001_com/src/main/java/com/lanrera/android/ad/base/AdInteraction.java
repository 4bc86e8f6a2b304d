/*
 * Lets the ad code pass a web address to an implementer, which opens it using the given Context.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface AdInteraction {

    /**
     * 打开网站
     *
     * @param url 网站地址
     */
    void startWebsite(Context context, String url);
}
