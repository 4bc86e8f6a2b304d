package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * Wraps a RechargePlan2 so it can be used where an ArchItem is expected.
 */
class RechargePlanWrapper implements ArchItem {
    RechargePlan2 plan;

    public RechargePlanWrapper(RechargePlan2 plan) {
        this.plan = plan;
    }
}
