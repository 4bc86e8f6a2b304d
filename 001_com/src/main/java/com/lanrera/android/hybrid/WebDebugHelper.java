/*
 * On-screen debug log for a hybrid page. Every message goes to Logger2. When enabled, messages are
 * also added as colored TextViews to the hybrid_debug_container found in the WebView's parent. The
 * log is enabled when either the public flag or the forced flag is true.
 */
package com.lanrera.android.hybrid;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lanrera.android.log.Logger2;

public class WebDebugHelper {

    /**
     * Public switch; AbsHybrid copies it into forceEnabled when it configures a WebView.
     */
    public static boolean enabled = false;
    private static boolean forceEnabled;

    /**
     * Besides storing the flag, it shows or hides the panel right away if the container is found.
     */
    public static void setForceEnabled(WebView webView, boolean forceEnabled) {
        WebDebugHelper.forceEnabled = forceEnabled;
        View container = findContainer(webView);
        if (container != null) {
            container.setVisibility(WebDebugHelper.isEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isEnabled() {
        return forceEnabled || enabled;
    }

    public static void appendLog(final WebView webView, final String text) {
        appendLog(webView, text, Color.GRAY);
    }

    /**
     * Searches only the direct parent's subtree, and returns null for a WebView without a parent.
     */
    private static View findContainer(WebView webView) {
        View parent = (View) webView.getParent();
        if (parent != null) {
            return parent.findViewById(R.id.hybrid_debug_container);
        }
        return null;
    }

    /**
     * The container is shown at once, but the row is added in a posted Runnable so the view change
     * runs on the container's thread. Each row is labeled with the child count before insertion
     * and placed at index 0, so the third message reads [2] and appears on top.
     */
    public static void appendLog(final WebView webView, final String text, final int color) {
        Logger2.debug("DebugHybrid", text);
        if (!isEnabled()) {
            return;
        }

        final View container = findContainer(webView);
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);

        container.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.content_container);
                TextView textView = new TextView(webView.getContext());
                textView.setText("[" + linearLayout.getChildCount() + "]" + text);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextColor(color);
                linearLayout.addView(textView, 0);
            }
        });
    }

    /**
     * Unlike appendLog, these write to Logger2 only while debugging is enabled.
     */
    public static void log(String tag, String text) {
        if (!isEnabled()) {
            return;
        }
        Logger2.debug(tag, text);
    }

    public static void logError(String tag, String text) {
        if (!isEnabled()) {
            return;
        }
        Logger2.error(tag, text);
    }
}
