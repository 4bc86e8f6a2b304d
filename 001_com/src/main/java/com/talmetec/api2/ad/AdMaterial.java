/*
 * Read access to an ad's creative content (title, image, video and click URLs), recyclable
 * together with the ad.
 */
package com.talmetec.api2.ad;

import com.talmetec.sdk.common.lifecycle.IRecycler;

import java.util.List;

public interface AdMaterial extends IRecycler {
    String getTitle();

    String getImageUrl();

    List<String> getImageUrls();

    String getVideoUrl();

    String getClickUrl();
}
