package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.PositionCode;

/** The kinds of slot a network provider keeps default slot ids for. */
public enum ZxAdSlot {
    REWARD_VIDEO, SPLASH, FEED, CHAPTER_END_FEED, CHAPTER_END, CREDIT_EARN, READER_CREDIT_EARN,
    GET_READ_TIME, FREE_FEED, READER_BOTTOM_BANNER, PERMANENT_FREE_FEED, FULLSCREEN_VIDEO;

    /** The ad place whose server rule serves this slot (the reverse of PositionCode.convert2AdSlot). */
    public PositionCode convert2PositionCode() {
        switch (this) {
            case SPLASH: return PositionCode.first;
            case CHAPTER_END_FEED: return PositionCode.chapter_end_interstitial;
            case CHAPTER_END: return PositionCode.chapter_end;
            case CREDIT_EARN:
            case READER_CREDIT_EARN: return PositionCode.credit_earn;
            case GET_READ_TIME: return PositionCode.ad_task_reward;
            case FREE_FEED: return PositionCode.permanent_free_feed_page;
            case READER_BOTTOM_BANNER: return PositionCode.reader_bottom_banner;
            case PERMANENT_FREE_FEED: return PositionCode.permanent_free_feed;
            case FEED: return PositionCode.interstitial;
            default: return PositionCode.reward_video;
        }
    }
}
