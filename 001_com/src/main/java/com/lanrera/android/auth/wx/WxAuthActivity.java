/*
 * Hosts the WeChat auth request and settles the pending authorize call when the user comes back
 * without a result. onCreate sends the request through WxAuthority. Leaving for WeChat pauses this
 * activity, and returning resumes it, at which point cancel is called and the activity finishes.
 * onActivityResult with RESULT_CANCELED and onDestroy also route to WxAuthority.cancel.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.log.Logger2;

/**
 * 微信授权Activity，用于处理返回事件
 */
public class WxAuthActivity extends Activity {
    /**
     * Set by onPause so that the next onResume knows the user left this activity and has now
     * returned.
     */
    private boolean paused;

    public static void start(final Context context) {
        context.startActivity(new Intent(context, WxAuthActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxAuthority.getInstance().sendAuthRequest(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug("WxAuthActivity", "onResume() called");
        if (paused) {
            paused = false;
            WxAuthority.getInstance().cancel();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug("WxAuthActivity", "onPause() called");
        paused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            WxAuthority.getInstance().cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers teardown paths that never reach onResume, so authorize is not left without an
        // outcome.
        WxAuthority.getInstance().cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
