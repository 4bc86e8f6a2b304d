package com.lanrera.zxbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.zxbook.splash.SplashActivity;

/** Cold-start entry of SDK-channel builds: the splash screen, which then opens the link. */
public class LaunchActivity extends SplashActivity {
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("URI", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
