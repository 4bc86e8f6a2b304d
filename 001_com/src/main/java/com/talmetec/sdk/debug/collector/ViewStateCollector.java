/*
 * Describes the layout and visibility state of the View passed as the first argument of the
 * intercepted call. The result is JSON under "ViewStateCollector" and includes the annotation's
 * desc text, so separate entries can be told apart. It runs only when the annotation is a
 * ViewSwitch with view enabled, and returns "EMTPY" otherwise.
 */
package com.talmetec.sdk.debug.collector;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.sdk.debug.SelectableItem;
import com.talmetec.sdk.debug.annotation.ViewSwitch;
import com.talmetec.sdk.common.helper.user;
import com.talmetec.sdk.exception.AdSdkException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStateCollector extends DebugCollector {

    public ViewStateCollector(DebugCollector parent) {
        super(parent);
    }

    @Override
    public String collect(SelectableItem target, Annotation annotation, Method method, Object[] argValues, user helper)
            throws AdSdkException {
        // Only ViewSwitch turns this collector on. A CollectorSwitch annotation returns the marker
        // here.
        if (annotation == null || !(annotation instanceof ViewSwitch)) {
            return "EMTPY";
        }
        ViewSwitch config = (ViewSwitch) annotation;
        if (!config.view()) {
            return "EMTPY";
        }
        // Precondition: argValues holds at least one element, and only the first element is
        // inspected.
        Object object = argValues[0];
        // json
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            root.put("ViewStateCollector", data);
            if (object != null && object instanceof View) {
                View view = (View) object;
                Rect rect = new Rect();
                // True when some part of the view is visible on screen. In that case rect receives
                // the visible area in root-view coordinates.
                boolean getGlobalVisibleRect = view.getGlobalVisibleRect(rect);
                int getVisibility = view.getVisibility();
                int getWindowVisibility = view.getWindowVisibility();
                boolean isAttachedToWindow = false;
                // View.isAttachedToWindow exists from API 19, so older devices always report
                // false.
                if (Build.VERSION.SDK_INT >= 19) {
                    isAttachedToWindow = view.isAttachedToWindow();
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int getWidth = view.getWidth();
                int getHeight = view.getHeight();
                float getAlpha = view.getAlpha();
                int getPaddingLeft = view.getPaddingLeft();
                int getPaddingTop = view.getPaddingTop();
                int getPaddingRight = view.getPaddingRight();
                int getPaddingBottom = view.getPaddingBottom();
                data.put("desc", config.desc());
                data.put("getGlobalVisibleRect", getGlobalVisibleRect);
                // The Rect is stored as an object, so the JSON carries its text form, for example
                // "Rect(0, 0 - 100, 50)".
                data.put("getGlobalVisibleRect.rect", rect);
                // This is the raw View constant: 0 means VISIBLE, 4 INVISIBLE and 8 GONE. The
                // window visibility uses the same values.
                data.put("getVisibility", getVisibility);
                data.put("getWindowVisibility", getWindowVisibility);
                data.put("isAttachedToWindow", isAttachedToWindow);
                if (params != null) {
                    // These may be -1 for MATCH_PARENT or -2 for WRAP_CONTENT rather than pixels.
                    // getWidth and getHeight, by contrast, are laid-out sizes and read 0 before
                    // the first layout.
                    data.put("params.width", params.width);
                    data.put("params.height", params.height);
                } else {
                    data.put("params", "null");
                }
                data.put("getWidth", getWidth);
                data.put("getHeight", getHeight);
                data.put("getAlpha", getAlpha);
                data.put("getPaddingLeft", getPaddingLeft);
                data.put("getPaddingTop", getPaddingTop);
                data.put("getPaddingRight", getPaddingRight);
                data.put("getPaddingBottom", getPaddingBottom);
            } else {
                // A null or non-View first argument yields {"ViewStateCollector":{"is
                // null":null}}.
                data.put("is null", JSONObject.NULL);
            }
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                data.put("Exception", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            throw new AdSdkException(e);
        }
    }
}
