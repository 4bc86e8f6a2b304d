/*
 * Describes a module within a page for statistics, and holds the SearchKeywordInfo that supplies
 * its source, search keyword and search id. expose sends module_exposed once per instance. fillMap
 * merges the module fields with the search parameters, and items call it before adding their own
 * fields. Subclasses such as SearchModuleInfo add their own events before this exposure.
 */
package com.lanrera.zxbook.base.stat;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面下的模块信息
 */
public class StatModuleInfo implements Serializable {
    /**
     * The same instance is passed by reference to copies made with the copy constructor, so a
     * keyword or id set through one copy is seen by all of them.
     */
    @NonNull
    SearchKeywordInfo searchInfo;
    public long moduleId;
    public String moduleName;
    public String template;
    public int modulePosition;
    public boolean exposed;

    /**
     * Wraps the source in a new keyword info with search id 0 and no keyword, so search-specific
     * events are skipped for modules built this way.
     */
    @Deprecated
    public StatModuleInfo(long moduleId, String moduleName, int modulePosition, String source, String template) {
        this(new SearchKeywordInfo(source), moduleId, moduleName, modulePosition, template);
    }

    public StatModuleInfo(@NonNull SearchKeywordInfo searchInfo, long moduleId, String moduleName, int modulePosition, String template) {
        this.searchInfo = searchInfo;
        this.moduleId = moduleId;
        this.moduleName = moduleName;
        this.modulePosition = modulePosition;
        this.template = template;
    }

    public StatModuleInfo(StatModuleInfo other) {
        this(other.searchInfo, other.moduleId, other.moduleName, other.modulePosition, other.template);
        // Copies exposed so that the copy does not report an exposure that was already sent.
        exposed = other.exposed;
    }

    public void expose() {
        if (exposed) {
            return;
        }
        exposed = true;
        String source = getSource();
        StatsUtils.onEvent("module_exposed", source, toMap());
    }

    public Map<String, String> toMap() {
        return fillMap(new HashMap<>());
    }

    public Map<String, String> fillMap(Map<String, String> params) {
        return fillMap(params, false);
    }

    public Map<String, String> fillMap(Map<String, String> params, boolean includeSearch) {
        StatsUtils.putIfNotEmpty(params, "module_name", moduleName);
        StatsUtils.putIfNotEmpty(params, "template", template);
        // The search map is added after module_name and template, and module_id and
        // module_position are written last.
        params.putAll(searchInfo.toMap());
        params.put("module_id", String.valueOf(moduleId));
        params.put("module_position", String.valueOf(modulePosition));
        return params;
    }

    public int getSearchId() {
        return searchInfo.getSearchId();
    }

    public String getSource() {
        return searchInfo.getSource();
    }
}
