/*
 * Binds a section title row; ButterKnife fills the annotated views in the constructor, and the
 * delete icon appears only for highlighted labels.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchLabelItem;

public class TitleViewHolder extends BaseViewHolder<SearchLabelItem> {
    @BindView(R.id.tv_title)
    TextView tvHot;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Must run before bind, since bind uses tvHot and ivDelete straight away.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(SearchLabelItem labelItem, int position) {
        tvHot.setText(labelItem.label);
        ivDelete.setVisibility(labelItem.highlighted ? View.VISIBLE : View.GONE);
        // A delete tap reports CHARGE_TO_SEARCH_HISTORY_REMOVE with the label and position; a
        // hidden icon also gets the listener but, being GONE, cannot be tapped.
        ivDelete.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_HISTORY_REMOVE, labelItem, position);
        });
    }
}
