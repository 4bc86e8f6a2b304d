package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The server's rule for one ad place: its groups of networks, each valid in a time window. */
@ServiceBean
public class AdRuleConfig {
    public PositionCode positionCode;
    public List<AdGroup> adGroups;

    /** The group in force now (0 = open time bound) with the highest orderNo, or null. */
    public AdGroup getAdGroup() {
        if (adGroups == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        List<AdGroup> active = new ArrayList<>();
        for (AdGroup group : adGroups) {
            if ((group.startTime == 0 || group.startTime <= now) && (group.endTime == 0 || now <= group.endTime)) {
                active.add(group);
            }
        }
        if (active.isEmpty()) {
            return null;
        }
        Collections.sort(active);
        return active.get(0);
    }

    @Override
    public String toString() {
        return "AdRuleConfig{" + positionCode + ", adGroups=" + adGroups + '}';
    }
}
