/*
 * Holds app credentials and, for each ad slot, the list of slot ids to request. The lists are
 * filled through chained add methods that each return this. getSlotIds maps a slot to its list,
 * and its flag picks an alternate list for the three feed slots that have one.
 */
package com.lanrera.android.ad.base;

import java.util.ArrayList;
import java.util.List;

public class AdSlotConfig {
    private String appId;
    private String appKey;

    /**
     * Each list starts empty with room for two ids. The add methods append, so duplicates are kept
     * in insertion order.
     */
    private List<String> splashIds = new ArrayList<>(2);
    private List<String> feedIds = new ArrayList<>(2);
    private List<String> feedIdsAlt = new ArrayList<>(2);
    private List<String> chapterEndFeedIds = new ArrayList<>(2);
    private List<String> chapterEndFeedIdsAlt = new ArrayList<>(2);
    private List<String> rewardVideoIds = new ArrayList<>(2);
    private List<String> chapterEndIds = new ArrayList<>(2);
    private List<String> creditEarnIds = new ArrayList<>(2);
    private List<String> readerCreditEarnIds = new ArrayList<>(2);
    private List<String> getReadTimeIds = new ArrayList<>(2);
    private List<String> freeFeedIds = new ArrayList<>(2);
    private List<String> readerBottomBannerIds = new ArrayList<>(2);
    private List<String> permanentFreeFeedIds = new ArrayList<>(2);
    private List<String> permanentFreeFeedIdsAlt = new ArrayList<>(2);

    /**
     * Credentials start as empty strings instead of null.
     */
    public AdSlotConfig() {
        this.appId = "";
        this.appKey = "";
    }

    /**
     * Returns the live list, so changes made by the caller alter this config. With convert true,
     * FEED returns feedIdsAlt, CHAPTER_END_FEED returns chapterEndFeedIdsAlt and
     * PERMANENT_FREE_FEED returns permanentFreeFeedIdsAlt; every other slot ignores the flag. A
     * slot without a case gets a new empty list that is detached from the config.
     */
    public List<String> getSlotIds(ZxAdSlot slot, boolean convert) {
        switch (slot) {
            case READER_BOTTOM_BANNER:
                return this.readerBottomBannerIds;
            case REWARD_VIDEO:
                return this.rewardVideoIds;
            case SPLASH:
                return this.splashIds;
            case FEED:
                return convert ? this.feedIdsAlt : this.feedIds;
            case CHAPTER_END_FEED:
                return convert ? this.chapterEndFeedIdsAlt : this.chapterEndFeedIds;
            case CHAPTER_END:
                return this.chapterEndIds;
            case CREDIT_EARN:
                return this.creditEarnIds;
            case READER_CREDIT_EARN:
                return this.readerCreditEarnIds;
            case GET_READ_TIME:
                return this.getReadTimeIds;
            case FREE_FEED:
                return this.freeFeedIds;
            case PERMANENT_FREE_FEED:
                return convert ? this.permanentFreeFeedIdsAlt : this.permanentFreeFeedIds;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Appends only to the primary list; getSlotIds with convert true reads the Alt list instead.
     */
    public AdSlotConfig addPermanentFreeFeedId(String adId) {
        this.permanentFreeFeedIds.add(adId);
        return this;
    }

    public AdSlotConfig addReaderBottomBannerId(String adId) {
        this.readerBottomBannerIds.add(adId);
        return this;
    }

    public AdSlotConfig addFreeFeedId(String adId) {
        this.freeFeedIds.add(adId);
        return this;
    }

    public AdSlotConfig addChapterEndFeedId(String adId) {
        this.chapterEndFeedIds.add(adId);
        return this;
    }

    public AdSlotConfig addReaderCreditEarnId(String adId) {
        this.readerCreditEarnIds.add(adId);
        return this;
    }

    public AdSlotConfig addGetReadTimeId(String adId) {
        this.getReadTimeIds.add(adId);
        return this;
    }

    public AdSlotConfig addChapterEndId(String adId) {
        this.chapterEndIds.add(adId);
        return this;
    }

    public AdSlotConfig addCreditEarnId(String adId) {
        this.creditEarnIds.add(adId);
        return this;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns this for chaining, like the id adders.
     */
    public AdSlotConfig setAppId(String id) {
        this.appId = id;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public AdSlotConfig setAppKey(String key) {
        this.appKey = key;
        return this;
    }

    public AdSlotConfig addSplashId(String adId) {
        this.splashIds.add(adId);
        return this;
    }

    public AdSlotConfig addFeedId(String adId) {
        this.feedIds.add(adId);
        return this;
    }

    /**
     * This Alt list is what getSlotIds returns for FEED when its flag is true.
     */
    public AdSlotConfig addFeedIdAlt(String adId) {
        this.feedIdsAlt.add(adId);
        return this;
    }

    public AdSlotConfig addRewardVideoId(String adId) {
        this.rewardVideoIds.add(adId);
        return this;
    }
}
