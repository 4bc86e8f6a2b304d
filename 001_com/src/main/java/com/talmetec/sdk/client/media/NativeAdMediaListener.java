/*
 * Steps of a native ad's video playback, from init and loading through start, pause, resume and
 * stop to completion or error.
 */
package com.talmetec.sdk.client.media;

import com.talmetec.sdk.client.AdError;

public interface NativeAdMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoClicked();

    void onVideoError(AdError error);

    void onVideoStop();
}
