/*
 * Shows a full-screen slide-to-unlock check. It reports 1 through ISpamService when
 * SlideUnlockView calls onUnlock, or 0 when a delayed timeout task fires first. onUnlock cancels
 * that task and onDestroy cancels it again, so a closed screen does not send a late timeout
 * report. The static launch method starts the screen from any Context, but skips it once a stored
 * counter reaches 3.
 */
package com.talmetec.sdk.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talmetec.R;
import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.client.AdClientContext;
import com.talmetec.sdk.common.helper.CountKeyHelper;
import com.talmetec.sdk.common.helper.DensityUtils;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.ThreadExecutor;
import com.talmetec.sdk.service.ServiceManager;
import com.talmetec.sdk.service.ad.ISpamService;
import com.talmetec.sdk.view.widget.SlideUnlockView;

/**
 * 滑动解锁页面，解锁完成或超时后关闭并上报结果
 */
public class SlideUnlockActivity extends Activity {

    static final String TAG = "SlideUnlockActivity";

    private Runnable timeoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.jhsdk_activity_slide_unlock);
        final SlideUnlockView slideUnlockView = findViewById(R.id.slide_to_unlock);

        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) slideUnlockView.getLayoutParams();
        // The top margin comes from ClassNames.between. Its upper bound is the display height
        // minus 280 dp, converted to pixels through DensityUtils.dip2px, so the range depends on
        // the screen height.
        layoutParams.setMargins(
                0,
                ClassNames.between(
                        0,
                        AdClientContext.displayHeight - DensityUtils.dip2px(this, 280.0)),
                0,
                0);

        // This task calls reportCheckResult directly on the handler thread, not through reportSpam's
        // cached pool.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                ThreadExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                ServiceManager.getService(ISpamService.class).reportCheckResult(0);
            }
        };
        slideUnlockView.setCallBack(new SlideUnlockView.SlideUnlockCallBack() {
            @Override
            public void onUnlock() {
                // finish only schedules the close, so removing the timeout right after it still
                // stops a later 0 report.
                SlideUnlockActivity.this.finish();
                ThreadExecutor.removeOnAndroidHandlerThread(timeoutTask);
                reportSpam(1);
            }

            @Override
            public void onProgress(int percent) { }
        });
        // Posted with a delay of 15000 on the handler thread. The back key is disabled below, so
        // this and unlocking are the only ways out.
        ThreadExecutor.runOnAndroidHandlerThread(timeoutTask, 15000);
    }

    /**
     * 上报解锁结果
     * @param result 上报结果, 1:解锁完成  0:超时未完成
     */
    private void reportSpam(final int result) {
        // The report runs on the cached pool so the UI thread does not wait on the service call.
        ThreadExecutor.runOnCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getService(ISpamService.class).reportCheckResult(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ThreadExecutor.removeOnAndroidHandlerThread(timeoutTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    public static void launch(Context context) {
        ISpamService spamService = ServiceManager.getService(ISpamService.class);
        // Reads the counter stored under CountKeyHelper.currentKey(), which is 0 when absent. At 3
        // or more the method logs and returns without starting anything: a stored 3 skips the
        // launch, while a 2 opens the screen.
        int count = spamService.getDataProvider().getInt(CountKeyHelper.currentKey(), 0);
        if (count >= 3) {
            Logger.i(TAG, "start enter , current count = " + count);
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClass(context, SlideUnlockActivity.class);
        // NEW_TASK is required when the context is not an Activity, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
