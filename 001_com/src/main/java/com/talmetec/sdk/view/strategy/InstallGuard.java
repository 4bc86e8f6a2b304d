package com.talmetec.sdk.view.strategy;

import com.talmetec.sdk.service.ad.entity.AdResponse;

/**
 * Whether an ad of a response may still be exposed or clicked: not once its request is recycled.
 */
public class InstallGuard {
    private final AdResponse adResponse;

    public InstallGuard(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public boolean allowExpose() {
        return !adResponse.getClientRequest().isRecycled();
    }

    public boolean allowClick() {
        return !adResponse.getClientRequest().isRecycled();
    }
}
