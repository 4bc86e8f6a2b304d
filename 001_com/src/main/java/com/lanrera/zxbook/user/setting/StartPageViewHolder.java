/*
 * Binds a CheckableItem to a start-page row. The title is shown, and the indicator view is
 * selected only for the checked choice. A click anywhere on the row dispatches the item and its
 * position to the adapter's listener.
 */
package com.lanrera.zxbook.user.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class StartPageViewHolder extends BaseViewHolder<CheckableItem> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public StartPageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final CheckableItem item, final int position) {
        tvTitle.setText(item.title);
        tvSelected.setSelected(item.checked);
        itemView.setOnClickListener(view -> dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position));
    }
}
