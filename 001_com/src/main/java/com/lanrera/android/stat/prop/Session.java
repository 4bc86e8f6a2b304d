package com.lanrera.android.stat.prop;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.UUID;

/** One run of the app: a fresh id and its start time, sent with every upload. */
@Keep
public class Session {
    String id = UUID.randomUUID().toString();
    long startTime = System.currentTimeMillis();
    String packageName;

    public Session(Context context) {
        packageName = context.getPackageName();
    }
}
