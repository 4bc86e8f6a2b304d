package com.lanrera.android.hybrid.event;

import android.content.Intent;

import com.c.a.o;
import com.lanrera.android.hybrid.utils.IntentUtils;

public class ActivityEvent extends EventBase {

    public void onResume() {
        onEvent(true);
    }

    public void onPause() {
        onEvent(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        o jsonObject = new o();
        jsonObject.a("requestCode", requestCode);
        jsonObject.a("resultCode", resultCode);
        jsonObject.a("data", IntentUtils.toUriWithExtras(data));
        onEvent(jsonObject);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.ActivityEvent";
    }
}
