/*
 * Binds one recommended book into a list row showing its cover, name and a selectable marker.
 * Tapping the row flips the selection flag on the bound bean itself, so the choice survives
 * rebinding. Each tap is then reported to the holder's click listener with the book and its
 * position.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

public class FloatListViewHolder extends BaseViewHolder<RecommendDialogBean.WindowContentBean.BooksBean> {

    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public FloatListViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }

    @Override
    protected void bindItem(RecommendDialogBean.WindowContentBean.BooksBean books, int pos) {
        // The marker is set on both branches because holders are reused and would otherwise keep a
        // previous row's state.
        if (books.selected) {
            tvSelected.setSelected(books.selected);
        } else {
            tvSelected.setSelected(false);
        }
        cover.setImageUrl(books.coverUrl);
        tvName.setText(books.name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                books.selected = !books.selected;
                tvSelected.setSelected(books.selected);
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_ITEM, books, pos);
            }
        });
    }
}
