/*
 * Forwards ad award updates to the welfare page as events: it registers with AdAwardManager when
 * constructed and unregisters in onDestroy, and each update is passed on through onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardListener;
import com.lanrera.zxbook.user.award.AdAwardManager;

/** Tells the welfare page when the user's ad award info changes. */
public class WelfareEvent extends EventBase implements AdAwardListener {
    public WelfareEvent() {
        AdAwardManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base cleanup, so no later award update reaches this event.
        AdAwardManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAwardUpdated(AdAwardBean adAwardBean) {
        onEvent(adAwardBean);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.WelfareEvent";
    }
}
