/*
 * Names the ad event actions in two ActionSets: the five that every ad raises, and the three load
 * and render results that feed lists add on top.
 */
package com.talmetec.sdk.service;

import com.talmetec.sdk.common.runtime.event.ActionSet;

public class AdEventActions {
    public static final ActionSet BASE = ActionSet.create()
            .add("error").add("click").add("show").add("exposure").add("dismiss");
    public static final ActionSet FEEDLIST = ActionSet.create()
            .add("loaded").add("render_fail").add("render_success");
}
