/*
 * Fetches the chapter-end reward video settings from the server as a key-value string map. It asks
 * the ReaderVideoRewardService config endpoint with the chapter_end source. It also supplies the
 * preferences name that PermissionGuardedLoader works with.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.PermissionGuardedLoader;

import java.util.HashMap;

/**
 * 加载章节末页激励视频的线上配置
 */
public class ChapterEndRewardVideoConfigLoader extends PermissionGuardedLoader {

    @Override
    protected HashMap<String, String> loadConfig() throws Exception {
        HttpResultBean<HashMap<String, String>> config = ApiClient.getInstance().getService(ReaderVideoRewardService.class).getConfig(ReaderVideoRewardService.SOURCE_CHAPTER_END);
        // A result that is not successful becomes an exception carrying the server message, so no
        // map is returned in that case.
        if (!config.isSuccess()) {
            throw new Exception(config.getMessage());
        }
        return config.getValue();
    }

    /**
     * Updates need no follow-up here.
     */
    @Override
    public void onUpdated(boolean isFirst) {
        // do nothing
    }

    @Override
    public String getPreferencesName() {
        return "chapter_end_reward_video_config";
    }
}
