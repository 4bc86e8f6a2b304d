/*
 * Represents one element inside a page module, for exposure and click statistics. Each item refers
 * to its StatModuleInfo, and its reports go through StatsUtils using the module's source. fillMap
 * first writes the module parameters, including the search keyword and id, and then adds the
 * item's own parameters. SearchItemInfo overrides click and report to add search events.
 */
package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面下的元素
 */
public class StatItemInfo implements Serializable {

    public StatModuleInfo moduleInfo;
    public long itemId;
    public String itemName;
    public int itemPosition;
    public String itemType;
    public String extra;
    /**
     * Per-instance flag that stops a second item exposure report from this object.
     */
    public boolean exposed;

    protected StatItemInfo() {
    }

    public StatItemInfo(StatModuleInfo moduleInfo, long itemId, String itemName, int itemPosition) {
        this(moduleInfo, itemId, itemName, itemPosition, null);
    }

    public StatItemInfo(StatModuleInfo moduleInfo, long itemId, String itemName, int itemPosition, String itemType) {
        this(moduleInfo, itemId, itemName, itemPosition, itemType, null);
    }

    public StatItemInfo(StatModuleInfo moduleInfo, long itemId, String itemName, int itemPosition, String itemType, String extra) {
        this.moduleInfo = moduleInfo;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemPosition = itemPosition;
        this.itemType = itemType;
        this.extra = extra;
    }

    public void expose() {
        expose(new HashMap<>());
    }

    /**
     * The module is asked to expose itself on every call, even when the item was already exposed;
     * the module's own flag stops duplicate module events.
     */
    public void expose(Map<String, String> extra) {
        moduleInfo.expose();
        if (exposed) {
            return;
        }
        exposed = true;
        String source = getSource();
        // The item fields are merged into the caller's map, so the map passed in is modified.
        StatsUtils.reportItemExposed(source, fillMap(extra));
    }

    /**
     * A null moduleInfo gives a null source instead of an exception, but expose would still fail
     * at moduleInfo.expose().
     */
    public String getSource() {
        if (moduleInfo == null) {
            return null;
        }
        return moduleInfo.getSource();
    }

    public Map<String, String> toMap() {
        return fillMap(new HashMap<>());
    }

    /**
     * item_position and item_id are always written, even when they are 0; name and type go through
     * the conditional helper.
     */
    public Map<String, String> fillMap(Map<String, String> params) {
        if (moduleInfo != null) {
            moduleInfo.fillMap(params, true);
        }
        params.put("item_position", String.valueOf(itemPosition));
        params.put("item_id", String.valueOf(itemId));
        StatsUtils.putIfNotEmpty(params, "item_name", itemName);
        StatsUtils.putIfNotEmpty(params, "item_type", itemType);
        return params;
    }

    /**
     * The default target is "detail"; SearchItemInfo replaces it with its stored target.
     */
    public void click() {
        report("item_click", "detail");
    }

    /**
     * Same event as click, but the caller supplies the target.
     */
    public void reportClick(String id) {
        report("item_click", id);
    }

    public void report(String event, String target) {
        StatsUtils.reportItem(event, this);
    }
}
