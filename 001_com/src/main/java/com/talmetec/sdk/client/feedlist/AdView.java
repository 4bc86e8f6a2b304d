package com.talmetec.sdk.client.feedlist;

/**
 * One rendered feed ad, as passed to FeedListAdListener.
 */
public interface AdView {
}
