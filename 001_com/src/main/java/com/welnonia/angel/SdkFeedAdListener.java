/*
 * Receives the outcome of a feed ad load: an error code and message, or the loaded ads.
 */
package com.welnonia.angel;

import java.util.List;

public interface SdkFeedAdListener {
    void onError(int code, String message);

    void onFeedAdLoad(List<SdkFeedAd> ads);
}
