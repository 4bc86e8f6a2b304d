/*
 * Holds one app's ad settings: an app id, an app name, string extras, and, for each ad placement,
 * a list of slot ids. Callers build it with chained set, put and add calls, each of which changes
 * and returns this same instance. Readers get a placement's ids through getDefaultSlotIdList,
 * which hands back the field list itself rather than a copy. The FEED, CHAPTER_END_FEED and
 * PERMANENT_FREE_FEED placements each keep separate horizontal and vertical lists.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class AdConfig {

	/**
	 * Starts as an empty string rather than null, so getAppId returns null only if setAppId was
	 * given null.
	 */
	private String mAppId = "";
	private String mAppName = "";
	/**
	 * Keys are unique, so a second putExtra with the same key replaces the first value.
	 */
	private HashMap<String, String> mExtra = new HashMap<>();
	/**
	 * The capacity of 2 only sizes the first backing array. Lists grow past it, keep insertion
	 * order and accept duplicates.
	 */
	private List<String> mSplashSlotIdList = new ArrayList<>(2);
	private List<String> mFeedSlotIdList = new ArrayList<>(2);
	private List<String> mFeedHorizontalSlotIdList = new ArrayList<>(2);
	private List<String> mChapterEndFeedSlotIdList = new ArrayList<>(2);
	private List<String> mChapterEndFeedHorizontalSlotIdList = new ArrayList<>(2);
	private List<String> mRewardVideoSlotIdList = new ArrayList<>(2);
	private List<String> mChapterEndIdList = new ArrayList<>(2);
	private List<String> mCreditEarnIdList = new ArrayList<>(2);
	private List<String> mReaderCreditEarnIdList = new ArrayList<>(2);
	private List<String> mGetReadTimeIdList = new ArrayList<>(2);
	private List<String> mFreeFeedSlotIdList = new ArrayList<>(2);
	private List<String> mReaderBottomBannerIdList = new ArrayList<>(2);
	private List<String> mPermanentFreeFeedIdList = new ArrayList<>(2);
	private List<String> mPermanentFreeFeedHorizontalIdList = new ArrayList<>(2);
	private List<String> mFullScreenVideoSlotIdList = new ArrayList<>(2);

	/**
	 * The flag matters only for FEED, CHAPTER_END_FEED and PERMANENT_FREE_FEED and is ignored for
	 * the others. For example, (FEED, true) returns mFeedHorizontalSlotIdList. Because the live
	 * field is returned, a caller that adds to or clears the result changes this config.
	 */
	public List<String> getDefaultSlotIdList(ZxAdSlot adSlot, boolean isHorizontal) {
		// A switch on a null enum throws NullPointerException, so adSlot must not be null.
		switch (adSlot) {
			case REWARD_VIDEO:
				return mRewardVideoSlotIdList;
			case SPLASH:
				return mSplashSlotIdList;
			case FEED:
				return isHorizontal ? mFeedHorizontalSlotIdList : mFeedSlotIdList;
			case CHAPTER_END_FEED:
				return isHorizontal ? mChapterEndFeedHorizontalSlotIdList : mChapterEndFeedSlotIdList;
			case CHAPTER_END:
				return mChapterEndIdList;
			case CREDIT_EARN:
				return mCreditEarnIdList;
			case READER_CREDIT_EARN:
				return mReaderCreditEarnIdList;
			case GET_READ_TIME:
				return mGetReadTimeIdList;
			case FREE_FEED:
				return mFreeFeedSlotIdList;
			case READER_BOTTOM_BANNER:
				return mReaderBottomBannerIdList;
			case PERMANENT_FREE_FEED:
				return isHorizontal ? mPermanentFreeFeedHorizontalIdList : mPermanentFreeFeedIdList;
			case FULLSCREEN_VIDEO:
				return mFullScreenVideoSlotIdList;
			// Any constant not listed above gets a new empty list on each call, so anything added
			// to it is lost.
			default:
				return new ArrayList<>();
		}
	}

	public AdConfig addPermanentFreeFeedId(String value) {
		mPermanentFreeFeedIdList.add(value);
		return this;
	}

	public AdConfig addPermanentFreeFeedHorizontalId(String value) {
		mPermanentFreeFeedHorizontalIdList.add(value);
		return this;
	}

	public AdConfig addReaderBottomBannerId(String value) {
		mReaderBottomBannerIdList.add(value);
		return this;
	}

	public AdConfig addFreeFeedSlotId(String value) {
		mFreeFeedSlotIdList.add(value);
		return this;
	}

	public AdConfig addChapterEndFeedSlotId(String value) {
		mChapterEndFeedSlotIdList.add(value);
		return this;
	}

	public AdConfig addChapterEndFeedHorizontalSlotId(String value) {
		mChapterEndFeedHorizontalSlotIdList.add(value);
		return this;
	}

	public AdConfig addReaderCreditEarnId(String value) {
		mReaderCreditEarnIdList.add(value);
		return this;
	}


	public AdConfig addGetReadTimeId(String value) {
		mGetReadTimeIdList.add(value);
		return this;
	}

	public AdConfig addChapterEndId(String value) {
		mChapterEndIdList.add(value);
		return this;
	}

	public AdConfig addCreditEarnId(String value) {
		mCreditEarnIdList.add(value);
		return this;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * Stores the value as given, with no null or blank check.
	 */
	public AdConfig setAppId(String appId) {
		mAppId = appId;
		return this;
	}

	public String getAppName() {
		return mAppName;
	}

	public AdConfig setAppName(String appName) {
		mAppName = appName;
		return this;
	}

	/**
	 * HashMap accepts a null key or value. getExtra returns null both for a missing key and for a
	 * stored null.
	 */
	public AdConfig putExtra(String key, String value) {
		mExtra.put(key, value);
		return this;
	}

	public String getExtra(String key) {
		return mExtra.get(key);
	}

	/**
	 * Like every add method here, it appends without a null or duplicate check, so the order of
	 * calls decides the order of ids in the list.
	 */
	public AdConfig addSplashSlotId(String value) {
		mSplashSlotIdList.add(value);
		return this;
	}

	public AdConfig addFeedSlotId(String value) {
		mFeedSlotIdList.add(value);
		return this;
	}

	public AdConfig addFeedHorizontalSlotId(String value) {
		mFeedHorizontalSlotIdList.add(value);
		return this;
	}

	public AdConfig addRewardVideoSlotId(String value) {
		mRewardVideoSlotIdList.add(value);
		return this;
	}

	public AdConfig addFullScreenVideoSlotId(String value) {
		mFullScreenVideoSlotIdList.add(value);
		return this;
	}
}
