/*
 * Shows a ChatTimeItem's millisecond timestamp in a date row, formatted as year, month and day
 * with Chinese date markers plus 24-hour time; the row's root view must be a TextView.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class ChatTimeViewHolder extends BaseViewHolder<ChatTimeItem> {
    TextView timeView;

    public ChatTimeViewHolder(View item) {
        super(item);

        this.timeView = (TextView) item;
    }

    @Override
    protected void bind(ChatTimeItem item, int position) {
        String formatted = DateUtil.formatMillis(item.timestamp, "yyyy年MM月dd日 HH:mm");
        this.timeView.setText(formatted);
    }
}
