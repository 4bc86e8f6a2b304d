/*
 * Attaches search tracking data (target, trackFrom, resultId) to a stat item and adds a
 * search-specific click report after the base item report. ClickReporter chooses one of two
 * events. If the module's keyword info has a parent item with a nonzero search id, it reports a
 * subpage click described by the parent's search data; otherwise, if this item's own search id is
 * nonzero, it reports a result item click. Separately, any non-empty resultId is posted to the
 * feedback endpoint on an IO thread. getSearchId reads through moduleInfo.searchInfo, so
 * moduleInfo must be set before getSearchId or click is called.
 */
package com.lanrera.zxbook.base.stat;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.HashMap;

/**
 * 搜索条目{@link StatItemInfo}
 */
public class SearchItemInfo extends StatItemInfo {
    /**
     * Sent as the click target; click passes this value in place of the base class's fixed
     * "detail".
     */
    String target;
    String trackFrom;
    /**
     * Search result id; when non-empty it is added to the click event and also posted to the
     * feedback API.
     */
    String resultId;

    /**
     * Used only by create, which leaves moduleInfo null and the base fields at their defaults.
     */
    private SearchItemInfo() {
    }

    public SearchItemInfo(StatModuleInfo moduleInfo, long itemId, String itemName, int itemPosition) {
        super(moduleInfo, itemId, itemName, itemPosition);
    }

    public SearchItemInfo(StatModuleInfo moduleInfo, long itemId, String itemName, int itemPosition, String itemType) {
        super(moduleInfo, itemId, itemName, itemPosition, itemType);
    }

    /**
     * Builds an item that carries only tracking data, for example one later used as the source in
     * copyTrackFrom.
     */
    public static SearchItemInfo create(String trackFrom, String target) {
        SearchItemInfo info = new SearchItemInfo();
        info.target = target;
        info.trackFrom = trackFrom;
        return info;
    }

    public int getSearchId() {
        return moduleInfo.searchInfo.getSearchId();
    }

    /**
     * Overwrites all three tracking fields at once, including with nulls.
     */
    public void setTrackInfo(String resultId, String target, String trackFrom) {
        this.resultId = resultId;
        this.target = target;
        this.trackFrom = trackFrom;
    }

    @Override
    public void click() {
        report("item_click", target);
    }

    /**
     * The base report runs first and ClickReporter second, so both the generic item event and the
     * search event are sent for one click.
     */
    @Override
    public void report(String event, String target) {
        super.report(event, target);
        ClickReporter.report(this, target);
    }

    /**
     * resultId is set even when sourceItemInfo is null; in that case the current target and
     * trackFrom are kept.
     */
    public void copyTrackFrom(String resultId, SearchItemInfo sourceItemInfo) {
        this.resultId = resultId;
        if (sourceItemInfo != null) {
            this.target = sourceItemInfo.target;
            this.trackFrom = sourceItemInfo.trackFrom;
        }
    }

    public static class ClickReporter {
        public static void report(SearchItemInfo itemInfo, String target) {
            // Example: a book opened from a subpage whose parent has search id 42 takes the first
            // branch. The event then carries the parent's keyword, id and tracking fields, and the
            // child's itemId as book_id.
            SearchItemInfo parent = itemInfo.moduleInfo.searchInfo.getParentItem();
            if (parent != null && parent.getSearchId() != 0) {
                Log.i("SearchItemInfo", "click: sub: " + parent.getSearchId() +
                        ", keyword: " + parent.moduleInfo.searchInfo.getKeyword() +
                        ", parent_id: " + parent.itemId +
                        ", id: " + itemInfo.itemId +
                        ", parent_target: " + parent.target +
                        ", parent_trackfrom: " + parent.trackFrom +
                        ", parent_resultId: " + parent.resultId
                );
                HashMap<String, String> params = new HashMap<>();
                params.put("search_id", String.valueOf(parent.getSearchId()));
                params.put("search_key_word", parent.moduleInfo.searchInfo.getKeyword());
                params.put("parent_id", String.valueOf(parent.itemId));
                params.put("book_id", String.valueOf(itemInfo.itemId));
                params.put("parent_target", parent.target);
                params.put("parent_from", parent.trackFrom);
                StatsUtils.putIfNotEmpty(params, "result_id", parent.resultId);
                StatsUtils.StatDelegateHolder.onEvent(
                        "search_result_subpage_click",
                        parent.getSource(),
                        params
                );
            } else if (itemInfo.getSearchId() != 0) {
                Log.i("SearchItemInfo", "clicked: searchId: " + itemInfo.getSearchId() +
                        ", keyword: " + itemInfo.moduleInfo.searchInfo.getKeyword() +
                        ", id: " + itemInfo.itemId +
                        ", searchTarget: " + target +
                        ", mTrackFrom: " + itemInfo.trackFrom +
                        ", mResultId: " + itemInfo.resultId
                );
                HashMap<String, String> params = new HashMap<>();
                params.put("search_id", String.valueOf(itemInfo.getSearchId()));
                params.put("search_key_word", itemInfo.moduleInfo.searchInfo.getKeyword());
                params.put("target", itemInfo.target);
                params.put("from", itemInfo.trackFrom);
                params.put("id", String.valueOf(itemInfo.itemId));
                StatsUtils.putIfNotEmpty(params, "result_id", itemInfo.resultId);
                StatsUtils.StatDelegateHolder.onEvent(
                        "search_result_item_click_v2",
                        itemInfo.getSource(),
                        params
                );
            }
            // This check is independent of the branches above and runs even when neither event was
            // sent.
            if (!TextUtils.isEmpty(itemInfo.resultId)) {
                // 在后台上报搜索结果id
                Observable.just(itemInfo.resultId)
                        .map(resultId -> ApiClient.getInstance().getService(TrackApi.class).trackResultId(resultId))
                        .doOnError(throwable -> Logger2.error("SearchItemInfo", "accept: ", throwable))
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> { }, throwable -> { });
            }
        }
    }

    /**
     * Form-encoded POST that sends a single resultId field; a trackResultId call performs the
     * request.
     */
    @ApiService
    public interface TrackApi {
        @FormUrlEncoded
        @POST("http://search.example/system/search/feedback")
        HttpResultBean<JsonElement> trackResultId(@Field("resultId") String resultId);
    }
}
