/*
 * Binds a NextItem as a title row whose checked flag decides both its look and whether it reacts.
 * A checked row gets dark text and dispatches clicks with its position. Any other row gets light
 * text and no click listener.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NextViewHolder extends BaseViewHolder<NextItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;

    public NextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final NextItem item, final int position) {
        tvTitle.setText(item.title);
        if (item.checked) {// 可以点击
            tvTitle.setTextColor(ResourceUtil.getColor3(R.color.color_black_33_100));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
                }
            });
            return;
        }
        tvTitle.setTextColor(ResourceUtil.getColor3(R.color.color_black_20));
        // Clearing the listener matters because a recycled holder may still carry the listener
        // from a checked item it showed earlier, which would dispatch that stale item.
        itemView.setOnClickListener(null);
    }
}
