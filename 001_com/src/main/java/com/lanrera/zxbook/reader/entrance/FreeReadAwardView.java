/*
 * A small centred white label whose visibility, text and background all follow the award state
 * passed to setState.
 */
package com.lanrera.zxbook.reader.entrance;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * The free-read award entrance on the page edge. Its state: 0 no task (hidden), 1 counting,
 * 2 claimable, 3 done for today.
 */
public class FreeReadAwardView extends TextView {
    private static final String[] TEXTS = {"", "阅读领奖", "领取奖励", "今日已领"};

    public FreeReadAwardView(Context context) {
        this(context, null);
    }

    public FreeReadAwardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.color_white_100));
        setTextSize(12);
        setPadding(16, 8, 16, 8);
    }

    public void setState(int state) {
        setVisibility(state == 0 ? GONE : VISIBLE);
        // The state is clamped to 0..3 before indexing, so 5 shows the last text instead of
        // throwing, while only state 0 hides the view.
        setText(TEXTS[Math.max(0, Math.min(state, 3))]);
        // Only the claimable state gets the theme colour; every other state is dark.
        setBackgroundResource(state == 2 ? R.color.theme_color : R.color.color_black_60);
    }
}
