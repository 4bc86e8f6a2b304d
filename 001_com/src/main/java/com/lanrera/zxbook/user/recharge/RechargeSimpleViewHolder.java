/*
 * Shows one payment method as a checkbox whose text and state come from the wrapped plan; a click
 * goes to the adapter's listener, which decides what is checked.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class RechargeSimpleViewHolder extends BaseViewHolder<RechargePlanWrapper> {

    @BindView(R.id.tv_charge_item)
    CheckBox mCheckBox;

    public RechargeSimpleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindData(RechargePlanWrapper data, final int position) {
        PayMethodItem plan = data.plan;
        mCheckBox.setText(plan.name);
        // The state is reset on every bind, so a recycled checkbox shows the plan's flag rather
        // than its last tap.
        mCheckBox.setChecked(plan.checked);
        mCheckBox.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, data, position);
        });
    }
}
