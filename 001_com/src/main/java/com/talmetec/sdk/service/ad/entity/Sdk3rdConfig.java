/*
 * One ad source for a slot: the source code, the slot id and the ad type, plus feed-list settings.
 * Those settings keep their defaults, since they have no setters and the copy constructor only
 * carries them over.
 */
package com.talmetec.sdk.service.ad.entity;

/**
 * One ad source configured for a code id: where to load from, and the feed cache settings.
 */
public class Sdk3rdConfig {
    private String adType;
    private int source;
    private String slotId;
    /**
     * The defaults are one ad per feed request, a cache life of 20 × 60 × 60 = 72000 seconds (20
     * hours), and one exposure per video ad.
     */
    private int feedlistRequestCount = 1;
    private int feedlistMaxCacheSeconds = 20 * 60 * 60;
    private int feedlistVideoMaxExposedCount = 1;

    public Sdk3rdConfig(int source, String slotId) {
        this.source = source;
        this.slotId = slotId;
        // The ad type is the source as text, so 22 gives "22". setSource does not update it;
        // setAdType sets it separately.
        this.adType = String.valueOf(source);
    }

    public Sdk3rdConfig(Sdk3rdConfig from) {
        adType = from.adType;
        source = from.source;
        slotId = from.slotId;
        feedlistRequestCount = from.feedlistRequestCount;
        feedlistMaxCacheSeconds = from.feedlistMaxCacheSeconds;
        feedlistVideoMaxExposedCount = from.feedlistVideoMaxExposedCount;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getFeedlistRequestCount() {
        return feedlistRequestCount;
    }

    public int getFeedlistMaxCacheSeconds() {
        return feedlistMaxCacheSeconds;
    }

    public int getFeedlistVideoMaxExposedCount() {
        return feedlistVideoMaxExposedCount;
    }
}
