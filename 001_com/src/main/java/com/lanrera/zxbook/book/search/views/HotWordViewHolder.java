/*
 * Binds a hot-word row: the word, a one-based rank number coloured by rank, and an optional read
 * count. Tapping the row dispatches CHARGE_TO_SEARCH_HOT_WORD with the item and the position it
 * was bound at.
 */
package com.lanrera.zxbook.book.search.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.utils.ResourceUtil;

public class HotWordViewHolder extends BaseViewHolder<HotWordItem> {
    public HotWordViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @BindView(R.id.tv_word)
    TextView tvWord;

    @BindView(R.id.tv_rank_number)
    TextView tvRankNum;

    @BindView(R.id.tv_read_count)
    TextView tvReadCount;

    @Override
    protected void bindItem(HotWordItem item, int position) {
        tvWord.setText(item.word);
        // rank is zero-based, so rank 0 shows "1".
        tvRankNum.setText(String.valueOf(item.rank + 1));
        // Ranks 0 to 2, shown as 1 to 3, are red; rank 3, shown as "4", and beyond are grey.
        tvRankNum.setTextColor(ResourceUtil.getColor3(item.rank < 3 ? R.color.color_red_100 : R.color.color_black_40));
        // The position is captured at bind time, so the click reports that position even if the
        // list shifts later without a rebind.
        itemView.setOnClickListener(v -> dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_SEARCH_HOT_WORD, item, position));
        // Text is set only when readCount is non-empty. Otherwise the view's text is
        // cleared.
        if (!TextUtils.isEmpty(item.readCount)) {
            tvReadCount.setText(item.readCount);
        } else {
            // Needed because holders are reused: without it, a row bound earlier with a count
            // would keep showing that count.
            tvReadCount.setText("");
        }
    }
}
