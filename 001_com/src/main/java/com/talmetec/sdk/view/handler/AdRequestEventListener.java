/*
 * Filters broadcast events down to the one AdRequest this listener was built with and passes
 * matching ones to the subclass's onEvent. Events whose AdResponse carries another request ID are
 * skipped with true. After recycle, every event gets false.
 */
package com.talmetec.sdk.view.handler;

import com.talmetec.sdk.client.AdRequest;
import com.talmetec.sdk.common.lifecycle.LifecycleStrategyBase;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.event.Event;
import com.talmetec.sdk.common.runtime.event.EventListener;
import com.talmetec.sdk.service.ad.entity.AdResponse;

/**
 * 广告请求订阅事件
 */
public abstract class AdRequestEventListener extends LifecycleStrategyBase implements EventListener {

    static final String TAG = "e";

    protected AdRequest adRequest;

    public AdRequestEventListener(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public abstract boolean onEvent(String action, AdResponse adResponse, Object moreArgs, Event event);

    @Override
    public boolean handle(Event event) {
        if (adRequest == null) {
            Logger.i(TAG, "AdRequestEventListener recycled");
            return false;
        }
        String action = event.getAction();
        // arg1 must be an AdResponse; any other type throws ClassCastException here.
        AdResponse adResponse = (AdResponse) event.getArg1();
        Object moreArgs = event.getArg2();
        // Requests are matched by request ID with equals, so a null ID on the response's request
        // throws here.
        if (adResponse.getClientRequest().getRequestId().equals(this.adRequest.getRequestId())) {
            return dispatchEvent(action, adResponse, moreArgs, event);
        }
        // 事件不属于当前请求
        return true;
    }

    boolean dispatchEvent(String action, AdResponse adResponse, Object moreArgs, Event event) {
        return onEvent(action, adResponse, moreArgs, event);
    }

    @Override
    public boolean recycle() {
        super.recycle();
        adRequest = null;
        return true;
    }
}
