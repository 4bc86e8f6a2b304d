/*
 * Records a compact call signature, the method name plus its argument count, as a StackEvent
 * through the SDK tracker. Three gates must pass: the annotation is a CollectorSwitch, its stack
 * flag is set, and AdConfig2 has heap-stack tracing on. It returns "StackCollector_OK" after
 * tracking, and "EMTPY" when any gate is closed.
 */
package com.talmetec.sdk.debug.collector;

import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.config.AdConfig2;
import com.talmetec.sdk.debug.SelectableItem;
import com.talmetec.sdk.debug.annotation.CollectorSwitch;
import com.talmetec.sdk.common.helper.user;
import com.talmetec.sdk.debug.event.DebugEvent;
import com.talmetec.sdk.debug.event.StackEvent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class StackCollector extends DebugCollector {

    public StackCollector(DebugCollector parent) {
        super(parent);
    }

    @Override
    public String collect(SelectableItem target, Annotation annotation, Method method, Object[] argValues, user helper) {
        if (annotation == null || !(annotation instanceof CollectorSwitch)) {
            return "EMTPY";
        }
        CollectorSwitch config = (CollectorSwitch) annotation;
        if (!config.stack()) {
            return "EMTPY";
        }
        if (!AdConfig2.getInstance().isTracingHeapStack()) {
            return "EMTPY";
        }
        // 堆栈日志
        StringBuilder sb = new StringBuilder(128);
        // For a method named run called with two arguments this builds "run(2)". A null argument
        // array counts as 0.
        sb.append(method.getName());
        sb.append("(");
        sb.append(argValues == null ? 0 : argValues.length);
        sb.append(")");
        AdClientContext.getSdkTracker().track(DebugEvent.of(sb.toString()).type(StackEvent.class));

        return "StackCollector_OK";
    }
}
