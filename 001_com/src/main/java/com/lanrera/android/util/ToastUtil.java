/*
 * Shows short, long and icon toasts from any thread by moving the work to the main thread, and
 * remembers the most recent toast so that cancelToast can dismiss it. Each show path builds the
 * toast with the application context from AppHelper and stores it in lastToast. cancelToast reads
 * that field on the main thread as well, so every write and read of it happens on that thread.
 */
package com.lanrera.android.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrera.zxbook.R;

import java.lang.ref.WeakReference;

public class ToastUtil {
    /**
     * Held weakly, so a shown toast can still be collected; cancelToast then finds null and does
     * nothing.
     */
    private static WeakReference<Toast> lastToast;

    public static void showShortToast(final CharSequence toast) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(AppHelper.getContext(), toast, Toast.LENGTH_SHORT);
                t.show();
                lastToast = new WeakReference<>(t);
            }
        });
    }

    public static void showShortToast(final int stringID) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(AppHelper.getContext(), stringID, Toast.LENGTH_SHORT);
                t.show();
                lastToast = new WeakReference<>(t);
            }
        });
    }

    public static void showLongToast(final CharSequence toast) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(AppHelper.getContext(), toast, Toast.LENGTH_LONG);
                t.show();
                lastToast = new WeakReference<>(t);
            }
        });
    }

    public static void showLongToast(final int stringID) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(AppHelper.getContext(), stringID, Toast.LENGTH_LONG);
                t.show();
                lastToast = new WeakReference<>(t);
            }
        });
    }

    public static void cancelToast() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null before any toast was shown, or after the referenced toast was collected;
                // both cases do nothing.
                if (lastToast != null) {
                    Toast toast = lastToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            }
        });
    }

    public static void showToastWithIcon(String toast, int iconResId) {
        // Follows the same main-thread rule as ThreadUtil.runOnUiThread, but uses an empty
        // Observable whose completion runs on the main scheduler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showCustomToast(toast,iconResId);
        } else {
            Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> showCustomToast(toast, iconResId)).subscribe();
        }
    }

    private static void showCustomToast(String toast, int icon) {
        Toast t = Toast.makeText(AppHelper.getContext(), toast, Toast.LENGTH_SHORT);
        // The custom layout is inflated without a parent and must contain a view with id icon; it
        // replaces the default toast view before the text is set.
        View view = LayoutInflater.from(AppHelper.getContext()).inflate(R.layout.toast, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        t.setView(view);
        t.setText(toast);
        // An icon id of 0 leaves the image view as the layout defines it; any other id is set on
        // it and the view is made visible.
        if (icon != 0) {
            imageView.setImageResource(icon);
            imageView.setVisibility(View.VISIBLE);
        }
        // Centered on screen with no offset, unlike the other toasts, which keep the default
        // position.
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
        lastToast = new WeakReference<>(t);
    }
}
