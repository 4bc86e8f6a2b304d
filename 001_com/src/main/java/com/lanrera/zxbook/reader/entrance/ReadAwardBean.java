package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.lanrera.zxbook.common.router.UriRouter;

import java.util.List;

/**
 * Today's read-time award: stage minutes, how many stages were claimed, and the entrance items,
 * which the server sends as a JSON string in config.
 */
public class ReadAwardBean {
    public List<Integer> stages;
    public int receivedCount;
    public String config;
    public Item awardItem;
    public Item shopItem;
    public TaskInfo taskTodayInfo;

    public void parseConfig() {
        if (config != null) {
            ReadAwardBean c = new Gson().fromJson(config, ReadAwardBean.class);
            if (c != null) {
                awardItem = c.awardItem;
                shopItem = c.shopItem;
            }
        }
    }

    public boolean hasTask() {
        return taskTodayInfo != null && stages != null && !stages.isEmpty();
    }

    public boolean isEnd() {
        return stages == null || receivedCount >= stages.size();
    }

    /** Minutes of reading today that the next unclaimed stage needs; the last stage once all are claimed. */
    public int getNextAwardMinutes() {
        if (stages == null || stages.isEmpty()) {
            return -1;
        }
        return stages.get(Math.min(receivedCount, stages.size() - 1));
    }

    /** Minutes of the last stage claimed, 0 before the first. */
    public int getShownAwardMinutes() {
        return stages == null || receivedCount == 0 ? 0 : stages.get(Math.min(receivedCount, stages.size()) - 1);
    }

    public Item getAwardItem() {
        return awardItem;
    }

    public Item getShopItem() {
        return shopItem;
    }

    public static class TaskInfo {
        public long campaignId;
        public long taskId;
    }

    public static class Item {
        public String text;
        public String url;

        public void jump(Activity activity, String from) {
            if (url != null) {
                UriRouter.handleUri(activity, Uri.parse(url).buildUpon().appendQueryParameter("from", from).build());
            }
        }
    }
}
