/*
 * Gathers identity data for the current process and for the Binder caller, and returns it as a
 * JSON string. It does this only when the annotation passed in is a CollectorSwitch whose process
 * flag is set. In every other case it returns the "EMTPY" marker.
 */
package com.talmetec.sdk.debug.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.debug.SelectableItem;
import com.talmetec.sdk.debug.annotation.CollectorSwitch;
import com.talmetec.sdk.common.helper.user;
import com.talmetec.sdk.exception.AdSdkException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCollector extends DebugCollector {

    public ProcessCollector(DebugCollector parent) {
        super(parent);
    }

    @Override
    public String collect(SelectableItem target, Annotation annotation, Method method, Object[] argValues, user helper)
            throws AdSdkException {
        // A null annotation, or one of any other type, drops to the else branch, so only an
        // enabled CollectorSwitch leads to collection.
        if (annotation != null && annotation instanceof CollectorSwitch) {
            CollectorSwitch config = (CollectorSwitch) annotation;
            if (!config.process()) {
                return "EMTPY";
            }
        } else {
            return "EMTPY";
        }
        // json
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // All fields sit under one key, so the output looks like
            // {"ProcessCollector":{"myPid":..,"myUid":..,"processName":..,"callingPid":..,"callingUid":..}}.
            root.put("ProcessCollector", data);

            // 进程
            int myPid = android.os.Process.myPid();
            int myUid = android.os.Process.myUid();
            data.put("myPid", myPid);
            data.put("myUid", myUid);
            Context context = AdClientContext.findAvailableContext();
            ApplicationInfo info = context.getApplicationInfo();
            data.put("processName", info.processName);

            // 调用方
            int callingPid = Binder.getCallingPid();
            int callingUid = Binder.getCallingUid();
            data.put("callingPid", callingPid);
            data.put("callingUid", callingUid);
            return root.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                data.put("processName", "AdSdkException");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            throw new AdSdkException(e);
        }
    }
}
