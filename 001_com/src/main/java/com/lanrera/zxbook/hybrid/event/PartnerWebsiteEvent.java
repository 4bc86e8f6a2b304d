/*
 * Forwards website-finish notifications from PartnerWebsiteStateHelper to the hybrid layer as a
 * JSON object with url and success fields. The object registers itself in the constructor and
 * unregisters in onDestroy before the base teardown.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteStateHelper;

public class PartnerWebsiteEvent extends EventBase implements PartnerWebsiteStateHelper.WebsiteFinishListener {

    public PartnerWebsiteEvent(){
        PartnerWebsiteStateHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        PartnerWebsiteStateHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onWebsiteFinish(String url, boolean success) {
        // For example, a successful finish of a page gives {"url": that page's url, "success":
        // true}.
        JsonObject object = new JsonObject();
        object.addProperty("url", url);
        object.addProperty("success", success);
        onEvent(object);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.PartnerWebsiteEvent";
    }
}
