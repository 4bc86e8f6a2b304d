/*
 * Binds one payment-method row with its icon, name, install hint and selected marker, and reports
 * a tap on the row to the shared item-click dispatch with the method and its position.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener.ItemAction;
import com.lanrera.zxbook.base.img.ImageUtils;

public class RechargeViewHolder extends BaseViewHolder<PayMethodItem> {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public RechargeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final PayMethodItem item, final int position) {
        // An iconRes of -1 means no icon; the drawable is cleared so a reused row does not show a
        // previous icon.
        if (item.iconRes != -1) {
            ImageUtils.loadResource(ivIcon, item.iconRes, 2);
        } else {
            ivIcon.setImageDrawable(null);
        }
        tvTitle.setText(item.name);
        // The hint appears only for methods that are not installed; installed ones get an empty
        // string.
        tvHint.setText(item.installed ? "" : "未安装");
        tvSelected.setSelected(item.selected);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemAction.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
