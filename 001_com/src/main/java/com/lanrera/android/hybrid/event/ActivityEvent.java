/*
 * Forwards activity lifecycle events to a listening page: true on resume, false on pause, and a
 * JSON object for activity results. Each event is dropped when nothing is listening.
 */
package com.lanrera.android.hybrid.event;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.utils.IntentUtils;

public class ActivityEvent extends EventBase {

    public void onResume() {
        onEvent(true);
    }

    public void onPause() {
        onEvent(false);
    }

    /**
     * The JSON object carries requestCode, resultCode and the returned intent, which is turned
     * into a string by IntentUtils.toUriWithExtras.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("requestCode", requestCode);
        jsonObject.addProperty("resultCode", resultCode);
        jsonObject.addProperty("data", IntentUtils.toUriWithExtras(data));
        onEvent(jsonObject);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.ActivityEvent";
    }
}
