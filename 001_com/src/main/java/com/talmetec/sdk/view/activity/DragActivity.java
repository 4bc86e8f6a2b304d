/*
 * Shows a drag check screen and reports its outcome once through ISpamService: 1 when the DragView
 * callback says the drag finished, 0 when the timeout task fires first. onCreate posts the timeout
 * task to the handler thread, and the drag callback cancels it, so normally only one path reports.
 * onDestroy cancels it too. Reports run on the cached thread pool, off the UI thread.
 */
package com.talmetec.sdk.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.R;
import com.talmetec.sdk.util.ClassNames;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.ThreadExecutor;
import com.talmetec.sdk.service.ServiceManager;
import com.talmetec.sdk.service.ad.ISpamService;
import com.talmetec.sdk.view.widget.DragView;

/**
 * 拖拽页面，拖拽完成或超时后关闭并上报结果
 */
public class DragActivity extends Activity {

    static final String TAG = "DragActivity";

    private Runnable timeoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jhsdk_spam_view);
        View targetView = findViewById(R.id.target_view);
        DragView dragView = findViewById(R.id.drag_view);

        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
        // The cast needs the parent layout to supply margin params. Only the top margin varies,
        // taken from ClassNames.between(0, 300).
        layoutParams.setMargins(0, ClassNames.between(0, 300), 0, 0);

        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "timeoutTask");
                // The task runs on the handler thread, so finish is posted to the UI thread.
                ThreadExecutor.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         finish();
                     }
                 });
                 reportSpam(0);
            }
        };
        dragView.setTargetView(targetView, new DragView.DragCallback() {
            @Override
            public void onDragFinished() {
                ThreadExecutor.removeOnAndroidHandlerThread(timeoutTask);
                finish();
                reportSpam(1);
            }
        });
        // Posted with a delay of 15000. If the drag finishes first, onDragFinished removes it.
        ThreadExecutor.runOnAndroidHandlerThread(timeoutTask, 15000);
    }

    /**
     * 上报拖拽结果
     * @param result 上报结果, 1:拖拽完成  0:超时未完成
     */
    private void reportSpam(final int result) {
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

    /**
     * Left empty so the back key cannot close the check; only a finished drag or the timeout does.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
