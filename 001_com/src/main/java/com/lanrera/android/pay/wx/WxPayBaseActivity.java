package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives WeChat's payment reply (as the app's wxapi.WXPayEntryActivity) and hands it to
 * WxPayHandler, which releases the waiting pay call.
 */
public class WxPayBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayHandler.getInstance().handleIntent(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WxPayHandler.getInstance().handleIntent(this, intent);
        finish();
    }
}
