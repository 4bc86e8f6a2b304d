/*
 * Shows one feedback thread row: its content, its timestamp formatted as year, month, day, hour
 * and minute, and a red dot while unread. Tapping the row hides the dot, marks the item read in
 * memory and dispatches the open-chat action.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class FeedbackListViewHolder extends BaseViewHolder<FeedbackMessage2> {
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.red_point)
    View redPoint;

    public FeedbackListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    @Override
    protected void bindItem(FeedbackMessage2 item, int position) {
        tvContent.setText(item.content);
        // The timestamp is handed to DateUtil as its decimal string.
        tvTime.setText(DateUtil.formatTimestamp(String.valueOf(item.timestamp), "yyyy年MM月dd日 HH:mm"));
        redPoint.setVisibility(item.read ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPoint.setVisibility(View.GONE);
                // Marked on the item so that rebinding after recycling keeps the dot hidden.
                item.read = true;
                dispatchClick(ItemClickListener.ItemAction.TO_FEEDBACK_CHAT,item,position);
            }
        });
    }
}
