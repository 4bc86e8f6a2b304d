/*
 * Holds the search context shared by a page's modules: the source, the keyword, the search id and
 * an optional parent item. A search id of 0 means there is no active search, and the reporters
 * skip search events in that case. toMap turns the keyword and id into stat parameters, and
 * ClickReporter uses parentItem to send subpage clicks.
 */
package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索关键字
 * search_key_word
 * search_id
 */
public class SearchKeywordInfo implements Serializable {
    public String source;
    private String keyword;
    private int searchId;
    private SearchItemInfo parentItem;

    public SearchKeywordInfo(String source) {
        // Defaults to search id 0 and a null keyword.
        this(source, 0);
    }

    public SearchKeywordInfo(String source, int searchId) {
        this(source, null, searchId);
    }

    public SearchKeywordInfo(String source, String keyword, int searchId) {
        this.source = source;
        setKeyword(keyword);
        setSearchId(searchId);
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public String getSource() {
        return source;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Map<String, String> toMap() {
        return toMap(new HashMap<>());
    }

    /**
     * The keys are written through StatsUtils' conditional helpers instead of plain put calls.
     */
    private Map<String, String> toMap(Map<String, String> params) {
        StatsUtils.putIfNotEmpty(params, "search_key_word", getKeyword());
        StatsUtils.putIfNonZero(params, "search_id", getSearchId());
        return params;
    }

    public SearchItemInfo getParentItem() {
        return parentItem;
    }

    /**
     * A non-null parent with a nonzero search id makes item clicks report against this parent.
     */
    public void setParentItem(SearchItemInfo parentItem) {
        this.parentItem = parentItem;
    }
}
