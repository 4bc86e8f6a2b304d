/*
 * Shows toasts from any thread and remembers only the most recent one so it can be cancelled.
 * showShort and showLong go through ThreadUtil.runOnUi and record the new toast in a weak
 * reference. cancelToast cancels whichever toast that reference still holds. The deprecated show
 * variants build a centered toast with an optional icon below API level 29, and a plain text toast
 * otherwise.
 */
package com.lanrera.android.utils;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.f_2;
import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;

@Keep
public class ToastUtil {
    /**
     * Weak, so a finished toast is not kept alive by this class; once it is collected, cancelToast
     * does nothing.
     */
    private static WeakReference<Toast> sToast;

    /**
     * Static helpers only; no instances.
     */
    private ToastUtil() {
    }

    public static void showShort(final CharSequence text) {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
                // Replaces the reference, so only the latest toast can be cancelled; earlier
                // toasts still on screen are unaffected.
                sToast = new WeakReference<>(toast);
            }
        });
    }

    /**
     * Toast.makeText resolves resId as a string resource.
     */
    public static void showShort(final int resId) {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppUtils.getContext(), resId, Toast.LENGTH_SHORT);
                toast.show();
                sToast = new WeakReference<>(toast);
            }
        });
    }

    public static void showLong(final CharSequence text) {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_LONG);
                toast.show();
                sToast = new WeakReference<>(toast);
            }
        });
    }

    public static void showLong(final int resId) {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppUtils.getContext(), resId, Toast.LENGTH_LONG);
                toast.show();
                sToast = new WeakReference<>(toast);
            }
        });
    }

    /**
     * Does nothing when no toast has been shown yet or the last one has been collected.
     */
    public static void cancelToast() {
        ThreadUtil.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    Toast toast = sToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            }
        });
    }

    @Deprecated
    public static void show(@StringRes int message, int iconRes) {
        // Resolves the string resource first, then follows the String path.
        String messageStr = AppUtils.getContext().getString(message);
        show(messageStr, iconRes);
    }

    @Deprecated
    public static void show(final String text, final int iconRes) {
        // On the main thread the toast is built immediately; otherwise the Action in the chain
        // calls showInternal.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showInternal(text, iconRes);
        } else {
            f_2.b()
                    .b(io.reactivex.a.b.a_2.a())
                    .c(new Action() {
                        @Override
                        public void run() throws Exception {
                            showInternal(text, iconRes);
                        }
                    })
                    .h();
        }
    }

    @Deprecated
    private static void showInternal(String text, int iconRes) {
        Toast toast = Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT);
        // Below API 29 the custom layout with an icon and centered gravity is used. From 29 on,
        // the plain toast keeps its default position and iconRes is ignored.
        if (Build.VERSION.SDK_INT < 29) {
            LayoutInflater inflater = LayoutInflater.from(AppUtils.getContext());

            View toastLayout = inflater.inflate(R.layout.zx_toast, null);
            ImageView icon = (ImageView) toastLayout.findViewById(R.id.icon);
            toast.setView(toastLayout);
            toast.setText(text);
            // 0 means no icon, leaving the ImageView as the layout defines it.
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            }
            /*gravity center*/
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        // Same latest-toast tracking as the other show methods, so cancelToast also covers these
        // toasts.
        sToast = new WeakReference<>(toast);
    }
}
