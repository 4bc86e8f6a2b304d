/*
 * A TextView row built in code and recoloured on each bind.
 */
package com.lanrera.zxbook.user.setting.account;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One row of the account removal page: a title, red when highlighted.
 */
public class AccountItemView extends TextView {
    public AccountItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels and truncated, so at density 3 this gives 144 px.
        setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public void bind(String title, boolean highlighted) {
        setText(title);
        // Each bind sets the colour again, so a reused row drops an earlier highlight.
        setTextColor(highlighted ? Color.RED : Color.BLACK);
    }

    public void setViewClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
