/*
 * Renders a NotificationItem row with its book name and a checkbox, and when the item is enabled
 * lets a tap on the row or the checkbox flip the item's checked flag and report it to the list's
 * click listener.
 */
package com.lanrera.zxbook.user.setting.record;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.user.setting.NotificationItem;

public class NotificationViewHolder extends BaseViewHolder<NotificationItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    CheckBox btnSwitch;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(NotificationItem item, int position) {
        tvTitle.setText(item.bookName);
        if (item.enabled) {
            btnSwitch.setEnabled(true);
            btnSwitch.setChecked(item.checked);
            // Listeners are set on every bind so a recycled row acts on the current item and
            // position; a checkbox tap has already toggled the box, and flipping item.checked then
            // setting it keeps both in step.
            itemView.setOnClickListener((view) -> {
                item.checked = !item.checked;
                btnSwitch.setChecked(item.checked);
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            });
            btnSwitch.setOnClickListener((view) -> {
                item.checked = !item.checked;
                btnSwitch.setChecked(item.checked);
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            });
        } else {
            btnSwitch.setOnCheckedChangeListener(null);
            itemView.setOnClickListener(null);
            btnSwitch.setEnabled(false);
            btnSwitch.setChecked(false);
        }
    }
}
