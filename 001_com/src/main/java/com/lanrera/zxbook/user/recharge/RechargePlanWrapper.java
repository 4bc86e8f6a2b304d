package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * Wraps a PayMethodItem so it can be used where an ArchItem is expected.
 */
class RechargePlanWrapper implements ArchItem {
    PayMethodItem plan;

    public RechargePlanWrapper(PayMethodItem plan) {
        this.plan = plan;
    }
}
