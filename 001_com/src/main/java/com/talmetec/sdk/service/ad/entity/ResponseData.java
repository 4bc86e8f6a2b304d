/*
 * Describes how one request is served: its data source code and an ordered list of Sdk3rdConfig
 * entries, plus a retry count, replacement images and a feed cache flag. The copy constructor
 * gives the copy its own list, but the configs in that list and the replacement image list are
 * shared with the source.
 */
package com.talmetec.sdk.service.ad.entity;

import com.talmetec.sdk.exception.AdSdkException;

import java.util.ArrayList;
import java.util.List;

/**
 * How a request is served: its data source and the ad source configs to try in turn.
 */
public class ResponseData {
    /** The own ad server ("api2"), answered at once. */
    public static final int SOURCE_SYNC_API = 22;

    private int dataSource;
    private List<Sdk3rdConfig> sdkConfigList = new ArrayList<>();
    private int canRetryCount;
    private List<ReplaceImg> replaceImg;
    private boolean useFeedlistCache;

    public ResponseData(int dataSource, String slotId) {
        this.dataSource = dataSource;
        sdkConfigList.add(new Sdk3rdConfig(dataSource, slotId));
    }

    public ResponseData(ResponseData from) {
        dataSource = from.dataSource;
        sdkConfigList = new ArrayList<>(from.sdkConfigList);
        canRetryCount = from.canRetryCount;
        replaceImg = from.replaceImg;
        useFeedlistCache = from.useFeedlistCache;
    }

    public int getDataSource() {
        return dataSource;
    }

    /**
     * Only source 22 counts as the API source; isSyncApi tests the same value, and isSdkSource is
     * true for every other code.
     */
    public boolean isApiSource() {
        return dataSource == SOURCE_SYNC_API;
    }

    public boolean isSyncApi() {
        return dataSource == SOURCE_SYNC_API;
    }

    public boolean isSdkSource() {
        return !isApiSource();
    }

    /**
     * An out-of-range index gives null instead of throwing; with the single config made by the
     * first constructor, index 0 returns it and index 1 or -1 returns null.
     */
    public Sdk3rdConfig getConfigAt(int index) {
        return index >= 0 && index < sdkConfigList.size() ? sdkConfigList.get(index) : null;
    }

    public int getCanRetryCount() {
        return canRetryCount;
    }

    /**
     * Returns the first config. An empty list, for example after setSdkConfigList with an empty
     * list, raises AdSdkException, so the loader reports an error instead of loading.
     */
    public Sdk3rdConfig getValidConfigBeans() throws AdSdkException {
        if (sdkConfigList.isEmpty()) {
            throw new AdSdkException("no ad source config");
        }
        return sdkConfigList.get(0);
    }

    public List<Sdk3rdConfig> getSdkConfigList() {
        return sdkConfigList;
    }

    /**
     * Stores the given list itself, so any later change the caller makes to that list shows up
     * here.
     */
    public void setSdkConfigList(List<Sdk3rdConfig> list) {
        sdkConfigList = list;
    }

    public List<ReplaceImg> getReplaceImg() {
        return replaceImg;
    }

    public boolean isUseFeedlistCache() {
        return useFeedlistCache;
    }
}
