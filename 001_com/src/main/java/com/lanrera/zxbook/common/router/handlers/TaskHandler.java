package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.UriHandler;

/** lanrera://<pkg>/task: the task list, which lives on the welfare tab. */
public class TaskHandler implements UriHandler {
    @Override
    public void handle(Context context, Uri uri) {
        MainActivity.startWelfare(context);
    }

    @Override
    public String getPath() {
        return "/task";
    }
}
