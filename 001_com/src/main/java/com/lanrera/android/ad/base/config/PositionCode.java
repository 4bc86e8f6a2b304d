/*
 * Each place maps to the ZxAdSlot whose default ids a network provider keeps, through a switch
 * whose default folds every unlisted place into FEED.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.android.ad.base.ZxAdSlot;

/** The places in the app that show ads, as the server's rules name them. */
public enum PositionCode {
    first, reward_video, chapter_end, chapter_end_interstitial, interstitial, credit_earn,
    reader_bottom_banner, permanent_free_feed, permanent_free_feed_page, ad_bookshelf_top_banner,
    ad_task, ad_task_reward, ad_float_dialog, insertion_chapter_local, insertion_chapter_online,
    insertion_page_local, insertion_page_online, choiceness_banner, choiceness_entry;

    /** The slot whose default ids a network provider keeps for this place. */
    public ZxAdSlot convert2AdSlot() {
        switch (this) {
            case first:
                return ZxAdSlot.SPLASH;
            case reward_video:
                return ZxAdSlot.REWARD_VIDEO;
            case chapter_end:
                return ZxAdSlot.CHAPTER_END;
            case chapter_end_interstitial:
                return ZxAdSlot.CHAPTER_END_FEED;
            case credit_earn:
                return ZxAdSlot.CREDIT_EARN;
            case reader_bottom_banner:
            // These three banner places share the reader bottom banner slot, so one set of default
            // ids serves all three.
            case ad_bookshelf_top_banner:
            case choiceness_banner:
                return ZxAdSlot.READER_BOTTOM_BANNER;
            case permanent_free_feed:
                return ZxAdSlot.PERMANENT_FREE_FEED;
            case permanent_free_feed_page:
                return ZxAdSlot.FREE_FEED;
            case ad_task_reward:
                return ZxAdSlot.GET_READ_TIME;
            // This default covers interstitial, ad_task, ad_float_dialog, the four insertion
            // places and choiceness_entry. ZxAdSlot.convert2PositionCode maps FEED back to
            // interstitial, so for the rest of them the round trip does not return the starting
            // place.
            default:
                return ZxAdSlot.FEED;
        }
    }
}
