/*
 * Extends a module so that its first exposure also reports the list of result ids shown for a
 * search, and then runs the normal module exposure. The extra event is sent only when there is a
 * nonzero search id and at least one result id. The ids have to be stored with setResultIds before
 * expose is called for them to be reported.
 */
package com.lanrera.zxbook.base.stat;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果{@link StatModuleInfo}
 */
public class SearchModuleInfo extends StatModuleInfo {
    /**
     * Starts empty, so a module built from either constructor reports no result ids until
     * setResultIds is called.
     */
    public List<String> resultIds = new ArrayList<>();

    /**
     * Copies the module fields and the exposed flag, but not resultIds.
     */
    public SearchModuleInfo(StatModuleInfo other) {
        super(other);
    }

    public SearchModuleInfo(SearchKeywordInfo searchInfo, long moduleId, String moduleName, int modulePosition, String template) {
        super(searchInfo, moduleId, moduleName, modulePosition, template);
    }

    /**
     * Replaces the previous contents rather than adding to them. Example: calling it with
     * {"a","b"} and then {"c"} leaves ["c"].
     */
    public void setResultIds(String[] resultIds) {
        this.resultIds.clear();
        this.resultIds.addAll(Arrays.asList(resultIds));
    }

    @Override
    public void expose() {
        // The flag must be checked before super.expose(), because the super call sets exposed to
        // true; reversing the order would stop the search report from ever being sent.
        if (!exposed) {
            ExposeReporter.report(this);
        }
        super.expose();
    }

    private static class ExposeReporter {
        private static void report(SearchModuleInfo moduleInfo) {
            // When this check fails, only the base module_exposed event is sent.
            if (moduleInfo.getSearchId() != 0 && moduleInfo.resultIds != null && !moduleInfo.resultIds.isEmpty()) {
                Logger2.info("SearchModuleInfo", "exposed: " +
                        "mSearchId: " + moduleInfo.getSearchId() +
                        ", mResultIds: " + moduleInfo.resultIds
                );
                HashMap<String, String> params = new HashMap<>();
                params.put("search_id", String.valueOf(moduleInfo.getSearchId()));
                params.put("search_key_word", moduleInfo.searchInfo.getKeyword());
                // The list is sent as a single JSON string, for example ["a","b"].
                params.put("result_ids", JsonUtil.toJson(moduleInfo.resultIds));
                StatsUtils.StatDelegateHolder.onEvent(
                        "search_result_items_expose",
                        moduleInfo.getSource(),
                        params
                );
            }
        }
    }
}
