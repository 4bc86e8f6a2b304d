/*
 * For a ViewSwitch annotation with tree enabled it returns {"ViewTreeCollector":{}}, and no view
 * data is placed in the nested object. For any other annotation, or a null one, it returns
 * "EMTPY".
 */
package com.talmetec.sdk.debug.collector;

import com.talmetec.sdk.debug.SelectableItem;
import com.talmetec.sdk.debug.annotation.ViewSwitch;
import com.talmetec.sdk.common.helper.user;
import com.talmetec.sdk.exception.AdSdkException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeCollector extends DebugCollector {

    public ViewTreeCollector(DebugCollector parent) {
        super(parent);
    }

    @Override
    public String collect(SelectableItem target, Annotation annotation, Method method, Object[] argValues, user helper)
            throws AdSdkException {
        // Both a null annotation and a CollectorSwitch annotation return the marker before any
        // JSON is built.
        if (annotation != null && annotation instanceof ViewSwitch) {
            ViewSwitch config = (ViewSwitch) annotation;
            if (!config.tree()) {
                return "EMTPY";
            }
        } else {
            return "EMTPY";
        }
        // json
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            root.put("ViewTreeCollector", data);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AdSdkException(e);
        }
        return root.toString();
    }
}
