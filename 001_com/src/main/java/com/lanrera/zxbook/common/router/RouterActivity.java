/*
 * Holds an incoming intent behind CtaManager's permission check, then hands it to UriRouter. If
 * permission is already granted, onCreate routes at once. Otherwise it shows the dialog built by
 * CtaManager and, when that dialog is dismissed, either routes or just finishes. Routing first
 * reports a non-empty source query parameter and then finishes in every case, so the activity
 * never stays open after a route attempt. The dialog is kept in a field only so onDestroy can
 * close it.
 */
package com.lanrera.zxbook.common.router;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.CtaManager;

public class RouterActivity extends Activity {
    private static final String TAG = "RouterActivity";

    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CtaManager.getInstance().isPermissionGranted()) {
            handleIntent(getIntent());
            return;
        }
        dialog = CtaManager.getInstance().createDialog(this);
        // Permission is read again at dismissal rather than reused from onCreate, so a state that
        // is still denied finishes without routing anything.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean hasPermission = CtaManager.getInstance().isPermissionGranted();
                Logger2.debug(TAG, "onDismiss: hasPermission = " + hasPermission);
                if (hasPermission) {
                    handleIntent(getIntent());
                } else {
                    finish();
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String source = uri == null ? null : uri.getQueryParameter("source");
        if (!TextUtils.isEmpty(source)) {
            reportSource(source);
        }

        if (!UriRouter.handleIntent(this, intent)) {
            Logger2.error(TAG, "intent can not handle!");
        }
        // Finishes even when no route matched, so an unhandled intent leaves only the error log
        // behind.
        finish();
    }

    private void reportSource(String source) {
        StatsUtils.reportApplicationStart(source);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
