/*
 * Takes a snapshot of the thread that calls collect and returns it as JSON under
 * "ThreadInfoCollector". The snapshot covers identity, priority, state, daemon flag,
 * uncaught-exception handler class and, if present, its Looper. It runs only for a CollectorSwitch
 * annotation with thread enabled, and returns "EMTPY" otherwise.
 */
package com.talmetec.sdk.debug.collector;

import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;

import com.talmetec.sdk.debug.SelectableItem;
import com.talmetec.sdk.debug.annotation.CollectorSwitch;
import com.talmetec.sdk.common.helper.user;
import com.talmetec.sdk.exception.AdSdkException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadCollector extends DebugCollector {

    public ThreadCollector(DebugCollector parent) {
        super(parent);
    }

    @Override
    public String collect(SelectableItem target, Annotation annotation, Method method, Object[] argValues, user helper)
            throws AdSdkException {
        if (annotation != null && annotation instanceof CollectorSwitch) {
            CollectorSwitch config = (CollectorSwitch) annotation;
            if (!config.thread()) {
                return "EMTPY";
            }
        } else {
            return "EMTPY";
        }
        // json
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            root.put("ThreadInfoCollector", data);
            // Every value describes whichever thread invokes the collector, so the result depends
            // on where the collection chain runs.
            Thread thread = Thread.currentThread();
            long id = thread.getId();
            String name = thread.getName();
            int priority = thread.getPriority();
            Thread.State state = thread.getState();
            boolean alive = thread.isAlive();
            Thread.UncaughtExceptionHandler excpHandler = thread.getUncaughtExceptionHandler();
            boolean isDaemon = thread.isDaemon();
            data.put("id", id);
            data.put("name", name);
            data.put("priority", priority);
            // The Thread.State enum is stored as an object and printed by its name, such as
            // RUNNABLE, when root is serialized.
            data.put("state", state);
            data.put("alive", alive);
            data.put("uncaughtExcpHandler", excpHandler.getClass().getSimpleName());
            data.put("isDaemon", isDaemon);
            // Looper.myLooper() is null on threads that never prepared a looper, such as plain
            // worker threads. In that case "looper" is the string "null" and the queue fields are
            // left out.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                data.put("looper", looper.toString());
                // MessageQueue.isIdle and Looper.isCurrentThread need API 23, so older devices
                // record only the looper's description.
                if (Build.VERSION.SDK_INT >= 23) {
                    MessageQueue queue = looper.getQueue();
                    boolean isIdle = queue.isIdle();
                    data.put("isIdle", isIdle);
                    boolean isCurrentThread = looper.isCurrentThread();
                    data.put("isCurrentThread", isCurrentThread);
                }
            } else {
                data.put("looper", "null");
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
