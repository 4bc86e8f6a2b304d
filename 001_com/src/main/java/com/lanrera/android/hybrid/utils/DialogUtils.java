package com.lanrera.android.hybrid.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /** A plain message dialog with OK/cancel buttons. */
    public static class ConfirmDialog extends AlertDialog.Builder {
        public ConfirmDialog(Context context) {
            super(context);
        }
    }
}
