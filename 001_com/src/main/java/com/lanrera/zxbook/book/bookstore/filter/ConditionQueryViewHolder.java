/*
 * Binds one book row: title, author, description, cover with its tag, and an optional word count.
 * A tap records the row position in the item's stat and forwards the item through dispatchClick
 * with the CHARGE_TO_DEFAULT action.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

public class ConditionQueryViewHolder extends BaseViewHolder<ConditionQueryItem> {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_word_counts)
    TextView tvWordCounts;
    @BindView(R.id.second_divider)
    View secondDivider;

    public ConditionQueryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(ConditionQueryItem item, int position) {
        // The module's exposed flag is set before expose(), so only the item itself is reported
        // (once; rebinds of the same item report nothing).
        if (item.stat != null) {
            item.stat.moduleInfo.exposed = true;
            item.stat.expose();
        }
        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        tvDesc.setText(item.desc);
        cover.setImageUrl(item.coverUrl);
        cover.setTag(item.tag);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.stat != null) {
                    // position is the value captured at bind time, so a row that moved without a
                    // rebind reports its old place.
                    item.stat.itemPosition = position;
                    item.stat.getSource();
                }
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            }
        });
        // The divider is hidden together with the word count, so no stray separator remains when
        // the count is null or empty.
        if (TextUtils.isEmpty(item.wordCounts)) {
            tvWordCounts.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        } else {
            tvWordCounts.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            tvWordCounts.setText(item.wordCounts);
        }
    }
}
