/*
 * Builds a horizontal title bar in code: back text at the left, a title that takes all spare
 * width, and a frame at the right whose single child and click listener callers can swap. The
 * right-side helpers are layered: setRightButton calls setRightAction, which calls setRightText
 * and then setRightListener, and setRightText wraps the text in a new TextView and hands it to
 * setRightView.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Title bar of a screen: back button, title, and an optional view or text action at the right. */
public class CommonTitleView extends LinearLayout {
    private final TextView back;
    private final TextView title;
    private final FrameLayout right;

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels is used for side padding, and four of them, 48dp, give the bar's minimum
        // height.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setMinimumHeight(pad * 4);
        back = new TextView(context);
        back.setText("返回");
        back.setPadding(pad, 0, pad, 0);
        addView(back);
        title = new TextView(context);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title take whatever width the back text and the right
        // frame leave.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = new FrameLayout(context);
        right.setPadding(pad, 0, pad, 0);
        addView(right);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void alignTitleLeft() {
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setRightView(View view) {
        // Clears any earlier right view so the frame never holds more than the newest one.
        right.removeAllViews();
        right.addView(view);
    }

    public void setRightListener(OnClickListener listener) {
        // The listener is set on the frame, not on its child, so it stays in place when
        // setRightView swaps the child.
        right.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        setRightView(view);
    }

    public void setRightAction(String text, OnClickListener listener) {
        setRightText(text);
        setRightListener(listener);
    }

    public void setRightButton(String text, OnClickListener listener) {
        setRightAction(text, listener);
    }
}
