/*
 * Shows or hides the soft keyboard for an EditText through the system input method manager.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrera.android.log.Logger2;

/**
 * 输入法管理类
 */
public class InputMethodUtil {
    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText editText) {
        InputMethodManager imm =  (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        // Follows the toggle with an explicit show request aimed at this field.
        imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(EditText editText) {
        // Any exception is only logged, so a failure never reaches the caller.
        try {
            Context context = editText.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Focus is cleared only when the input method is currently serving this field.
                if (imm.isActive(editText)) {
                    editText.clearFocus();
                }
                View view = editText;
                // Uses the window token of the Activity's decor view when the window exists;
                // peekDecorView returns null rather than creating it, and then the field's own
                // token is used.
                if (context instanceof Activity) {
                    View decorView = ((Activity) context).getWindow().peekDecorView();
                    if (decorView != null) {
                        view = decorView;
                    }
                }

                IBinder token = view.getWindowToken();
                imm.hideSoftInputFromWindow(token, 0);
                // The hide request is sent twice, first with flags 0 and then with
                // HIDE_NOT_ALWAYS.
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            Logger2.error("ImmUtis", "hideImm: " + e.getMessage());
        }
    }
}
