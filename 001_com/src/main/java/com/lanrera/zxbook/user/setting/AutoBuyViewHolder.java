/*
 * Binds an AutoBuyItem to a row that shows the book name and a switch image whose selected state
 * follows checked. Tapping the image, not the whole row, sends the item and its position to the
 * adapter's listener.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class AutoBuyViewHolder extends BaseViewHolder<AutoBuyItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_switch)
    ImageView btnSwitch;

    public AutoBuyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final AutoBuyItem item, final int position) {
        tvTitle.setText(item.bookName);
        btnSwitch.setSelected(item.checked);
        // AutoBuyFragment's listener ignores the action, so this tap always cancels auto-buy for
        // the bound book.
        btnSwitch.setOnClickListener(view -> dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position));
    }
}
