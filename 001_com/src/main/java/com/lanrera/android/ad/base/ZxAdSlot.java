package com.lanrera.android.ad.base;

/** The kinds of slot a network provider keeps default slot ids for. */
public enum ZxAdSlot {
    REWARD_VIDEO, SPLASH, FEED, CHAPTER_END_FEED, CHAPTER_END, CREDIT_EARN, READER_CREDIT_EARN,
    GET_READ_TIME, FREE_FEED, READER_BOTTOM_BANNER, PERMANENT_FREE_FEED, FULLSCREEN_VIDEO
}
