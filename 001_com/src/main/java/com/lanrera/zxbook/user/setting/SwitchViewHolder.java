/*
 * Binds a SwitchItem to a row with a title and a Switch. The user's toggle is written back into
 * the item before the item and its position are dispatched to the adapter's listener.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class SwitchViewHolder extends BaseViewHolder<SwitchItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    Switch btnSwitch;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final SwitchItem item, final int position) {
        tvTitle.setText(item.title);
        // The old listener is detached before setChecked. A recycled holder still carries the
        // listener of the item it showed before, and setChecked would fire it, writing this state
        // into that other item and dispatching it.
        btnSwitch.setOnCheckedChangeListener(null);
        btnSwitch.setChecked(item.checked);
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is updated before dispatch so the listener sees the new value.
                item.checked = isChecked;
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
