/*
 * Hosts one WeChat payment request: WxPayHandler.pay starts it with the parameters, onCreate sends
 * the request, and the lifecycle callbacks report a cancel back to WxPayHandler when the user
 * returns without a response.
 */
package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.log.Logger2;

public class WxPayActivity extends Activity {
    private boolean paused;

    public static void start(Context context, WxPayParams params) {
        Intent i = new Intent(context, WxPayActivity.class);
        i.putExtra("params", params);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayParams params = (WxPayParams) getIntent().getSerializableExtra("params");
        WxPayHandler.getInstance().sendPayRequest(this, params);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug("WxPayActivity", "onResume() called");

        // Normal sequence: onCreate, then onResume with paused false, then onPause as WeChat
        // opens; this resume, on the user's return, then triggers cancel.
        if (paused) {
            paused = false;
            // 从微信返回但未收到结果时视为取消
            WxPayHandler.getInstance().cancel();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug("WxPayActivity", "onPause() called");
        paused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            WxPayHandler.getInstance().cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity also cancels, so the thread waiting in WxPayHandler.pay is not
        // left blocked; cancel keeps any result that has already arrived.
        WxPayHandler.getInstance().cancel();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);    //避免动画效果
    }
}
