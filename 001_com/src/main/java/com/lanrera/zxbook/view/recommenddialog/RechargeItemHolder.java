/*
 * Shows one recharge option in a list row. A tap anywhere on the row is reported as a
 * recharge-plan action carrying the item and its position.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class RechargeItemHolder extends BaseViewHolder<RechargeItem> {
    ImageView icon;
    TextView title;
    TextView summary;
    CheckBox status;

    public RechargeItemHolder(View view) {
        super(view);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.summary);
        status = findViewById(R.id.status);
    }

    @Override
    protected void bindItem(RechargeItem item, int position) {
        icon.setImageResource(item.iconRes);
        title.setText(item.title);
        summary.setVisibility(item.summaryHidden ? View.GONE : View.VISIBLE);
        status.setChecked(item.selected);
        // The checkbox is made non-clickable so taps reach the row's listener. Its checked state
        // only mirrors item.selected, which this holder never changes.
        status.setClickable(false);
        itemView.setClickable(true);
        itemView.setOnClickListener(v -> {
            ItemClickListener clickListener = getClickListener();
            // With no listener attached, the tap is ignored.
            if (clickListener != null) {
                clickListener.onItemAction(ItemClickListener.ItemAction.ITEM_RECHARGE_PLAN, item, position);
            }
        });
    }
}
